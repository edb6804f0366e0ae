/*
 * Builds a horoscope navigator with a zodiac-sign header and a row of up to five radio-button
 * tabs. The tabs are taken from the child bookmarks of the top-level entry at the selected sign's
 * feed index. onCreate either builds that tab row or, for a sub-navigator, inflates a single
 * labelled header. The static instance and the saved top-level list let updateTopBookmarks raise a
 * flag that onStart acts on later. Checking a tab moves mCurTopBookmarkId, refreshes the adapter
 * and notifies listeners. refreshButtons redraws labels, icons and dividers from the same list,
 * and the navigation-bar state follows the current bookmark.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.express.horoscopes.HoroscopesChooseSignAdapter;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.express.horoscopes.ZodiacSign;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.Group;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.drawable.VersionedBitmapDrawable;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Main navigation class
 *
 */
public class NavigatorLayout12 extends NavigatorLayoutBase implements Animation.AnimationListener {

	private static final String TAG = "NavigatorLayout12";
	/**
	 * Set by the constructor and by onCreate; the static update methods act only when it is
	 * non-null.
	 */
	private static NavigatorLayout12 sInstance = null;
	/**
	 * The top-level list chosen in onCreate, kept so updateBookmarks can restore it after a sign
	 * change.
	 */
	private static ArrayList<Bookmark> mOriginalTopBookmarks = null;
	/**
	 * Raised by updateTopBookmarks and consumed, then cleared, by the runnable posted in onStart.
	 */
	private static boolean mReceivedStaticUpdate = false;

	protected RadioGroup mRadioGroup = null;
	protected RelativeLayout mLayout = null;
	protected View mSubNavigator = null;
		

	public NavigatorLayout12(Context context, AttributeSet attrs) {
		super(context, attrs);
		sInstance = this;
	}

	public NavigatorLayout12(Context context) {
		this(context, null);
	}

	public static void updateTopBookmarks(int ndxFeed) {
		Log.i(TAG, "updating top bookmarks");
		// Only raises the flag; the rebuild is deferred to onStart, and the flag stays down when
		// no navigator has been built yet.
		if (sInstance != null) {
			mReceivedStaticUpdate = true;
		}
	}

	public static void updateNavigationBar() {
		if (sInstance != null) {
			// Posting to the view's queue moves setupNavigatorButtons onto the UI thread, whatever
			// thread calls this.
			sInstance.post(new Runnable() {
				@Override
				public void run() {
					sInstance.updateNavBar();
				}
			});
		}
	}

	/**
	 * Callers set the selected sign before calling, so the listener's lookup by the sign's feed
	 * index matches ndxFeed.
	 */
	protected void updateBookmarks(int ndxFeed) {
		Log.i(TAG, "Updating feed index to: " + ndxFeed);
		// Restores the list from onCreate, since mTopBookmarks may have been replaced since then.
		mTopBookmarks = mOriginalTopBookmarks;
		mCurTopBookmarkId = mTopBookmarks.get(ndxFeed).Id;
		// Called directly with a null group, as if tab1 had been checked: it selects child 1 of
		// the new entry. That child differs from the top-level id just stored, so the adapter is
		// refreshed.
		onCheckedChangeListener.onCheckedChanged(null, R.id.tab1);
		addTopButtonsView();
		refreshButtons();
		// Announces the adapter's group at position 1 after the rebuild.
		notifyOnGroupChanged(mAdapter.getGroupId(1));
		updateNavBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId) {
		// Kept false while the tabs are built, so the checks that refreshButtons makes do not
		// reach the tab listener.
		mInitialized = false;
		boolean showRadioButtonFromIndexOne = false;

		// first visit: let the user choose a sign
		if (AppSettings.getInstance().isFirstEntryHoroscopes()) {
			AppSettings.getInstance().setFirstEntryHoroscopes(false);
			Intent findPage = new Intent(getContext(), HoroscopesChooseSignActivity.class);
			findPage.putExtra("showSelectDate", true);
			getContext().startActivity(findPage);
		}

		if (!isSubNavigator) {

			// An empty id falls back to "G000"; a null id is passed on unchanged.
			if (bookmarkId != null && bookmarkId.length() == 0) {
				bookmarkId = "G000";
			}
			mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks(bookmarkId);
			
			boolean nav12Found = false;
			Log.d(TAG, "Search for Nav12: "+mTopBookmarks);
					
			// See if we find ANY Nav12 bookmarks on this level
			for(int i=0; i<mTopBookmarks.size(); i++) {
				if(mTopBookmarks.get(i).hasAttribute(Group.Attributes.Nav12)) {
					nav12Found = true;
					Log.d(TAG, "Search for Nav12: Found!");
					break;
				}
			}
			if (!nav12Found) {
				Log.d(TAG, "Search for Nav12: Not found!");
			}
			// none found: go up one level
			if(mTopBookmarks.size() == 0 || !nav12Found) {
				Bookmark newTid = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
				mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks(newTid.getParentId());
			}

			sInstance = this;
			mOriginalTopBookmarks = mTopBookmarks;

			// A current id is picked only when none is set, using the selected sign's feed index
			// as the position in the list.
			if ((mTopBookmarks != null) && mCurTopBookmarkId.length() == 0 && (mTopBookmarks.size() > 0)) {
				mCurTopBookmarkId = mTopBookmarks.get(HoroscopesHelper.getSelectedSign().getFeedIndex()).Id;
			}
			addTopButtonsView();
			showRadioButtonFromIndexOne = true;
		} else {
			// An empty id in sub-navigator mode falls back to the saved top tab.
			if (bookmarkId != null && bookmarkId.length() == 0) {
				bookmarkId = AppSettings.getInstance().getTopTab();
			}
			
			mCurTopBookmarkId = bookmarkId;
		
			// Removes any earlier header so repeated onCreate calls do not stack headers.
			if (mSubNavigator != null) {
				removeView(mSubNavigator);
			}

			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
			
			mSubNavigator =  inflater.inflate(R.layout.subnavigator_layout_12, null);
			if (bookmark != null) {
				TextView tvLabel = (TextView)mSubNavigator.findViewById(R.id.label);
				tvLabel.setText(bookmark.Label);
				
		        Enclosure imageEnclosure = bookmark.getDefaultIcon();
		        if (imageEnclosure != null) {
		        	ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
					int pixels = Utils.getPixels(getContext(),  40);
					Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
					if (bitmap != null) {
						ivIcon.setImageBitmap(bitmap);
					} else {
						// The handler is created lazily, before the icon loads asynchronously. The
						// tag records which bookmark the image view shows.
						if (mHandler == null) {
							mHandler = new Handler();
						}
						ivIcon.setTag(bookmark.Id);
						imageEnclosure.setImageReadyListener(this,  ivIcon);
					}
		        } else if (bookmark.isFeed()) {
		        	ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
		        	ivIcon.setImageResource(R.drawable.my_feeds);		        	
		        } else if (bookmark.isSaved()) {
		        	ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
		        	ivIcon.setImageResource(R.drawable.save_active);
				} else {
		        	((ImageView)mSubNavigator.findViewById(R.id.image)).setVisibility(View.GONE);
		        }

			}

			addView(mSubNavigator);
		}
		// The adapter must exist before the check below, because the listener treats a null
		// adapter as "only refresh the nav bar".
		mAdapter = new NavigatorAdapter(getContext(), mCurTopBookmarkId);
		
		mInitialized = true;
		
		// Runs after mInitialized is true, so the listener acts on the check and selects child 1
		// of the current entry.
		if (showRadioButtonFromIndexOne) {
			RadioButton radioButton = getRadioButtonFromIndex(1);
			radioButton.setChecked(true);
		}
	}
	
	@Override
	public void onStart() {
		// Posted so the work runs after the view is attached to its message queue. Any exception
		// is swallowed, and the flag is then left set, so the next onStart tries again.
		post(new Runnable() {
			@Override
			public void run() {
				if (mReceivedStaticUpdate) {
					try {
						addZodiacHeader();
						updateBookmarks(HoroscopesHelper.getSelectedSign().getFeedIndex());
						BaseItemListActivity activity = (BaseItemListActivity)getActivity();
						if (activity != null) {
							// Asks the hosting list activity to load stories for the newly
							// selected feed.
							activity.getMoreStories("");
						}
						mReceivedStaticUpdate = false;
					} catch (Exception ex) {
						
					}
				}
			}
		});
	}
	
	protected void addTopButtonsView() { 
		 // Replaces any previous tab layout; the radio group and its listener are taken fresh from
		 // each new inflation.
		 if (mLayout != null) {
			 removeView(mLayout);
		 }
		 LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 mLayout = (RelativeLayout)inflater.inflate(R.layout.navigator_layout_12, null);
		 mRadioGroup = (RadioGroup)mLayout.findViewById(R.id.navigator_buttons);
		 mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		 addZodiacHeader();
		 
		 addView(mLayout);
		 refreshButtons();
		 String bookmarkid = AppSettings.getInstance().getTopTab();
		 // Seeds the saved top tab from the current id only when none has been stored yet.
		 if (bookmarkid.length() == 0) {
			 AppSettings.getInstance().setTopTab(mCurTopBookmarkId);
		 }
	}

	/**
	 * Needs mLayout to be inflated already. Without a selected sign it leaves the header
	 * untouched.
	 */
	private void addZodiacHeader() {
		ZodiacSign sign = HoroscopesHelper.getSelectedSign();
		if (sign == null) {
			return;
		}
		
		 View titleView = mLayout.findViewById(R.id.sign_header);
		 // Tapping the header only collapses an open sign list; opening is done by the pulldown
		 // arrow.
		 titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListView lv = (ListView)mLayout.findViewById(R.id.horoscopes_list_signs);
				if (lv.getVisibility() == View.VISIBLE) {
					rollupList();
				}
			}
		});
		 ImageView ivSign = (ImageView)mLayout.findViewById(R.id.horoscopes_choosesign_image);
		 ivSign.setImageDrawable(sign.getImage(getContext()));
		 TextView tvSign = (TextView)mLayout.findViewById(R.id.horoscopes_choosesign_sign);
		 tvSign.setText(sign.getName(getContext()));
		 TextView tvDates = (TextView)mLayout.findViewById(R.id.horoscopes_choosesign_dates);
		 tvDates.setText(sign.getDates(getContext()));

		 ImageView ivPulldown = (ImageView)mLayout.findViewById(R.id.horoscopes_choosesign_pulldown);
		 ivPulldown.setVisibility(View.VISIBLE);
		 ivPulldown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ListView lv = (ListView)mLayout.findViewById(R.id.horoscopes_list_signs);
				// Opening disables the nav bar and fades out the date, arrow and separators while
				// the list grows in.
				if (lv.getVisibility() == View.GONE) {
					lv.setVisibility(View.VISIBLE);
					enableNavBar(false);

					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_top2);
					setStateArt(View.GONE);
					lv.startAnimation(animation);
				}
			}
		});

		 TextView tv2 = (TextView)mLayout.findViewById(R.id.horoscopes_date);
		 tv2.setText(getCurrentDate());

		 // The list offers every sign except the current one.
		 ArrayAdapter<ZodiacSign> adapter = new HoroscopesChooseSignAdapter(getActivity(), HoroscopesHelper.getSignsWithoutCurrent());
		 ListView lv = (ListView)mLayout.findViewById(R.id.horoscopes_list_signs);
		 if (lv != null) {
			 lv.setAdapter(adapter);
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				public void onItemClick(AdapterView<?> adapterView, View arg1, int ndx,
						long arg3) {
					 HoroscopesChooseSignAdapter adapter = (HoroscopesChooseSignAdapter) adapterView.getAdapter();
					 ZodiacSign sign = adapter.getSignFromPosition(ndx);
					 // Stores the new sign first, because updateBookmarks and the tab listener
					 // both read the stored sign.
					 HoroscopesHelper.setSelectedSign(sign);
					 updateBookmarks(sign.getFeedIndex());
					 rollupList();
				}
			 });
		 }
	}
	

	/**
	 * The list is hidden in onAnimationEnd rather than here, so it stays visible while it shrinks.
	 */
	private void rollupList() {
		ListView lv = (ListView)mLayout.findViewById(R.id.horoscopes_list_signs);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom2);
		animation.setAnimationListener(this);
		lv.startAnimation(animation);
		setStateArt(View.VISIBLE);
		enableNavBar(true);
	}

	 private CharSequence getCurrentDate() {
		// e.g. Tue January 01
	        final Date date = new Date();
	        // The pattern gives the abbreviated weekday, the full month name and a two-digit day
	        // of the month.
	        return DateFormat.format("E MMMM dd", date);
	 }

	/**
	 * Loads one fade animation, in for VISIBLE and out otherwise, and starts it on the date, the
	 * pulldown arrow and both separators.
	 */
	private void setStateArt(int visibility) {
		Animation anim1;
		if (visibility == View.VISIBLE) {
			anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in_fast);
		} else {
			anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out_fast);
		}
		TextView tvDate = (TextView)mLayout.findViewById(R.id.horoscopes_date);
		
		tvDate.setVisibility(visibility);
		tvDate.startAnimation(anim1);
		
		ImageView ivPulldown = (ImageView)mLayout.findViewById(R.id.horoscopes_choosesign_pulldown);
		ivPulldown.setVisibility(visibility);
		ivPulldown.startAnimation(anim1);
		
		ImageView ivSeparator = (ImageView)mLayout.findViewById(R.id.separator_art);
		ivSeparator.setVisibility(visibility);
		ivSeparator.startAnimation(anim1);
		
		ImageView ivSeparator2 = (ImageView)mLayout.findViewById(R.id.separator_art2);
		ivSeparator2.setVisibility(visibility);
		ivSeparator2.startAnimation(anim1);
	}
	 
	/**
	 * Maps tab0 to tab3 onto child positions 0 to 3 of the entry at the sign's feed index. A
	 * position missing from that list leaves bookmarkId empty, and nothing changes except the
	 * buttons and the nav bar.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mInitialized) {
				String bookmarkId = "";
				
				// An empty top list, or an entry with no children, skips the tab logic entirely.
				if (mTopBookmarks.size() == 0) {
					return;
				}
				ArrayList<Bookmark> childItems = mTopBookmarks.get(HoroscopesHelper.getSelectedSign().getFeedIndex()).getChildBookmarks();
				
				if (childItems.size() == 0) {
					updateNavBar();
					return;
				}
				if (checkedId == R.id.tab0) { 
					if (mTopBookmarks.size() > 0) {
						bookmarkId = childItems.get(0).Id;
					}
				} else if (checkedId == R.id.tab1) {
					if (childItems.size() > 1) {
						bookmarkId = childItems.get(1).Id;
					}
		        } else if (checkedId == R.id.tab2) {
		        	if (childItems.size() > 2) {
		        		bookmarkId = childItems.get(2).Id;
		        	}
		        } else if (checkedId == R.id.tab3) {
		        	if (childItems.size() > 3) {
		        		bookmarkId = childItems.get(3).Id;
		        	}
		        } else if (checkedId == R.id.more_tab) { 
		        	
		        	// With exactly five children, the More tab shows the fifth one directly.
		        	// Otherwise it opens the synthetic "GMORE" group, which holds the overflow
		        	// children.
		        	if (childItems.size() == 5) {
		        		bookmarkId = childItems.get(4).Id;
		        	} else {
		        		bookmarkId = "GMORE";
		        		updateMoreBookmark(childItems);
		        	}
		        }
				
				if (mAdapter == null) {
					updateNavBar();
				} else {
					if (bookmarkId.length() > 0) {
						// Re-checking the current tab changes nothing but the buttons and the nav
						// bar.
						if (!mCurTopBookmarkId.equals(bookmarkId)) {
							mCurTopBookmarkId = bookmarkId;
							mAdapter.updateAvailableItems(bookmarkId);
							notifyOnTabChanged(bookmarkId);
							int position = 0;
							// The adapter's default item is honoured unless defaults are ignored;
							// -1 means there is none, and position 0 is used instead.
							if (!mIgnoreDefaults) {
								int dfltindex = mAdapter.getDefaultItemIndex();
								if (dfltindex != -1) {
									position = dfltindex;
								}
							}
							String subbookmarkId = mAdapter.getGroupId(position);
							// The group announced is the chosen sub-group if the adapter has one
							// at that position, otherwise the tab's own id.
							if (subbookmarkId.length() != 0) {
								bookmarkId = subbookmarkId;
							}
							notifyOnGroupChanged(bookmarkId);
						}
					}
					refreshButtons();
					updateNavBar();
				}
			}
		}
	};
	
	/**
	 * The radio group's children alternate button and divider, so button n sits at child 2n
	 * (button 4 at child 8).
	 */
	private RadioButton getRadioButtonFromIndex(int ndx) {
		int realIndex = ndx*2;
		return (RadioButton) mRadioGroup.getChildAt(realIndex);
	}
	
	/**
	 * Shows all four dividers, then hides the two beside the selected button: divider
	 * selectedNdx-1 and divider selectedNdx. For example, 2 hides dividers 1 and 2, 0 hides only
	 * divider 0, and 4 hides only divider 3.
	 */
	private void fixupDividers(int selectedNdx) {
		ImageView[] ivArray = new ImageView[4];
		for (int i=0; i < ivArray.length; i++) {
			ivArray[i] = (ImageView) mRadioGroup.getChildAt(i*2 + 1);
			ivArray[i].setVisibility(View.VISIBLE);
		}
		
		int ndx1 = selectedNdx-1;
		int ndx2 = ndx1+1;
		if (ndx1 >= 0)
			ivArray[ndx1].setVisibility(View.GONE);
		if (ndx2 < ivArray.length)
			ivArray[ndx2].setVisibility(View.GONE);
	}

	/**
	 * Redraws the tabs from the children of the entry at the sign's feed index. A missing entry is
	 * caught as an index error and leaves the buttons as they are.
	 */
	protected void refreshButtons() {
		boolean bMoreRemoved = false;
		
		// The width of the active More icon is the target width for every tab icon.
		BitmapDrawable dMore = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.horoscopes_more_active);
		Bitmap bmpMore = dMore.getBitmap();
		int nImageWidth = bmpMore.getWidth();

		ZodiacSign sign = HoroscopesHelper.getSelectedSign();
		ArrayList<Bookmark> buttonsList = null;
		try {
			buttonsList = mTopBookmarks.get(sign.getFeedIndex()).getChildBookmarks();
		} catch (IndexOutOfBoundsException ex) {
			// nothing to do here...
		}
		if (buttonsList == null) {
			return;
		}
		
		// With fewer than seven children, a "GMORE" child is dropped from the list returned by
		// getChildBookmarks, so at most five real items fill the five buttons.
		if (buttonsList.size() < 7) {
			// remove more button from list
			for (int i=0; i < buttonsList.size(); i++) {
				Bookmark bItem = buttonsList.get(i);
				if (bItem.Id.equals("GMORE")) {
					buttonsList.remove(bItem);
					bMoreRemoved = true;
					break;
				}
			}
		}
		int count;
		// Without that removal, only four slots are filled and button 4 is left for More. For
		// example, six children including GMORE give five tabs, while nine children give four tabs
		// plus More.
		if (bMoreRemoved) {
			count = buttonsList.size();
		} else {
			count = Math.min(4, buttonsList.size());
		}
		for (int i=0; i < count; i++) {
			Bookmark bItem = buttonsList.get(i);
			RadioButton button = getRadioButtonFromIndex(i);
			
			// A default child overrides the current id unless defaults are ignored, and the saved
			// top bookmark is then cleared.
			if (!mIgnoreDefaults) {
				if (bItem.isDefault()) {
					mCurTopBookmarkId = bItem.Id;
					AppSettings.getInstance().setTopBookmark("");
				}
			}
			Enclosure imageEnclosure;
			// Only the current tab gets the focus icon, the text shadow and the divider
			// adjustment.
			if (bItem.Id.equals(mCurTopBookmarkId)) {
				button.setChecked(true);
				imageEnclosure = bItem.getFocusIcon();
				button.setShadowLayer(2f, 1.4f, 1.4f, 0xFF000000);
				fixupDividers(i);
			} else {
				imageEnclosure = bItem.getDefaultIcon();
				button.setShadowLayer(0f, 0f, 0f, 0x00000000);
			}
			
			button.setText(bItem.Label);
			
			Bitmap bitmap = null;
			
			if (imageEnclosure != null) {
				// Icons are requested at 40 dp square.
				int pixels = Utils.getPixels(getContext(),  40);
				bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
				button.setTag(bItem.Id);
			} else if (bItem.isFeed()) {
				Drawable d = getContext().getResources().getDrawable(R.drawable.my_feeds);
			 	bitmap = ((BitmapDrawable)d).getBitmap();
			} else if (bItem.isSaved()) {
				Drawable d = getContext().getResources().getDrawable(R.drawable.save_active);
			 	bitmap = ((BitmapDrawable)d).getBitmap();
			}
			if (bitmap != null) {
				// all the icons need to be the same width as the more tab!
				if (bitmap.getWidth() != nImageWidth) {
					Matrix matrix = new Matrix();
					// Scales uniformly to the More icon's width. For example, with a 60 px More
					// icon, an 80 px icon gets a scale of 0.75 and becomes 60 px wide, its height
					// scaled the same way.
					float scale = (float)nImageWidth / (float)bitmap.getWidth();
					matrix.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				button.setCompoundDrawablesWithIntrinsicBounds(null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null);
			} else {
				// With no bitmap yet, a blank icon holds the place, and the enclosure's ready
				// callback later redraws every button.
				if (mHandler == null) {
					mHandler = new Handler();
				}
				Drawable d = getContext().getResources().getDrawable(R.drawable.blank);
				bitmap = ((BitmapDrawable)d).getBitmap();
				button.setCompoundDrawablesWithIntrinsicBounds(null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null);
				if (imageEnclosure != null) {
					imageEnclosure.setImageReadyListener(this,  button);
				}
			}
		}
		// The GMORE group has no item of its own in the loop, so its tab is checked here.
		if (mCurTopBookmarkId.equals("GMORE")) {
			RadioButton moreButton = getRadioButtonFromIndex(4);
			moreButton.setChecked(true);
		}
		// Hides the unused buttons from the right. For example, three children give a count of 2,
		// which hides buttons 4 and 3.
		if (buttonsList.size() < 5) {
			// fill the balance with hidden buttons
			count = 5 - buttonsList.size();
			for (int j=0; j < count; j++ ) {
				RadioButton radioButton = getRadioButtonFromIndex(4-j);
				radioButton.setVisibility(View.GONE);
			}
		} else {
			RadioButton button = getRadioButtonFromIndex(4);
			button.setVisibility(View.VISIBLE);
			// A count of 4 means button 4 carries no item, so it is styled as the More tab, with
			// active or idle art depending on whether it is checked.
			if (count == 4) {
				Drawable d;
				if (button.isChecked()) {
					button.setShadowLayer(2f, 1.4f, 1.4f, 0xFF000000);
					d = getContext().getResources().getDrawable(R.drawable.horoscopes_more_active);
					fixupDividers(4);
				} else {
					button.setShadowLayer(0f, 0f, 0f, 0x00000000);
					d = getContext().getResources().getDrawable(R.drawable.horoscopes_more_idle);
				}
				Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
				button.setCompoundDrawablesWithIntrinsicBounds(null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null);
				button.setText(R.string.more);
			}
		}
	}


	@Override
	public void onImageReady(Enclosure item, final Rect rc) {
		// The image callback is moved onto the UI thread, and all buttons are redrawn, not only
		// the one whose image arrived.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshButtons();
			}
		});
	}

	/**
	 * Rebuilds the GMORE group from the children at position 4 onward, skipping GMORE itself. For
	 * example, eight children add the ids of children 4 to 7. Nothing happens if no GMORE bookmark
	 * is cached.
	 */
	protected void updateMoreBookmark(ArrayList<Bookmark> bookmarks) {
		Bookmark moreBookmark = GroupDataCache.getInstance().getBookmarkById("GMORE");
		if (moreBookmark != null) {
			moreBookmark.clearElements();
			for (int i=4, count=bookmarks.size(); i < count; i++) {
				Bookmark bItem = bookmarks.get(i);
				if (!bItem.Id.equals("GMORE")) {
					moreBookmark.addElement(bItem.Id);
				}
			}
		}
	}

	@Override
	public void setTopGroup(String bookmarkId) {
		// Only logs the request; the current bookmark is left unchanged.
		Diagnostics.d("NavigatorLayout12", "setTopGroup bookmarkId="+bookmarkId);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Finishes rollupList by hiding the list once the shrink animation ends.
		ListView lv = (ListView)mLayout.findViewById(R.id.horoscopes_list_signs);
		lv.setVisibility(View.GONE);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onBackKeyPressed() {
		if (mLayout != null) {
			ListView lv = (ListView)mLayout.findViewById(R.id.horoscopes_list_signs);
			if (lv != null) {
				if (lv.getVisibility() == View.VISIBLE) {
					rollupList();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onIsNavButtonEnabled(int navButtonId, View contentview) {
		boolean result = true;
		if (navButtonId == R.id.nav_home) {
			String brand = Configuration.getProperty("mpp-branding");
			if (brand != null) {
				brand = brand.toLowerCase();
			}
			// Home is disabled only when the lowercased branding property equals the value in this
			// check.
			if ( brand == null || !brand.equals(".exhoroscopes")) {
				return result;
			}
		} else if (navButtonId == R.id.nav_refresh) {
			String brand = Configuration.getProperty("mpp-branding");
			if (brand != null) {
				brand = brand.toLowerCase();
			}
			// Refresh is enabled only under that branding, and then only when the current tab is
			// not GMORE.
			if ( brand != null && brand.equals(".exhoroscopes")) {
				if (!mCurTopBookmarkId.equals("GMORE")) {
					return result;
				}
			}
		} else if (navButtonId == R.id.nav_share) {
			// Sharing is always allowed on GMORE, which shares the app; elsewhere it needs a first
			// item in the current bookmark.
			if (mCurTopBookmarkId.equals("GMORE")) {
				return result;
			}
			BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(mCurTopBookmarkId);
			if (item != null) {
				BaseItem baseItem = item.getItem(0);
				if (baseItem != null) {
					return result;
				}
			}
		} else if (navButtonId == R.id.nav_save) {
			// Save and unsave each need the current bookmark's first item, and each is enabled
			// only for the matching saved state.
			BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(mCurTopBookmarkId);
			if (item != null) {
				BaseItem baseItem = item.getItem(0);
				if (baseItem != null) {
					if (!baseItem.isSaved()) {
						return result;
					}
				}
			}
		} else {
			if (navButtonId == R.id.nav_unsave) {
				BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(mCurTopBookmarkId);
				if (item != null) {
					BaseItem baseItem = item.getItem(0);
					if (baseItem != null) {
						if (baseItem.isSaved()) {
							return result;
						}
					}
				}
			}
		}
		return false;
	}

	public void onClickNavButtonSave() {
		Diagnostics.w(TAG, "onClickNavButtonSave E_NOTIMPL");
		SaveStory();
	}
	
	public void onClickNavButtonUnsave() {
		Diagnostics.d(TAG, "onClickNavButtonUnsave");
		SaveStory();
	}

	/**
	 * Both the save and unsave handlers come here. It acts only when the current bookmark has a
	 * first item, then refreshes the nav bar so the save and unsave buttons follow the item's new
	 * state.
	 */
	private void SaveStory() {
		BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(mCurTopBookmarkId);
		if (item != null) {
			BaseItem baseItem = item.getItem(0);
			if (baseItem != null) {
				ContentUtils.SaveStory(getContext(), baseItem, mCurTopBookmarkId);
				updateNavBar();
			}
		}
	}


	private void enableNavBar(boolean enabled) {
		// Assumes the hosting activity is a BaseActivity.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.enableNavigatorButtons(enabled);
	}

	private void updateNavBar() {
		((BaseActivity) getActivity()).setupNavigatorButtons(null);
	}

	public void onClickNavButtonShare() {
		Diagnostics.d(TAG, "onClickNavButtonShare");
		// On GMORE there is no story to share, so the app itself is shared.
		if (mCurTopBookmarkId.equals("GMORE")) {
			Utils.ShareApp(getContext());
		} else {
			BookmarkItem item = ItemsDataCache.getInstance().getBookmarkItemById(mCurTopBookmarkId);
			if (item != null) {
				BaseItem baseItem = item.getItem(0);
				if (baseItem != null) {
					// The thumbnail URL stays empty when the item has no thumbnail.
					String urlThumbnail = "";
					if (baseItem.getThumbnail() != null) {
						urlThumbnail = baseItem.getThumbnail().getUrl();
					}
					String storyText = NewsItems10Adapter.ParseStoryText(baseItem.getFeedId(), baseItem.getStoryText(), baseItem.getAuthor(), baseItem.getTimestampLong());
					// The parsed story text is passed for both text arguments of the share call.
					Utils.ShareCustomStory(getContext(), baseItem.getTitle(), storyText, storyText,  baseItem.getItemLink(),  urlThumbnail);
				}
			}
		}
	}

}
