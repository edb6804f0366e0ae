/*
 * Shows a browsable catalog of bookmarks as an expandable list, fetched on background threads by
 * MppBrowser and kept in a static cache that outlives each instance. onFinishedProgress receives
 * request completions and posts all view work to mHandler. Two counters, guarded by the activity's
 * lock, track catalog fetches and add/delete requests; when the last add/delete finishes, a fresh
 * catalog fetch starts. mSetContentToAdapter merges the MyFeeds bookmark into the catalog root
 * through initMyFeeds, then loads the adapter. Tapping a group row inserts or removes its child
 * rows.
 */
package com.handmark.mpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppBrowser;
import com.handmark.mpp.server.MppRSSBookmarkAdd;
import com.handmark.mpp.server.MppRSSBookmarkDelete;
import com.handmark.mpp.server.MppRSSFeedAdd;
import com.handmark.mpp.server.MppRSSFeedDelete;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.widget.BrowseAdapter;
import com.handmark.mpp.widget.ContentWrapper;

public class BrowseActivity extends BaseActivity
{
	private BrowseAdapter mAdapter = null;
	/**
	 * Static, so a later instance reuses the last fetched catalog; null means none is cached,
	 * which makes onCreate start a fetch, and the back key resets it to null.
	 */
	private static GroupDataCache gCatalogCache = null;
	private Bookmark mMyFeedsBookmark = null;
	/**
	 * Add/delete requests started by AddFeed or RemoveFeed and not yet completed; changed only
	 * under synchronized(this), because completions arrive through onFinishedProgress.
	 */
	private int mOutstandingRequests = 0;
	/**
	 * Catalog fetches in flight; content is pushed to the adapter only when this drops back to
	 * zero.
	 */
	private int mBrowserRequests = 0;

	public BrowseActivity()
	{
		super();
		setActivityLayoutId(R.layout.browse_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView loading = (TextView) findViewById(R.id.loading);
		// The loading label shows only while there is no cached catalog to display.
		loading.setVisibility(gCatalogCache == null ? View.VISIBLE : View.GONE);

		if (gCatalogCache == null)
		{
			MppBrowser mb = new MppBrowser(this, true);
			synchronized (this)
			{
				// Incremented before the thread starts, so the completion's decrement always finds
				// it counted.
				mBrowserRequests++;
			}
			(new Thread(mb)).start();
		}

		mAdapter = new BrowseAdapter(this);
		ListView vList = (ListView) findViewById(R.id.content);
		vList.setOnItemClickListener(myOnClickListener);
		vList.setAdapter(mAdapter);
	}

	public void onResume()
	{
		// Reloads the list from the current cache on every resume; with a cached catalog, this is
		// what fills the list.
		mHandler.post(mSetContentToAdapter);
		super.onResume();
	}
	
	public void onDestroy() 
	{
		super.onDestroy();
		// A null adapter makes any later mSetContentToAdapter run skip its list work.
		mAdapter = null;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// reset for caching if back out of activity
			gCatalogCache = null;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHandleCheckStaleData()
	{
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, final int completionCode)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (completionCode == 503)
				{
					Toast.makeText(BrowseActivity.this,
							R.string.networkunavailable, Toast.LENGTH_SHORT)
							.show();
				}
				// Progress is hidden for every completion, whatever its call id.
				hideProgress();
			}
		});

		switch (ps.getCallId())
		{
		case 304:

			mHandler.post(new Runnable()
			{
				public void run()
				{
					TextView loading = (TextView) findViewById(R.id.loading);
					loading.setVisibility(View.GONE);
				}
			});

			boolean lastFetch;
			synchronized (this)
			{
				// Each finished fetch replaces the static cache, so with two fetches in flight the
				// later completion wins.
				gCatalogCache = ((MppBrowser) ps).getCatalogCache();

				// Example: a fetch from onCreate plus a refresh after an add leaves the count at
				// 2; the first completion brings it to 1 and is not the last, the second brings it
				// to 0.
				lastFetch = --mBrowserRequests == 0;
			}

			if (AppSettings.getInstance().getIsBrowseable())
			{
				// only setContentToAdapter if all get requests are finished.
				// Otherwise some (such as MyFeeds) might not be there yet.
				if (lastFetch)
				{
					mHandler.post(mSetContentToAdapter);
				}
			} else
			{
				// When browsing is off, the screen shows a toast and closes instead of loading
				// content.
				mHandler.post(mNoContentAvailable);
			}
			break;

		case 313:
		case 314:
		case 317:
		case 324:

			boolean allDone;
			synchronized (this)
			{
				// Example: one add and one delete make the count 2; only the second completion
				// reaches 0, so a single refetch follows both.
				allDone = --mOutstandingRequests == 0;
			}

			// once all add/delete requests are finished, refresh the catalog
			if (allDone)
			{
				MppBrowser mb = new MppBrowser(this, true);
				synchronized (this)
				{
					mBrowserRequests++;
				}
				(new Thread(mb)).start();
			}
			break;

		default:
			break;
		}
	}

	private final Runnable mNoContentAvailable = new Runnable()
	{
		public void run()
		{
			Toast
					.makeText(BrowseActivity.this, R.string.no_catalog_available,
							Toast.LENGTH_LONG).show();
			finish();
		}
	};

	private final Runnable mSetContentToAdapter = new Runnable()
	{
		public void run()
		{
			// Uses the same lock as the cache assignment in onFinishedProgress, so the cache is
			// not replaced while the adapter is being rebuilt from it.
			synchronized (BrowseActivity.this)
			{
				// Runs first so the root bookmark already lists MyFeeds when the adapter reads it.
				initMyFeeds();

				if (mAdapter != null)
				{
					mAdapter.setContent(gCatalogCache);

					// update catalog on the first expanded feed group
					int count = mAdapter.getCount();
					// Stops at the first expanded feed row; add/delete flags are cleared only on
					// the rows before it, and rows after it are left as they are.
					for (int i = 0; i < count; i++)
					{
						Object cItem = mAdapter.getItem(i);
						ContentWrapper cWrap = (ContentWrapper) cItem;
						if (cWrap.Expanded && cWrap.IsFeed)
						{
							// Looked up in the catalog first, then in GroupDataCache, where
							// MyFeeds bookmarks are kept.
							Bookmark cBook = gCatalogCache
									.getBookmarkById(cWrap.Id);
							String catalogContent = "";

							if (cBook == null)
							{
								cBook = GroupDataCache.getInstance()
										.getBookmarkById(cWrap.Id);
							}

							if (cBook != null)
								catalogContent = cBook.getContent();

							// remove old content
							mAdapter.removeContentAtPosition(i + 1,
									cWrap.Level + 1);

							// insert new content
							mAdapter.insertContentAtPosition(catalogContent,
									i + 1, cWrap.Level + 1, cWrap);
							// Only one group's children are rebuilt per pass: the old child rows
							// are removed, then the bookmark's current content is inserted at the
							// next level.
							break;
						}

						// clear request/delete add flags
						cWrap.IsRequestedAdd = false;
						cWrap.IsRequestedDelete = false;
					}

					// for inserting single feed into each provider.
					if (count == 1)
					{
						// With a single top-level row, its children are expanded automatically;
						// empty content leaves it collapsed.
						Object cItem = mAdapter.getItem(0);
						ContentWrapper cWrap = (ContentWrapper) cItem;

						Bookmark cBook = gCatalogCache
								.getBookmarkById(cWrap.Id);
						String catalogContent = "";
						if (cBook != null)
							catalogContent = cBook.getContent();

						if (catalogContent.length() > 0)
						{
							// insert sub-feeds
							mAdapter.insertContentAtPosition(catalogContent, 1,
									cWrap.Level + 1, cWrap);
							cWrap.Expanded = true;
						}
					}

					mAdapter.onChanged();
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.browse_options_menu, menu);
		MenuItem item = menu.findItem(R.id.add_feed);
		if (item != null) 
		{
			Bookmark myFeedsBookmark = GroupDataCache.getInstance().getMyFeedsBookmark();
			// Adding a feed from the menu is offered only when MyFeeds is enabled and a MyFeeds
			// bookmark exists.
			item.setVisible(Configuration.isMyFeedsEnabled() && myFeedsBookmark != null);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.collapse_all)
		{
			// Every item, handled or not, is also passed on to the base class.
			mAdapter.onCollapse();
		} else if (item.getItemId() == R.id.add_feed)
		{
			Intent intent = new Intent(this, GenericDialog.class);
			// GenericDialog hosts the controller named by this class string; this path passes no
			// BOOKMARKID, unlike the list's add-feed row.
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.AddAtomFeed");
			intent.putExtra("LAYOUT_ID", R.layout.add_feed);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}

	AdapterView.OnItemClickListener myOnClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Object item = mAdapter.getItem(position);
			// instanceof is already false for null, so non-wrapper rows and nulls are ignored
			// alike.
			if (item != null && item instanceof ContentWrapper)
			{
				ContentWrapper cItem = (ContentWrapper) item;

				switch (cItem.Type)
				{
				case Custom:
					// Among Custom rows, only the one with id "ActionAddFeed" does anything.
					if (cItem.Id.equals("ActionAddFeed"))
					{
						Intent intent = new Intent(BrowseActivity.this, GenericDialog.class);
						intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.AddAtomFeed");
						intent.putExtra("LAYOUT_ID", R.layout.add_feed);
						intent.putExtra("BOOKMARKID", gCatalogCache.getMyFeedsBookmark().Id);
						startActivity(intent);
					}
					break;
				case Group:
					// Toggle: an expanded group loses the deeper rows below it; a collapsed one
					// gets its content inserted one level deeper.
					if (cItem.Expanded)
					{
						mAdapter.removeContentAtPosition(position + 1,
								cItem.Level + 1);
						cItem.Expanded = false;
					} else
					{
						// look in catalog browse and myfeeds catalog
						String catalogContent = "";
						Bookmark cBook = gCatalogCache.getBookmarkById(cItem.Id);
						if (cBook == null)
						{
							cBook = GroupDataCache.getInstance().getBookmarkById(cItem.Id);
						}

						if (cBook != null)
							catalogContent = cBook.getContent();

						// Runs even when no bookmark is found; the empty content is passed and the
						// row is still marked expanded.
						mAdapter.insertContentAtPosition(catalogContent,
								position + 1, cItem.Level + 1, cItem);
						cItem.Expanded = true;
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private void initMyFeeds()
	{
		// Re-read on each call, so changes in GroupDataCache show up on the next adapter reload.
		mMyFeedsBookmark = GroupDataCache.getInstance().getMyFeedsBookmark();
		// Without a MyFeeds bookmark or a cached catalog, the catalog is left unchanged.
		if (mMyFeedsBookmark == null || gCatalogCache == null)
		{
			return;
		}
		

		// Don't add MyFeeds if a feed bookmark is already part of the catalog:
		// 1.) Find the first feed bookmark in the catalog root.
		// 2.) Remove that from the catalog and store the latest.
		// 3.) Add the latest bookmark into the catalog in its place.
		// 4.) Remove the old id and insert the latest.
		Bookmark topBookmark = gCatalogCache.getBookmarkById("G000");
		if (topBookmark == null)
		{
			return;
		}
		
		// The root's content is a comma-separated id list; for "A,B,C" where A is missing from the
		// cache and B is the first feed, A is skipped, B is dropped from both cache and root, and
		// the MyFeeds bookmark is added in its place.
		String[] bmarks = topBookmark.getContent().split(",");
		boolean bReplaced = false;
		for (String id : bmarks)
		{
			// Ids listed in the root but missing from the catalog cache are skipped.
			Bookmark b = gCatalogCache.getBookmarkById(id);
			if (b != null && b.isFeed())
			{
				gCatalogCache.removeBookmark(id);
				gCatalogCache.addBookmark(mMyFeedsBookmark);
				topBookmark.removeElement(id);
				topBookmark.addElement(mMyFeedsBookmark.Id);
				bReplaced = true;
				break;
			}
		}
		
		// When the root lists no feed, MyFeeds is simply appended.
		if (!bReplaced)
		{
			// No feed in the catalog yet, we just add it.
			gCatalogCache.addBookmark(mMyFeedsBookmark);
			topBookmark.addElement(mMyFeedsBookmark.Id);
		}
		return;

	}
	
	/**
	 * Leaf rows are added by bookmark id with an empty prefix; other rows are looked up as a Feed
	 * in the catalog and added by link, and nothing starts if that Feed is missing.
	 */
	public void AddFeed(ContentWrapper item)
	{
		Thread addFeed = null;

		if (item.Type == ContentWrapper.ItemType.Leaf)
		{
			MppRSSBookmarkAdd ps = new MppRSSBookmarkAdd(this, item.Id);
			ps.setPrefix("");
			addFeed = new Thread(ps);
		} else
		{
			Feed feed = gCatalogCache.getFeedById(item.Id);
			if (feed != null)
			{
				MppRSSFeedAdd ps = new MppRSSFeedAdd(this, feed.Link);
				addFeed = new Thread(ps);
			}
		}

		if (addFeed != null)
		{
			// The flag and the counter change only when a request actually starts, so the counter
			// counts started requests alone.
			item.IsRequestedAdd = true;
			synchronized (this)
			{
				mOutstandingRequests++;
			}
			showProgressDialog(0);
			addFeed.start();
		}
	}

	/**
	 * Leaf rows are deleted through the matching bookmark in GroupDataCache, found by the parent's
	 * label and the row's label; a category-only parent is skipped for its own container. Other
	 * rows are deleted as the feed with the row's link.
	 */
	public void RemoveFeed(ContentWrapper item)
	{
		Thread delFeed = null;

		if (item.Type == ContentWrapper.ItemType.Leaf)
		{
			//we have to grab the parent category's name as well as the feed name.
			Bookmark bk = gCatalogCache.getBookmarkById(item.Id);
			Bookmark p = gCatalogCache.getBookmarkById(bk.containerId);
			if (p != null && p.isCatOnly())
			{
				p = gCatalogCache.getBookmarkById(p.containerId);
			}
			Bookmark localbookmark = p == null ? null : GroupDataCache.getInstance().getBookmarkWithLabel(p.Label, item.Label);
			if (localbookmark != null)
			{
				MppRSSBookmarkDelete ps = new MppRSSBookmarkDelete(this, localbookmark.Id);
				delFeed = new Thread(ps);
			}
		} 
		else
		{
			Feed feed = GroupDataCache.getInstance().getFeedByLink(item.Link);
			if (feed != null)
			{
				MppRSSFeedDelete ps = new MppRSSFeedDelete(this, feed.Id);
				delFeed = new Thread(ps);
			}
		}

		if (delFeed != null)
		{
			item.IsRequestedDelete = true;
			synchronized (this)
			{
				mOutstandingRequests++;
			}
			showProgressDialog(1);
			delFeed.start();
		}
	}

	/**
	 * An argument of 1 shows the remove message and any other value the add message; the adapter
	 * is then refreshed so the rows show their new request flags.
	 */
	public void showProgressDialog(int addOrRemove)
	{
		Toast
				.makeText(this,
						addOrRemove == 1 ? R.string.remove_feed_progress
								: R.string.add_feed_progress,
						Toast.LENGTH_SHORT).show();
		mAdapter.onChanged();
	}
}
