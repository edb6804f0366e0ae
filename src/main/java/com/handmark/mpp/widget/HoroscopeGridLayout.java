/*
 * Builds a fixed horoscope screen: initialize creates a ContentLayoutAdapter for the given
 * bookmark, asks it for the views at positions 1 through 12, and lays them out three per row in a
 * centred four-row table with a celebrity-birthdays button below. The adapter is the one shared
 * source for the cells, the context menu and item clicks, so initialize must run before either
 * callback, and getAdapter returns null until then. A click goes to the hosting activity's
 * navigator first and reaches the adapter only when the navigator declines it.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.dev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HoroscopeGridLayout extends LinearLayout implements
		OnCreateContextMenuListener, OnItemClickListener, IContentLayout {

	GridView mGrid = null;
	public Button mBirthdays = null;

	/**
	 * Public so code outside the layout can reach each sign's cell; all twelve stay null until
	 * initialize fills them.
	 */
	public View mAries = null;
	public View mTaurus = null;
	public View mGemini = null;
	public View mCancer = null;
	public View mLeo = null;
	public View mVirgo = null;
	public View mLibra = null;
	public View mScorpio = null;
	public View mSagittarius = null;
	public View mCapricorn = null;
	public View mAquarius = null;
	public View mPisces = null;

	/**
	 * Created by initialize; both callbacks dereference it.
	 */
	protected ContentLayoutAdapter mAdapter = null;

	/**
	 * Vertical orientation stacks the sign table above the birthday button.
	 */
	public HoroscopeGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public HoroscopeGridLayout(Context context) {
		this(context, null);
	}

	public ContentLayoutAdapter getAdapter() {
		return mAdapter;
	}

	public void initialize(String topBookmark, boolean bInitialAd) {
		mAdapter = new ContentLayoutAdapter(getContext(), topBookmark,
				bInitialAd);
		if (mAdapter != null) {
			// The adapter's background, when it has one, covers the whole layout; otherwise the
			// inherited background stays.
			Drawable header = mAdapter.getBackgroundDrawable(getContext());
			if (header != null) {
				this.setBackgroundDrawable(header);
			}
			TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// One params object gives every cell the same 10-pixel margin on each side.
			rowLayoutParams.setMargins(10, 10, 10, 10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			setLayoutParams(params);
			// create the table

			TableLayout layout = new TableLayout(getContext());
			LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsLayout.gravity = Gravity.CENTER;
			paramsLayout.topMargin = 20;
			layout.setLayoutParams(paramsLayout);
			TableRow row = new TableRow(getContext());
			// Position 0 is never requested, so row one holds positions 1 to 3 and row four holds
			// 10 to 12; no view is passed for reuse.
			mAries = mAdapter.getView(1, null, row);
			mTaurus = mAdapter.getView(2, null, row);
			mGemini = mAdapter.getView(3, null, row);

			// Cells are made clickable here, but no click listener is attached to them in this
			// layout.
			mAries.setClickable(true);
			mTaurus.setClickable(true);
			mGemini.setClickable(true);

			row.addView(mAries, rowLayoutParams);
			row.addView(mTaurus, rowLayoutParams);
			row.addView(mGemini, rowLayoutParams);
			layout.addView(row);

			TableRow row2 = new TableRow(getContext());
			mCancer = mAdapter.getView(4, null, row2);
			mLeo = mAdapter.getView(5, null, row2);
			mVirgo = mAdapter.getView(6, null, row2);
			mCancer.setClickable(true);
			mLeo.setClickable(true);
			mVirgo.setClickable(true);
			row2.addView(mCancer, rowLayoutParams);
			row2.addView(mLeo, rowLayoutParams);
			row2.addView(mVirgo, rowLayoutParams);
			layout.addView(row2);

			TableRow row3 = new TableRow(getContext());
			mLibra = mAdapter.getView(7, null, row3);
			mScorpio = mAdapter.getView(8, null, row3);
			mSagittarius = mAdapter.getView(9, null, row3);
			mLibra.setClickable(true);
			mScorpio.setClickable(true);
			mSagittarius.setClickable(true);
			row3.addView(mLibra, rowLayoutParams);
			row3.addView(mScorpio, rowLayoutParams);
			row3.addView(mSagittarius, rowLayoutParams);
			layout.addView(row3);

			TableRow row4 = new TableRow(getContext());
			mCapricorn = mAdapter.getView(10, null, row4);
			mAquarius = mAdapter.getView(11, null, row4);
			mPisces = mAdapter.getView(12, null, row4);
			mCapricorn.setClickable(true);
			mAquarius.setClickable(true);
			mPisces.setClickable(true);
			row4.addView(mCapricorn, rowLayoutParams);
			row4.addView(mAquarius, rowLayoutParams);
			row4.addView(mPisces, rowLayoutParams);
			layout.addView(row4);

			addView(layout);
			LinearLayout birthdayauLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams paramsbdLayout = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			birthdayauLayout.setGravity(Gravity.CENTER);
			birthdayauLayout.setLayoutParams(paramsbdLayout);
			this.mBirthdays = new Button(getContext());
			LinearLayout.LayoutParams paramsbuttons = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.mBirthdays.setLayoutParams(paramsbuttons);

			this.mBirthdays.setBackgroundDrawable(getContext().getResources()
					.getDrawable(R.drawable.celeb_bday));
			// The label is the resource string, then the word for, then today's abbreviated month
			// and unpadded day in the default locale.
			Calendar c = Calendar.getInstance(); 
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d" );
			this.mBirthdays.setText(getContext().getString(R.string.celebrity_birthdays) + " for " + sdf.format(c.getTime()));
			this.mBirthdays.setTextColor(Color.WHITE);
			this.mBirthdays.setTextSize(20);
			this.mBirthdays.setTypeface(null, Typeface.BOLD);
			birthdayauLayout.addView(mBirthdays);			
			addView(birthdayauLayout);

			// Runs after every child has been added, so the adapter configures the finished
			// layout.
			mAdapter.configureContainer(this);
		}
	}

	/**
	 * Required by IContentLayout; does nothing in this layout.
	 */
	public void setSelectionFromTop(int position, int top) {
	}

	/**
	 * Always reports position 0.
	 */
	public int getItemPosition() {
		return 0;
	}
 
	public void invalidateViews() {
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// Lets the View base add its own entries before the item-specific ones.
		super.onCreateContextMenu(menu);

		// Only an IContentLayout view is handled, and menuInfo must then be an
		// AdapterContextMenuInfo or the cast throws.
		if (v instanceof IContentLayout) {
			AdapterContextMenuInfo mInfo = (AdapterContextMenuInfo) menuInfo;
			Object item = ((IContentLayout) v).getAdapter().getItem(
					mInfo.position);

			if (item instanceof BaseItem) {
				BaseItem nItem = (BaseItem) item;
				Context ctx = this.getContext();
				// The view's context must be an Activity, because it supplies the menu inflater.
				Activity activity = (Activity) ctx;
				MenuInflater inflater = activity.getMenuInflater();
				inflater.inflate(R.menu.headlines_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
				// The full headline menu is inflated and then trimmed: report_error is always
				// dropped, and each pair below keeps only the entry that changes the item's
				// current state, so an unread story keeps mark_item_read.
				menu.removeItem(R.id.report_error);

				if (!nItem.isVideo()) {
					menu.removeItem(R.id.playvideo);
				}
				if (nItem.isStoryRead()) {
					menu.removeItem(R.id.mark_item_read);
				} else {
					menu.removeItem(R.id.mark_item_unread);
				}

				if (nItem.isSaved()) {
					menu.removeItem(R.id.save_story);
				} else {
					menu.removeItem(R.id.remove_story);
				}

				// Share stays only for shareable items.
				if (!((BaseItem) item).isShareable()) {
					menu.removeItem(R.id.share_story);
				}
			}
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on disabled positions are ignored.
		if (mAdapter.isEnabled(position)) {
			// The context must be a BaseItemListActivity; the group position is recorded before
			// the navigator runs.
			BaseItemListActivity activity = (BaseItemListActivity) this
					.getContext();
			Object item = mAdapter.getItem(position);
			activity.setGroupPosition(mAdapter.getCurrentItemPos());

			// Only when the navigator returns false is the adapter position stored and the click
			// handed to the adapter.
			if (!activity.getNavigator().onItemClicked(item)) {
				activity.setAdapterPosition(mAdapter.getItemAdapterPosition(item));
				mAdapter.onItemClicked(item);
			}
		}
	}
}
