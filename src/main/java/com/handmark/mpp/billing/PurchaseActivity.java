/*
 * Starts an in-app purchase of the brand's product as soon as it opens, then waits for billing
 * callbacks to decide when to close. onCreate registers an observer with ResponseHandler, checks
 * that billing is supported, and requests the product id from BillingUtils. The observer restores
 * past transactions while the db_initialized flag is unset and updates the premium and ad settings
 * in AppSettings when a purchase state changes. It also finishes the activity after a state
 * change, a cancel or a failed request. Both warning dialogs close the activity when dismissed.
 */
package com.handmark.mpp.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Window;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;

/**
 * An activity that lets the user make an in-app purchase.
 */
public class PurchaseActivity extends Activity {
    public static final String TAG = "PurchaseActivity";

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private MyPurchaseObserver mPurchaseObserver;
    private Handler mHandler;
    private BillingService mBillingService;

    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase);
        
        mHandler = new Handler();
        mPurchaseObserver = new MyPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Check if billing is supported.
        ResponseHandler.register(mPurchaseObserver);
        // A false result shows the cannot-connect dialog, but the purchase request below is still
        // attempted.
        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
        
        try {
            String id = BillingUtils.getBrandId(this);
            // If the branding has no product id, nothing is requested and the activity stays open
            // with no request in progress.
            if (id != null ) {
                mBillingService.requestPurchase(id, null);
            } else {
                Log.e(TAG, "Could not determine purchase id.");
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onCreate never got as far as creating the service.
        if (mBillingService != null) {
          mBillingService.unbind();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);
                break;
            default:
                // Any other id yields no dialog.
                dialog = null;
        }
        return dialog;
    }
    
    private Dialog createDialog(int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog can't be cancelled, so the only way out is OK, which finishes the activity.
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        return builder.create();
    }
    
    private void prependLogEntry(CharSequence cs) {
        SpannableStringBuilder contents = new SpannableStringBuilder(cs);
        contents.append('\n');
    }

    private void logProductActivity(String product, String activity) {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }
    
    /**
     * If the database has not been initialized, we send a
     * RESTORE_TRANSACTIONS request to Android Market to get the list of purchased items
     * for this user.
     */
    private void restoreDatabase() {
        // The restore is skipped once BillingUtils.setInitialized has stored the db_initialized
        // flag.
        if (!BillingUtils.getInitialized(this)) {
            mBillingService.restoreTransactions();
        }
    }
    
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    private class MyPurchaseObserver extends PurchaseObserver {
        public MyPurchaseObserver(Handler handler) {
            super(PurchaseActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // If billing is supported, past transactions are restored when the flag is unset;
            // otherwise the not-supported dialog appears, and its OK button closes the activity.
            if (supported) {
                restoreDatabase();
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }

            // PURCHASED turns premium on and disables ads, CANCELED or REFUNDED turns premium off
            // and resets ads, and any other state leaves the settings alone; every state change
            // then finishes the activity.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                AppSettings.getInstance().setPremiumProduct(true);
                AppSettings.getInstance().disableAds();
                Log.d("PurchaseActivity", "App purchase completed.");
            }
            if (purchaseState == Consts.PurchaseState.CANCELED || purchaseState == Consts.PurchaseState.REFUNDED) {
                AppSettings.getInstance().setPremiumProduct(false);
                AppSettings.getInstance().resetAds();
                Log.d("PurchaseActivity", "App purchase was canceled or refunded.");
            }
            finish();
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // RESULT_OK only means the request was sent, so the activity stays open and waits for
            // the purchase state change; every other code closes it.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                logProductActivity(request.mProductId, "dismissed purchase dialog");
                finish();
            } else {
                Log.i(TAG, "purchase failed");
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
                finish();
            }
        }
        
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // After a successful restore the local database is checked again, and a recorded
            // purchase of the brand's product turns premium on and ads off. A failure is only
            // logged, and this callback never finishes the activity.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                if (BillingUtils.isPurchased(PurchaseActivity.this)) {
                  AppSettings.getInstance().setPremiumProduct(true);
                  AppSettings.getInstance().disableAds();
                  Log.d("PurchaseActivity", "App purchase restored.");
                }
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
}
