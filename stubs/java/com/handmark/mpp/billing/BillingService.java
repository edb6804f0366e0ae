// Stand-in for the store's in-app billing service: billing supported, nothing bought, a purchase request is answered "item unavailable".
package com.handmark.mpp.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
    public static class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    public boolean checkBillingSupported() {
        // Says billing is supported at once; no store app is asked.
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        // Every purchase is refused as item unavailable; no store purchase starts.
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE);
        return true;
    }

    public boolean restoreTransactions() {
        ResponseHandler.responseCodeReceived(this, new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    public void unbind() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
