/*
 * Runs the about screen. onCreate sets up the terms and content-license buttons, the help and
 * support rows, and a long-press on the splash view, then calls the two refresh methods. A long
 * press asks the activity for dialog 107, which onCreateDialog builds to offer flipping the
 * diagnostics flag. Accepting reruns updateText and updateUsageButtonState, so the account text,
 * the diagnostic rows in aboutList and the extra usage button in button_bar follow the new state.
 * Both refresh methods can run again without duplicating views, because every view they add
 * carries a tag ("DIAG" or "DATA") that they look for first.
 */
package com.handmark.mpp.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class About extends BaseActivityController
{
	public About()
	{
	}

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);

		// When the terms feature is on, each button is hidden if its link is empty and otherwise
		// gets its click handler, and the terms text is shown. When the feature is off, both
		// buttons are hidden whatever the links hold.
		if (AppSettings.getInstance().getTermsConditionsAboutEnabled() == true)
		{
			// The variable is reused for the terms button below despite its name.
			Button purchase = (Button)activity.findViewById(R.id.content_btn);
			// Content Liscenses
			if (Configuration.getContentLiscenseLink().length() == 0)
			{
				purchase.setVisibility(View.GONE);
			} else
			{
				purchase.setOnClickListener(mOnClickContent);
			}

			// Terms
			purchase = (Button)activity.findViewById(R.id.terms_btn);
			if (AppSettings.getInstance().getTermsConditionsLink().length() == 0)
			{
				purchase.setVisibility(View.GONE);
			} else
			{
				purchase.setOnClickListener(mOnClickTerms);
			}

			activity.findViewById(R.id.termstext).setVisibility(View.VISIBLE);
		} else
		{
			activity.findViewById(R.id.content_btn).setVisibility(View.GONE);
			activity.findViewById(R.id.terms_btn).setVisibility(View.GONE);
		}
		// Help and support are looked up through the controller and null-checked, so a layout
		// without these rows still works; the buttons above and the splash view are not checked.
		RelativeLayout help = (RelativeLayout)this.findViewById(R.id.help);
		if (help != null)
			help.setOnClickListener(mOnClickHelp);
		
		RelativeLayout support = (RelativeLayout)this.findViewById(R.id.support);
		if (support != null)
			support.setOnClickListener(mOnClickSupport);
		
		activity.findViewById(R.id.splash).setOnLongClickListener(mOnLongClick);
		// Both refreshes read the current diagnostics state, so they run last, after the listeners
		// are in place.
		updateUsageButtonState();
		updateText();
	}

	View.OnLongClickListener mOnLongClick = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// diagnostics on/off dialog
			getActivity().showDialog(107);
			// Returning true consumes the long press, so no ordinary click is delivered for the
			// same touch.
			return true;
		}

	};

	View.OnClickListener mOnClickHelp = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{			
			Utils.showHelp(getContext(), "");
		}

	};
	
	View.OnClickListener mOnClickSupport = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{			
			Utils.SendContactSupport(getContext());
		}

	};
	
	/*
	 * Shows licensing
	 */
	View.OnClickListener mOnClickContent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens GenericDialog hosting the Web controller, named by its class string, with
			// layout, title and URL passed as extras.
			Intent intent = new Intent(getContext(), GenericDialog.class);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
			intent.putExtra("LAYOUT_ID", R.layout.webview_dialog);
			intent.putExtra("DialogTitleId", R.string.content_licenses);
			// This is the same link whose emptiness hid the button in onCreate, so it is non-empty
			// whenever this handler can be clicked.
			intent.putExtra("WebViewUrl", Configuration.getContentLiscenseLink());
			getActivity().startActivity(intent);
		}
	};

	/*
	 * Shows terms of use and conditions
	 */
	View.OnClickListener mOnClickTerms = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getContext(), GenericDialog.class);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
			intent.putExtra("LAYOUT_ID", R.layout.webview_dialog);
			intent.putExtra("DialogTitleId", R.string.terms_conditions);
			intent.putExtra("WebViewUrl", AppSettings.getInstance().getTermsConditionsLink());

			// Nook uses its own dialog style
			if (Configuration.isNook())
			{
				// The style is resolved by name at run time; getIdentifier returns 0 when no such
				// style exists, and that 0 is then passed as the theme extra.
				int id = getContext().getResources().getIdentifier("NookDialog", "style", getContext().getPackageName());
				intent.putExtra("com.handmark.mpp.GenericDialog.Theme", id);
			}

			getActivity().startActivity(intent);
		}
	};

	View.OnClickListener mOnClickUsage = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Utils.SendUsage(getContext());
		}
	};

	/**
	 * Scans button_bar for a child tagged "DATA", then adds one when diagnostics check 6 is on and
	 * none exists, or removes the found one when the check is off. The loop breaks on a match, so
	 * btn is left pointing at it. For example, with three children and the tag on the second, btn
	 * is child 1 and usageButtonExists is true. With no match, btn ends as the last child, but it
	 * is only removed when a match was found.
	 */
	private void updateUsageButtonState()
	{
		LinearLayout buttonBar = (LinearLayout)this.getActivity().findViewById(R.id.button_bar);
		boolean usageButtonExists = false;
		View btn = null;
		int count = buttonBar.getChildCount();
		for (int i = 0; i < count; i++)
		{
			btn = buttonBar.getChildAt(i);
			Object tag = btn.getTag();
			if (tag != null && tag.equals("DATA"))
			{
				usageButtonExists = true;
				break;
			}
		}

		if (Diagnostics.getInstance().isEnabled(6))
		{
			if (!usageButtonExists)
			{
				// Data Usage
				Button usageBtn = new Button(this.getContext());
				// A width of 0 with weight 1 makes the bar split its free width between this
				// button and the other weighted children.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				buttonBar.addView(usageBtn, params);
				usageBtn.setOnClickListener(mOnClickUsage);
				usageBtn.setText("Data Usage");
				// This tag is what the scan above matches on later calls, which prevents a second
				// button.
				usageBtn.setTag("DATA");
			}
		} else
		{
			if (usageButtonExists)
			{
				buttonBar.removeView(btn);
			}
		}
	}

	/**
	 * Builds the multi-line account_info text. Nook shows two lines (user version, then build),
	 * and other devices show one version line. The environment, user, stored password, device
	 * model and distribution follow. For example, on a non-Nook device with version name "2.1" and
	 * environment "qa", the first line reads "<version label> 2.1 qa".
	 */
	private void updateText()
	{
		final String envir = Configuration.getEnvironment();

		final StringBuilder info = new StringBuilder();

		// Nook shows the user version and the build
		if (Configuration.isNook())
		{
			info.append(this.getContext().getString(R.string.version));
			info.append(" ");
			info.append(Configuration.getProperty("user_version"));
			info.append("\n");

			info.append(this.getContext().getString(R.string.build));
			info.append(" ");
			info.append(Configuration.getVersionName());
		} else
		{
			info.append(this.getContext().getString(R.string.version));
			info.append(" ");
			info.append(Configuration.getVersionName());
		}

		// An empty environment adds nothing, not even the separating space.
		if (envir.length() != 0)
		{
			info.append(" ");
			info.append(envir);
		}
		info.append("\n");
		info.append(this.getContext().getString(R.string.account));
		info.append(" ");
		info.append(AppSettings.getInstance().getUser());
		info.append("\n");
		info.append(AppSettings.getInstance().getPassword());
		info.append("\n");

		info.append(this.getContext().getString(R.string.device));
		info.append(" ");
		info.append(android.os.Build.MODEL);
		info.append("\n");

		info.append("dist");
		info.append(" ");
		info.append(AppSettings.getInstance().getDistribution());
		info.append("\n");

		if (Diagnostics.getInstance().isEnabled(6))
		{
			info.append("\n");
			info.append("Data Used since launch ");
			info.append(MppServerBase.getSessionUsage());
		}

		// Old "DIAG" rows are cleared before any are re-added. Walking from the end means
		// removeViewAt(i) never shifts a child that has not yet been checked.
		LinearLayout layout = ((LinearLayout)this.getActivity().findViewById(R.id.aboutList));
		if (layout != null)
		{
			for (int i = layout.getChildCount() - 1; i >= 0; i--)
			{
				if ("DIAG".equals(layout.getChildAt(i).getTag()))
					layout.removeViewAt(i);
			}
		}
		// The no-argument check controls the property dump: a heading in the text, then one row
		// per non-empty property, then the behaviors.
		if (Diagnostics.getInstance().isEnabled())
		{
			info.append("\n");
			info.append("Android properties.xml/client.config");
			info.append("\n");

			Iterator<String> itr = Configuration.getPropertySet().iterator();
			ArrayList<String> strings = new ArrayList<String>();
			while (itr.hasNext())
			{
				strings.add(itr.next());
			}
			// Keys are copied and sorted, so the rows appear in key order whatever order the
			// property set iterates in.
			Collections.sort(strings);
			Iterator<String> itrStrings = strings.iterator();
			while (itrStrings.hasNext())
			{
				String key = (String)itrStrings.next();
				String keyValue = Configuration.getProperty(key);
				// Null or empty values get no row.
				if ((keyValue != null) && (keyValue.length() > 0))
				{
					TextView keyLabel = new TextView(this.getContext());
					keyLabel.setTextColor(this.getContext().getResources().getColor(R.color.color_background_contrast));
					keyLabel.setText(key + "=" + keyValue);
					keyLabel.setTag("DIAG");
					layout.addView(keyLabel);
				}
			}

			// The "Behaviors found:" heading is added whenever diagnostics are on, even if no
			// behavior has a value.
			String[] behaviors = AppSettings.getInstance().getBehaviorsSupported();
			TextView behaviorsLabel = new TextView(this.getContext());
			behaviorsLabel.setText("Behaviors found:");
			behaviorsLabel.setTag("DIAG");
			behaviorsLabel.setTextColor(this.getContext().getResources().getColor(R.color.color_background_contrast));
			layout.addView(behaviorsLabel);
			for (String behavior : behaviors)
			{
				String value = AppSettings.getInstance().getBehavior(this.getContext(), behavior);
				if ((value != null) && (value.length() > 0))
				{
					TextView keyLabel = new TextView(this.getContext());
					keyLabel.setTextColor(this.getContext().getResources().getColor(R.color.color_background_contrast));
					keyLabel.setText(behavior + "=" + value);
					keyLabel.setTag("DIAG");
					layout.addView(keyLabel);
				}
			}
		}

		TextView content = (TextView)this.getActivity().findViewById(R.id.account_info);
		// The text is replaced as a whole, so repeat calls never stack old content.
		content.setText(info.toString());
	}

	/**
	 * Builds a dialog only for id 107; any other id returns null. The question wording is chosen
	 * from the diagnostics state at the time the dialog is built.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{

		Dialog dialog = null;
		switch (id)
		{
			// diagnostics on/off
			case 107:
			{
				LayoutInflater factory = LayoutInflater.from(this.getContext());
				final View textEntryView = factory.inflate(R.layout.simple_white_text, null);
				TextView tView = (TextView)textEntryView.findViewById(R.id.simple_text);
				if (Diagnostics.getInstance().isEnabled())
				{
					tView.setText("Disable application diagnostics?");
				} else
				{
					tView.setText("Enable application diagnostics?");
				}

				dialog = new AlertDialog.Builder(this.getContext()).setTitle("Diagnostics").setIcon(android.R.drawable.ic_dialog_info).setView(textEntryView).setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Flips the flag, then refreshes the text and the usage button so the open
						// screen matches the new state before the dialog closes.
						Diagnostics.getInstance().setEnabled(!Diagnostics.getInstance().isEnabled(), true);
						updateText();
						updateUsageButtonState();
						dialog.dismiss();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}).create();
				break;
			}

		}
		return dialog;
	}

}
