/*
 * Runs a screen that adds stock symbols to the bookmark given in the intent. A click on add
 * normalizes the input, counts its comma-separated symbols and sends them all in one MppRSSStocks
 * request on a new thread. When the request starts, the spinner and a status message are shown.
 * When it finishes, the invalid symbols are read from the request. If there are none, a toast
 * shows the count and the activity finishes. Otherwise an error is shown, the invalid symbols go
 * back into the field, and they are subtracted from the count. The help button opens the
 * configured help URL and is hidden when that property is empty.
 */
package com.handmark.mpp.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSSStocks;
import com.handmark.mpp.server.MppServerBase;

public class AddSymbols extends BaseActivityController
{
	/**
	 * A running total across attempts. For example, "ibm, xyz,aapl" adds 3; if "XYZ" comes back
	 * invalid, the total drops to 2, and the next attempt adds to that 2.
	 */
	private int nSymbolsAdded = 0;
	private String mBookmarkId = "";
	private String mInvalidSymbols = "";

	View.OnClickListener mOnClickAdd = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			EditText symbols = (EditText)findViewById(R.id.stock_symbols);
			// Upper-casing and removing every space turn "ibm, aapl " into "IBM,AAPL". A trailing
			// comma adds nothing to the count, because split drops trailing empty strings.
			String addsymbols = symbols.getText().toString().toUpperCase().trim().replace(" ", "");
			if (addsymbols.length() > 0)
			{
				String[] sym_array = addsymbols.split(",");
				nSymbolsAdded += sym_array.length;
				MppRSSStocks ps = new MppRSSStocks(AddSymbols.this, mBookmarkId);
				ps.addStocksItem(addsymbols);
				Thread thread = new Thread(ps);
				thread.start();
			}
		}
	};

	View.OnClickListener mOnClickHelp = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(getContext(), GenericActivity.class);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
			intent.putExtra("LAYOUT_ID", R.layout.webview_activity);
			intent.putExtra("WebViewUrl", Configuration.getProperty("add_symbol_help_url"));

			getActivity().startActivity(intent);
		}
	};

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);

		mBookmarkId = this.getIntent().getStringExtra("BOOKMARKID");
		Button button = (Button)findViewById(R.id.stock_add);
		if (button != null)
		{
			button.setOnClickListener(mOnClickAdd);
		}

		// Without a help URL, the help button is hidden and the add button switches to
		// wrap-content width with weight 0 and side padding.
		if (Configuration.getProperty("add_symbol_help_url").equals(""))
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 0.0f;
			button.setPadding(50, 0, 50, 0);
			button.setLayoutParams(params);
			Button button1 = (Button)findViewById(R.id.stock_help);
			button1.setVisibility(View.GONE);
		} else
		{
			button = (Button)findViewById(R.id.stock_help);
			if (button != null)
			{
				button.setOnClickListener(mOnClickHelp);
			}
		}

		ProgressBar progress = (ProgressBar)findViewById(R.id.stock_progress);
		if (progress != null)
		{
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStartProgress(MppServerBase ps)
	{
		getActivity().runOnUiThread(mStartProgressTask);
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode)
	{
		// Cleared first, so a finished request that is not an MppRSSStocks counts as having no
		// invalid symbols and takes the success path.
		mInvalidSymbols = "";
		if (ps instanceof MppRSSStocks)
		{
			mInvalidSymbols = ((MppRSSStocks)ps).getInvalidStocks();
		}
		getActivity().runOnUiThread(mFinishedProgressTask);
	}

	private final Runnable mStartProgressTask = new Runnable()
	{
		@Override
		public void run()
		{
			ProgressBar progress = (ProgressBar)findViewById(R.id.stock_progress);
			if (progress != null)
			{
				progress.setVisibility(View.VISIBLE);
			}

			TextView message = (TextView)findViewById(R.id.stock_message);
			if (message != null)
			{
				message.setText(R.string.retrievingquotes);
				message.setTextColor(Color.WHITE);
			}
		}
	};

	private final Runnable mFinishedProgressTask = new Runnable()
	{
		@Override
		public void run()
		{
			// An empty invalid list means every submitted symbol was accepted.
			if (mInvalidSymbols.length() == 0)
			{
				String message = String.format(AddSymbols.this.getResources().getText(R.string.symbolsadded).toString(), nSymbolsAdded);
				Toast.makeText(AddSymbols.this.getContext(), message, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else
			{
				ProgressBar progress = (ProgressBar)findViewById(R.id.stock_progress);
				if (progress != null)
				{
					progress.setVisibility(View.GONE);
				}

				TextView message = (TextView)findViewById(R.id.stock_message);
				if (message != null)
				{
					message.setText(R.string.symbolnotfound);
					message.setTextColor(Color.RED);
				}
				// put the invalid symbols back in the field
				EditText symbols = (EditText)findViewById(R.id.stock_symbols);
				symbols.setText(mInvalidSymbols);

				// remove the invalid symbols from count
				String[] sym_array = mInvalidSymbols.split(",");
				// The returned list is split on commas the same way as the input, so each invalid
				// symbol takes one off the total.
				nSymbolsAdded -= sym_array.length;
			}
		}
	};

}
