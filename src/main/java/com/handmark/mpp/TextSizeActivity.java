package com.handmark.mpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.BaseCustomListAdapter;

/**
 * Activity to choose the article text size
 * 
 */

public class TextSizeActivity extends Activity {
	/** SelectedButton */
	private static final String SELECTEDBUTTON = "SelectedButton";
	/** SelectedItemPosition */
	private static final String SELECTEDITEMPOSITION ="SelectedItemPosition";
	/** Positive button text id */
	private static final String POSITIVEBUTTONTEXT = "PositiveButtonText";
	/** Negative button text id */
	private static final String NEGATIVEBUTTONTEXT = "NegativeButtonText";

	private SingleChoiceAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE );
		setContentView(R.layout.singlechoice_activity);

		TextView tView = (TextView) findViewById(R.id.dialog_title);
		tView.setText(R.string.article_text_size);
		ListView vList = (ListView) findViewById(R.id.content);
		mAdapter = new SingleChoiceAdapter (this);
		// Selection matches the stored size by exact float equality. If the stored size is not one
		// of the listed values, no row starts selected.
		mAdapter.setSelectedFontSize(AppSettings.getInstance().getTextSize());
		
		// set the buttons
		int btn_id = getIntent().getIntExtra(TextSizeActivity.POSITIVEBUTTONTEXT, 0);
		Button okbutton = (Button) findViewById(R.id.ok_btn);
		// A value of 0 means the extra is absent, and the layout's own button text is kept.
		if (btn_id != 0) {
			okbutton.setText(btn_id);
		}
		okbutton.setOnClickListener(mOnClickOK);
		btn_id = getIntent().getIntExtra(TextSizeActivity.NEGATIVEBUTTONTEXT, 0);
		Button cancelbutton = (Button) findViewById(R.id.cancel_btn);
		if (btn_id != 0) {
			cancelbutton.setText(btn_id);
		}
		cancelbutton.setOnClickListener(mOnClickCancel);

		vList.setOnItemClickListener(myOnClickListener);
		vList.setAdapter(mAdapter);
	}

	/**
	 * Lists the text size choices. At most one item is flagged selected, and each row is drawn in
	 * its own font size.
	 */
	class SingleChoiceAdapter extends BaseCustomListAdapter {

		private final Context mContext;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public SingleChoiceAdapter(Context context) {
			mContext = context;
			String[] listvalues;
			String[] listnames;

			listnames = mContext.getResources().getStringArray(R.array.select_text_size);
			listvalues = mContext.getResources().getStringArray(R.array.select_text_size_values);
			// Names and values are paired by index. The names array needs at least as many entries
			// as the values array, and each value must parse as a float.
			if (listvalues != null) {
				for (int i = 0 ; i < listvalues.length ; i++ ) {
					addItem(listnames[i], Float.parseFloat(listvalues[i]));
				}
			}

		}

		/**
		 * Add an item to the list of items
		 * 
		 * @param value
		 *            The value of the item
		 * 
		 */
		public void addItem(String value, float fsize) {

			SingleChoiceItem item = new SingleChoiceItem(value, false, fsize);
			mItems.add(item);
		}

		/**
		 * Select a font size 
		 * 
		 * @param fsize
		 *            The selected font size.
		 */
		public void setSelectedFontSize(float fsize) {
			SingleChoiceItem item;
			int count = mItems.size();
			
			for (int i = 0; i < count; i++) {
				item = (SingleChoiceItem) mItems.get(i);
				// The == comparison only matches when both sides come from the same float, e.g.
				// the same string parsed the same way.
				if (item.mFontSize == fsize) {
					item.mSelected = true;
				} else {
					item.mSelected = false;
				}
			}
			onChanged();
		}
				
		
		/**
		 * 
		 * @return
		 * 		The position of the selected item
		 */
		public int getSelectedItemPosition() {

			int i;
			int count = mItems.size();
			SingleChoiceItem item;

			for (i = 0; i < count; i++) {
				item = (SingleChoiceItem) mItems.get(i);
				if (item.mSelected) {
					return i;
				}
			}
			// -1 means no item is flagged selected.
			return -1;
		}

		/**
		 * Set item selected
		 * 
		 * @param item
		 *            The SingleChoiceItem to select
		 */
		public void setSelectedItem(SingleChoiceItem item) {
			SingleChoiceItem itm;
			int count = mItems.size();

			for (int i = 0; i < count; i++) {
				itm = (SingleChoiceItem) mItems.get(i);
				itm.mSelected = false;
			}
			// All flags are cleared first so exactly one item stays selected.
			item.mSelected = true;
			onChanged();
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) {
			// There is a single row type, so any recycled convertView is already a
			// singlechoice_item row.
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {
			return 1;
		}


		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleChoiceItem item;

			item = (SingleChoiceItem) getItem(position);
			View newView = convertView;
			if (newView == null) {
				LayoutInflater layout = LayoutInflater.from(mContext);
				newView = layout.inflate(R.layout.singlechoice_item, null);
			}
					
			TextView tv = (TextView) newView.findViewById(R.id.singlechoice_item_text);
			tv.setText(item.mValue);
			// TextView.setTextSize(float) takes scaled pixels (sp), so the row previews the size
			// it stands for.
			tv.setTextSize(item.mFontSize);
			RadioButton bv = (RadioButton) newView.findViewById(R.id.singlechoice_item_btn);
			bv.setChecked(item.mSelected);
			
			return newView;
		}

	}

	class SingleChoiceItem {
		public String mValue;
		public boolean mSelected;
		public float mFontSize = 0;

		public SingleChoiceItem(String value, boolean selected, float fsize) {
			mValue = value;
			mSelected = selected;
			mFontSize = fsize;
		}
	}

	View.OnClickListener mOnClickOK = new View.OnClickListener() {
    public void onClick(View view) {
    	// get the selection radio button list position
    	int selPosition = mAdapter.getSelectedItemPosition();
    	// nothing is selected yet, so keep the dialog open until a row is chosen
    	if (selPosition < 0) {
    		return;
    	}
    	SingleChoiceItem item = (SingleChoiceItem) mAdapter.getItem(selPosition);
    	
    	// The chosen size is saved before the result is returned, so it takes effect even if the
    	// caller ignores the result.
    	AppSettings.getInstance().setTextSize(item.mFontSize);
    	
    	Intent intent = new Intent();
    	intent.putExtra(TextSizeActivity.SELECTEDITEMPOSITION, selPosition);
    	// OK reports button 0 and Cancel reports button 1. Both return RESULT_OK, so the caller
    	// must read this extra to tell them apart.
    	intent.putExtra(TextSizeActivity.SELECTEDBUTTON, 0);
    	setResult(RESULT_OK, intent);//this will set result from here

    	// close the dialog activity
    	finish();
    }
	};

	View.OnClickListener mOnClickCancel = new View.OnClickListener() {
    public void onClick(View view) {
    	// report the cancel button in the result
    	Intent intent = new Intent();
    	intent.putExtra(TextSizeActivity.SELECTEDBUTTON, 1);
    	setResult(RESULT_OK, intent);//this will set result from here

    	// close the dialog activity
    	finish();
    }
	};
	
	// the listener on radio button list item selection 
	AdapterView.OnItemClickListener myOnClickListener =   new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SingleChoiceItem item = (SingleChoiceItem) mAdapter.getItem(position);
			// Clicking the row that is already selected does nothing and triggers no redraw.
			if (!item.mSelected) {
				mAdapter.setSelectedItem(item);			
			}
		}
	};
}
