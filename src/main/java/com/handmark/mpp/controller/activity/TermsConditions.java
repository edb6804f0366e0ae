/*
 * Shows a terms screen whose accept and exit buttons, plus an optional terms link, are wired in
 * onCreate. Accepting records acceptance in AppSettings, opens AccountSetup and closes this
 * screen, while exiting only closes it. The link works only when AppSettings holds a non-empty
 * terms URL, and it opens a GenericDialog hosting the Web controller with that URL and a title
 * resource.
 */
package com.handmark.mpp.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;

public class TermsConditions extends BaseActivityController
{	
	/**
	 *  Key for the resource Id of the title of the dialog.
	 */
	private static final String DIALOGTITLEID = "DialogTitleId";
	
	/**
	 *  WebViewUrl key for the Url to display in the WebView.
	 */
	private static final String WEBVIEWURL = "WebViewUrl";
	
	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);

		activity.findViewById(R.id.accept_btn).setOnClickListener(mOnClickAccept);
		activity.findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
		View tcLink = activity.findViewById(R.id.tc_link);
		// An empty link leaves nothing to open, so the separator is removed from the layout with
		// GONE while the link turns INVISIBLE and still keeps its space.
		if (AppSettings.getInstance().getTermsConditionsLink().length() > 0)
		{
			tcLink.setOnClickListener(mOnClickTerms);
		}
        else
        {
            activity.findViewById(R.id.gradient_separater).setVisibility(View.GONE);
            tcLink.setVisibility(View.INVISIBLE);
        }
	}
		
	/**
	 *  OnClickListener for the Terms and Conditions URL.  
	 */
	View.OnClickListener mOnClickTerms = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i = new Intent(getContext(),GenericDialog.class);
			// Web is named by its fully qualified class name as a plain string, so moving or
			// renaming that class needs this value changed too.
			i.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
			i.putExtra("LAYOUT_ID", R.layout.webview_dialog);
			// DIALOGTITLEID and WEBVIEWURL hold the same strings as Web's public constants of
			// those names, which Web reads in onCreate; changing either side alone loses the title
			// or the URL.
			i.putExtra(DIALOGTITLEID, R.string.terms_conditions);
			i.putExtra(WEBVIEWURL, AppSettings.getInstance().getTermsConditionsLink());
			getActivity().startActivity(i);
		}
	};
	
	/**
	 *  OnClickListener for the Accept button.  
	 */
	View.OnClickListener mOnClickAccept = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			AppSettings.getInstance().setTermsConditionsAccepted();
			getActivity().startActivity(new Intent(getContext(), AccountSetup.class));
			getActivity().finish();
		}
	};
	
	/**
	 *  OnClickListener for the Exit button.  
	 */
	View.OnClickListener mOnClickExit = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			getActivity().finish();
		}
	};
}
