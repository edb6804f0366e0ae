/*
 * Shows a list of share targets for one story, the app itself, or a batch of stories, with the
 * mode and content taken from intent extras. Picking item action 4 goes straight to the system
 * chooser. An item with credentials either builds its intent at once or first shortens the URL:
 * trimUrl runs ShortenUrl on a new thread, shows progress dialog 1, and continues in onUrlReady or
 * onUrlFailed. An item without credentials starts its own setup, and the flow resumes in
 * onActivityResult. setIntent fills each item's intent with extras per action from the shared
 * fields, and mSelectedItem carries the chosen item across these asynchronous steps.
 */
package com.handmark.mpp.controller.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.common.ISupportShare;
import com.handmark.mpp.common.ShortenUrl;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ShareItem;
import com.handmark.mpp.data.ShareManager;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.BaseCustomListAdapter;

import java.util.ArrayList;

public class Share extends BaseActivityController implements
		ShortenUrl.ShortenUrlListener {
	private static final String TAG = "Share";
	private ShareAdapter mAdapter = null;
	private String mTitle = "";
	private String mUrl = "";
	private String mThumbUrl = "";
	private String mAction = "";
	private String mBody = "";
	private String mBodyShort = "";
	/**
	 * Set in onCreate before the adapter is built, because both updateAvailableItems and setIntent
	 * read these two mode flags.
	 */
	private boolean mShareApp = false;
	private boolean mShareAll = false;

	/**
	 * Computed from the StoryUrl extra before share_app replaces mUrl, so share_app without a
	 * StoryUrl extra keeps this false and never shortens.
	 */
	private boolean haveUrl = false;
	/**
	 * Kept so that onActivityResult and onUrlReady know which item to finish sharing.
	 */
	private ISupportShare mSelectedItem = null;
	/**
	 * Parallel arrays; setIntent pairs title i with URL i, and share_all mode is entered only when
	 * both are present.
	 */
	private String[] mTitleArray = null;
	private String[] mUrlArray = null;

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		mAction = getIntent().getStringExtra("ShareAction");
		mTitle = getIntent().getStringExtra("StoryTitle");
		mBody = getIntent().getStringExtra("StoryBody");
		mBodyShort = getIntent().getStringExtra(
				"StoryBodyShort");
		mThumbUrl = getIntent().getStringExtra("StoryThumbUrl");
		mTitleArray = getIntent().getStringArrayExtra(
				"StoryTitle_array");
		mUrlArray = getIntent().getStringArrayExtra(
				"StoryUrl_array");
		mUrl = getIntent().getStringExtra("StoryUrl");

		// check for valid URL
		if (mUrl != null && !mUrl.equals(""))
			haveUrl = true;

		TextView tView = (TextView) findViewById(R.id.dialog_title);
		// Three modes: share_app swaps mUrl for the app URL resource, share_all needs both arrays,
		// and any other action shares a single story.
		if (mAction.equals("share_app")) {
			tView.setText(R.string.share_app);
			mUrl = getContext().getString(R.string.share_this_app_url);
			mShareApp = true;
		} else if (mAction.equals("share_all")) {

			// If either array is missing, mShareAll stays false, the normal list is built, and the
			// title view keeps its layout text.
			if (mTitleArray != null && mUrlArray != null) {
				tView.setText(R.string.share_all);
				mShareAll = true;
			}
		} else {
			tView.setText(R.string.share_this_story);
		}

		ListView vList = (ListView) findViewById(R.id.content);
		// The adapter must be created after the mode flags are set, since its constructor builds
		// the item list from them.
		mAdapter = new ShareAdapter(getContext());
		vList.setAdapter(mAdapter);
		vList.setOnItemClickListener(myOnItemClickListener);

		// Start Share All
		if (mShareAll) {
			// Start Email
			mSelectedItem = (ISupportShare) mAdapter.getItem(0);
			// In share_all mode the adapter holds only the email item at index 0; its intent is
			// filled and handed to the chooser without waiting for a click.
			setIntent(mSelectedItem, getContext());
			startSystemChooser(mSelectedItem.getIntent(getContext()));

		}
	}

	protected void trimUrl() {
		// only trim if we have a valid URL
		if (haveUrl) {
			Diagnostics.d(TAG, "trimUrl" + mUrl);

			// Dialog id 1 is built by onCreateDialog and dismissed by onUrlReady or onUrlFailed.
			getActivity().showDialog(1);

			ShortenUrl urlRequest = new ShortenUrl(mUrl);
			urlRequest.setUrlListener(this);

			// Shortening runs off the calling thread; the result arrives through onUrlReady or
			// onUrlFailed.
			Thread tUrl = new Thread(urlRequest);
			tUrl.start();
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// The id is not checked, so every dialog id gets the same indeterminate, cancelable
		// progress dialog.
		ProgressDialog dialog = new ProgressDialog(getContext());
		dialog.setMessage(getResources()
				.getString(R.string.share_shorten_url));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// A null item finishes the screen; otherwise chooser items, items with credentials,
			// and items needing setup each follow a separate path below.
			mSelectedItem = (ISupportShare) mAdapter.getItem(position);
			if (mSelectedItem != null) {

				// "share.other" system chooser
				// always lead right into showing full system chooser
				if (mSelectedItem.getAction() == 4) {
					setIntent(mSelectedItem, getContext());
					startSystemChooser(mSelectedItem.getIntent(getContext()));
				} else if (mSelectedItem.credentialsSet()) {
					// not going through the credentials activity, so at this
					// point
					// if shorten url is true, and we have a valid URL then trim
					// it
					// before showing the cx content
					if (mSelectedItem.shortenUrl() && haveUrl) {
						trimUrl();
					} else {
						setIntent(mSelectedItem, getContext());
						startShareAction(mSelectedItem.getIntent(getContext()));
					}
				} else {
					// here's where we launch credentials setup activity
					mSelectedItem.configureCredentials(getActivity());
				}
			} else {
				// Handle for none as close this window
				getActivity().finish();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called after credentials setup; any result other than RESULT_OK leaves the list open
		// with nothing launched.
		if (resultCode == Activity.RESULT_OK && mSelectedItem != null) {
			if (mSelectedItem.shortenUrl() && haveUrl) {
				trimUrl();
			} else {
				// credentials set successfully, so call the item intent
				setIntent(mSelectedItem, getContext());
				startShareAction(mSelectedItem.getIntent(getContext()));
			}
		}
	}

	class ShareAdapter extends BaseCustomListAdapter {
		private final Context mContext;

		public ShareAdapter(Context context) {
			mContext = context;
			// The list is built once, so mode changes after construction do not change it.
			updateAvailableItems();
		}

		private void updateAvailableItems() {
			if (!mShareAll) {

				// share to facebook option
				if (Configuration.faceBookEnabled()) {
					ShareItem item = new ShareItem(R.drawable.facebook,
							mContext.getText(R.string.share_facebook)
									.toString(),
							3, false);
					// Only the Facebook item has its intent filled at build time; setIntent runs
					// again when it is picked.
					setIntent(item, mContext);
					// List order is Facebook, Delicious, email, messaging, Twitter, ShareManager
					// items, then the chooser entry.
					mItems.add(item);
				}

				// share to delicious option
				if (Configuration.deliciousEnabled()) {
					ShareItem item = new ShareItem(R.drawable.delicious,
							mContext.getText(R.string.share_delicious)
									.toString(),
							5, false);
					mItems.add(item);
				}

				// share by email option
				if (Configuration.emailEnabled()) {
					ShareItem item = new ShareItem(R.drawable.mail,
							mContext.getText(R.string.share_email).toString(),
							0, false);
					mItems.add(item);
				}

				// messaging option, only on devices with telephony
				if (Configuration.messagingEnabled()
						&& getContext().getPackageManager().hasSystemFeature(
								PackageManager.FEATURE_TELEPHONY)) {
					ShareItem item = new ShareItem(R.drawable.messages,
							mContext.getText(R.string.share_mms).toString(),
							1, !mShareApp);
					mItems.add(item);
				}

				// share to Twitter option
				if (Configuration.twitterEnabled()) {
					ShareItem item = new ShareItem(R.drawable.twitter,
							mContext.getText(R.string.share_twitter)
									.toString(),
							2, false);
					mItems.add(item);
				}

				// add any share items registered with the ShareManager
				int count = ShareManager.getInstance().getShareItemsCount();
				// ShareManager items are added after the built-in targets and before the chooser
				// entry.
				for (int i = 0; i < count; i++) {
					mItems.add(ShareManager.getInstance()
							.getShareItemByIndex(i));
				}

				// this should be last option on list as it is system share
				// chooser
				if (Configuration.emailEnabled()) {
					// The chooser entry (action 4) is controlled by the same emailEnabled flag as
					// the email item.
					ShareItem item = new ShareItem(R.drawable.other,
							mContext.getText(R.string.share_other).toString(),
							4, false);
					mItems.add(item);
				}
			} else {
				// share by email option
				ShareItem item = new ShareItem(R.drawable.mail, mContext
						.getText(R.string.share_email).toString(),
						0, false);
				// Share-all mode lists only this email item with action 0, which onCreate picks at
				// index 0.
				mItems.add(item);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ISupportShare item = (ISupportShare) getItem(position);
			View newView;

			if (convertView != null) {
				newView = convertView;
			} else {
				LayoutInflater layout = LayoutInflater.from(mContext);
				newView = layout.inflate(R.layout.share_item, null);
			}

			ImageView iv = (ImageView) newView.findViewById(R.id.app_icon);
			// Icon sources are applied in turn (resource, then drawable, then bitmap), so a later
			// non-null source replaces an earlier one.
			if (item.getIconResourceId() > 0) {
				iv.setImageResource(item.getIconResourceId());
			}

			Drawable d = item.getIconDrawable();
			if (d != null) {
				iv.setImageDrawable(d);
			}

			Bitmap b = item.getIconBitmap();
			if (b != null) {
				iv.setImageBitmap(b);
			}

			TextView tv = (TextView) newView.findViewById(R.id.app_title);
			tv.setText(item.getLabel());

			return newView;
		}
	}

	public void onUrlReady(String url) {
		// mUrl is replaced before setIntent so the extras carry the shortened URL.
		mUrl = url;

		// construct intent with the new short url
		setIntent(mSelectedItem, getContext());

		// dismiss trimming progress dialog
		getActivity().dismissDialog(1);

		// start the intent action
		startShareAction(mSelectedItem.getIntent(getContext()));
	}

	/**
	 * No share is launched on failure; the list stays open behind the network toast.
	 */
	public void onUrlFailed() {
		// dismiss trimming progress dialog
		getActivity().dismissDialog(1);

		// can assume some network error has occurred here
		getActivity().runOnUiThread(
				Utils.getNetworkUnavailableToast(getContext()));
	}

	private void startSystemChooser(Intent intent) {
		try {

			// start activity with the system chooser
			getActivity().startActivity(
					Intent.createChooser(intent, getContext().getText(
							R.string.share_this_story)));

			// Finishing after a successful launch keeps the list from showing again on return; on
			// ActivityNotFoundException a toast is shown and the list stays open.
			getActivity().finish();

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getContext(),
					getContext().getText(R.string.share_this_story_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void startShareAction(Intent intent) {
		try {

			getActivity().startActivity(intent);
			getActivity().finish();

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getContext(),
					getContext().getText(R.string.share_this_story_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setIntent(ISupportShare item, Context ctx) {
		String Title;
		class Extra {
			public String name;
			public String value;

			public Extra(String s1, String s2) {
				name = s1;
				value = s2;
			}
		}
		;

		// in share app mode, switch title and tagline
		if (mShareApp) {
			// The subject is a fixed resource in app and share-all modes and the story title
			// otherwise.
			Title = ctx.getString(R.string.share_this_app_email_subj);
		} else if (mShareAll) {
			Title = ctx.getString(R.string.share_all_email_subj);
		} else {
			Title = mTitle;
		}

		// Extras are written into the item's own intent; if it is null, nothing is added.
		Intent intent = item.getIntent(ctx);

		if (intent != null) {

			// check for any extras
			ArrayList<Extra> extras = new ArrayList<Extra>();
			// Extras are gathered in a list and applied in order, so a later entry with the same
			// name replaces an earlier one; default covers action 0 and any action not listed.
			switch (item.getAction()) {
			default:
				int shareTag;
				if (mShareApp) {
					shareTag = R.string.share_this_app_email_tagline;
				} else {
					shareTag = R.string.share_this_story_email_tagline;
				}
				String emailTagLine = ctx.getString(shareTag);
				if (mShareApp) {
					extras.add(new Extra(Intent.EXTRA_TEXT, emailTagLine));
				} else {

					// With mBody null for a single story, the body is prefix, blank line, title,
					// blank line, URL, blank line, tagline.
					String NEW_LINE = System.getProperty("line.separator");
					extras.add(new Extra(Intent.EXTRA_SUBJECT, Title));
					StringBuilder body = new StringBuilder();
					if (mBody != null) {
						body.append(mBody);
					} else {
						body.append(ctx
								.getString(R.string.share_this_story_prefix))
								.append(NEW_LINE).append(NEW_LINE);

						if (mShareAll) {
							// Each story adds its title, its URL and a blank line, taking index i
							// from both arrays.
							for (int i = 0; i < mTitleArray.length; i++) {
								body.append(mTitleArray[i]).append(NEW_LINE)
										.append(mUrlArray[i]).append(NEW_LINE)
										.append(NEW_LINE);
							}
						} else {
							body.append(Title).append(NEW_LINE)
									.append(NEW_LINE).append(mUrl);
						}
					}
					body.append(NEW_LINE).append(NEW_LINE).append(emailTagLine);
					extras.add(new Extra(Intent.EXTRA_TEXT, body.toString()));
				}
				// check that we aren't using a prefilled email addres intent
				if (intent.getStringExtra(Intent.EXTRA_SUBJECT) == null) {
					extras.add(new Extra(Intent.EXTRA_SUBJECT, Title));
				}

				break;
			case 1:

				if (mBodyShort != null) {
					String smsShort = mBodyShort;
					// For example, a 100-character mBodyShort with a 40-character URL gives 100 <
					// 117, so " - " and the URL are appended; a 120-character one is sent without
					// the URL.
					if (mUrl != null && smsShort.length() < 157 - mUrl.length()) {
						smsShort = smsShort + " - " + mUrl;
					}
					extras.add(new Extra("sms_body", smsShort));
				} else {
					String smsBody;
					// For example, a 20-character URL gives len 137, so a 150-character title is
					// cut to 137 characters before " - " and the URL are added, giving 160; with
					// no URL, len is 157.
					int len = 157 - (mUrl != null ? mUrl.length() : 0);
					if (Title.length() < len) {
						smsBody = Title;
					} else {
						smsBody = Title.substring(0, len);
					}
					if (mUrl != null) {
						smsBody += " - " + mUrl;
					}
					extras.add(new Extra("sms_body", smsBody));
				}
				break;

			case 3:
				// Action 3 carries the thumbnail URL under "EXTRA_THUMB", with the body, if
				// present, as the subject.
				extras.add(new Extra("EXTRA_THUMB", mThumbUrl));
				if (mBody != null) {
					extras.add(new Extra(Intent.EXTRA_SUBJECT, mBody));
				}
				extras.add(new Extra(Intent.EXTRA_TITLE, Title));
				extras.add(new Extra(Intent.EXTRA_TEXT, mUrl));
				break;
			case 2:
			// Actions 2 and 5 send a title (the short body if present, else Title) plus the bare
			// URL.
			case 5:
				if (mBodyShort != null) {
					extras.add(new Extra(Intent.EXTRA_TITLE, mBodyShort));
				} else {
					extras.add(new Extra(Intent.EXTRA_TITLE, Title));
				}
				extras.add(new Extra(Intent.EXTRA_TEXT, mUrl));
				break;
			case 4:
				// text for the system chooser
				extras.add(new Extra(Intent.EXTRA_TEXT, Title + " " + mUrl));
				extras.add(new Extra(Intent.EXTRA_SUBJECT, Title));
				extras.add(new Extra(Intent.EXTRA_TITLE, Title));
				break;
			}

			// Values go in in list order, so a later duplicate name replaces an earlier one on the
			// intent.
			for (Extra extra : extras) {
				intent.putExtra(extra.name, extra.value);
			}
		}
	}

}
