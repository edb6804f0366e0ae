/*
 * Configuration screen for a news widget that is being placed or reconfigured. It lists
 * categories, and picking one stores the widget's settings in WidgetDataCache, queues a render and
 * starts UpdateService. onCreate defaults the result to RESULT_CANCELED and sends users who have
 * not accepted the terms, or have no user set, to AccountSetup. For an already configured widget
 * it preselects that widget's category. The widgetConfigured flag links the steps: onStop purges
 * queued updates for a widget that never got configured, and chooseCategory sets the flag before
 * finishing so that its own queued update survives.
 */
package com.handmark.mpp.dev;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.DataChangedListener;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.WidgetDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.widget.WidgetConfigureAdapter;

public class WidgetConfigureActivity extends BaseActivity {

    public WidgetConfigureActivity() {
        super();
        // BaseActivity uses this layout, which must contain the category_list ListView that
        // onCreate and the listeners look up.
        setActivityLayoutId(R.layout.widget_configure);
    }

    private static final String TAG = "WidgetConfigureActivity";
    /**
     * Stays INVALID until onCreate reads the launching intent, so onStop after an early finish
     * works with this value.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private final LocalDataChangedListener mDataChangeListener = new LocalDataChangedListener();
    /**
     * Loaded from WidgetDataCache in onCreate and set true by chooseCategory.
     */
    private boolean widgetConfigured = false;

    @Override
    public void onStop() {
        // Both branches purge the same requests. className defaults to NewsWidget when the host
        // has no info for the id, so the purge still happens then; a widget of any other provider
        // class is left alone.
        if (widgetConfigured == false) {
            Diagnostics.d(TAG, "Remove unconfigured widget");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
            String className = NewsWidget.class.getName();
            if (appWidget != null) {
                className = appWidget.provider.getClassName();
            }
            if (className.equals(NewsWidget.class.getName())) {
            	UpdateService.removeUpdate(new int[] { mAppWidgetId });
            } else if (className.equals(NewsWidgetLarge.class.getName())) {
            	UpdateService.removeUpdate(new int[] { mAppWidgetId });
            }    
        }
        // Unregisters on every stop, including after branches that finished before registering.
        ItemsDataCache.getInstance().unregisterDataSetObserver(mDataChangeListener);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the user cancels the activity, the widget should not be added.
        setResult(RESULT_CANCELED);

        // The terms check runs first. Either failing check opens AccountSetup and finishes with
        // the cancelled result, so the widget is not added.
        if (Configuration.termsConditionsLaunchEnabled() && (!AppSettings.getInstance().getTermsConditionsAccepted())) {
            Toast.makeText(this, getResources().getText(R.string.widget_init_app), Toast.LENGTH_LONG).show();
            Intent restoreIntent = new Intent(this, AccountSetup.class);

            startActivity(restoreIntent);
            finish();
        }

        else if (AppSettings.getInstance().getUser().equals("")) {
            Toast.makeText(this, getResources().getText(R.string.widget_init_app), Toast.LENGTH_LONG).show();
            Intent restoreIntent = new Intent(this, AccountSetup.class);

            startActivity(restoreIntent);
            finish();
        } else {

            // Get Associated AppWidgetID (Originating request from app widget Manager)
            mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // If they gave us an intent without the widget id, just bail.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            } else {
                // See if the widget is already configured.
                WidgetDataCache dataCache = WidgetDataCache.getInstance();
                // A widget being reconfigured already has stored data; a newly placed one does
                // not.
                widgetConfigured = dataCache.isConfigured(mAppWidgetId);

                ListView catList = (ListView) findViewById(R.id.category_list);
                WidgetConfigureAdapter mAdapter = new WidgetConfigureAdapter(this);

                catList.setAdapter(mAdapter);
                catList.setOnItemClickListener(myOnClickListener);

                // refresh the list when the data changes
                ItemsDataCache.getInstance().registerDataSetObserver(mDataChangeListener);

                if (widgetConfigured == true) {
                    // Maps the stored category id to its row so the list opens on the current
                    // choice.
                    String catId = dataCache.getCategoryId(mAppWidgetId);
                    int selectedCategory = mAdapter.getItemPosition(catId);
                    catList.setSelection(selectedCategory);

                    // Since the widget was already configured, show
                    // the default result of RESULT_OK
                    setConfigureResult(RESULT_OK);
                }

                // With a single category there is nothing to choose, so it is applied at once and
                // the activity finishes inside onCreate.
                if (mAdapter.getCount() == 1) {
                    chooseCategory((mAdapter.getItem(0)));
                }
            }
        }
    }

    AdapterView.OnItemClickListener myOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView item = (ListView) findViewById(R.id.category_list);
            WidgetConfigureAdapter wa = (WidgetConfigureAdapter) item.getAdapter();
            // Reads the adapter from the list at click time, because the data-change listener may
            // have replaced it.
            Object gli = wa.getItem(position);
            chooseCategory(gli);
        }
    };

    public void chooseCategory(Object gli) {
        // Rows that are not GroupListItem, and items with an empty id, are ignored and leave the
        // activity open.
        if (gli instanceof GroupListItem) {
            GroupListItem gItem = (GroupListItem) gli;
            String catId = gItem.getId();
            if (catId.length() > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
                String className = NewsWidget.class.getName();
                if (appWidget != null) {
                    className = appWidget.provider.getClassName();
                }
                WidgetDataCache dataCache = WidgetDataCache.getInstance();
                WidgetDataCache.WidgetData data = dataCache.getWidgetData(mAppWidgetId);

                // Choosing a category restarts the widget at position 0 with count 0 and no server
                // update marked, even when reconfiguring.
                data.catId = catId;
                data.position = 0;
                data.count = 0;
                data.serverUpdating = false;
                data.isConfigured = true;
                data.className = className;

                // set these once and never change for the widget
                if (className.equals(NewsWidgetLarge.class.getName()))
                	data.isPlayMode = false;
                else                	
                	data.isPlayMode = true;
                dataCache.setWidgetData(mAppWidgetId, data);
                // RESULT_OK with the widget id tells the host to keep the widget.
                setConfigureResult(RESULT_OK);

                // queue an update for this widget
                UpdateService.requestUpdate(mAppWidgetId);

                // Make sure we are running
                startService(new Intent(getBaseContext(), UpdateService.class));

                // If the widget was already configured, move the task to the back.
                if (widgetConfigured == true) {
                    moveTaskToBack(true);
                }
                // Set before finish so that onStop does not purge the update queued above, which
                // was added before startService so the worker finds it.
                widgetConfigured = true;
                finish();
            }
        }
    }

    /**
     * Sends the widget id back with the given code; the host needs EXTRA_APPWIDGET_ID in the
     * result.
     */
    public void setConfigureResult(int configureResult) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(configureResult, resultValue);

    }
    
    // a back press moves the task to the back, unless it follows another within BACK_THRESHOLD
    private static final long BACK_THRESHOLD = 500;
    
    /**
     * With -1 the first press always counts as a fresh press.
     */
    private long mLastPress = -1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = SystemClock.uptimeMillis();
            // Example: a press at 10,000 ms moves the task back and finishes, and one at 10,300 ms
            // is within 500 ms and gets default handling. Finishing keeps the result already set:
            // CANCELED for a new widget, OK for one being reconfigured.
            if (now - mLastPress < BACK_THRESHOLD) {
                result = super.onKeyDown(keyCode, event);
            } else {
                mLastPress = now;
                moveTaskToBack(true);
                finish();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    class LocalDataChangedListener extends DataChangedListener {
        @Override
        public void onChanged() {
            // The rebuild is posted to mHandler rather than run in the notifier's call. The fresh
            // adapter rereads the category data.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Diagnostics.d(TAG, "DATA CHANGED NOTIFICATION!");
                    ListView vList = (ListView) findViewById(R.id.category_list);
                    vList.setAdapter(new WidgetConfigureAdapter(WidgetConfigureActivity.this));
                }
            });            
        }
    }

}
