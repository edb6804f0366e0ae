/*
 * The static methods take the billing service's answers, do any storage work on the calling
 * thread, then post the matching callback to the registered observer.
 */
package com.handmark.mpp.billing;

import android.content.Context;

/**
 * Passes the billing service's answers to the registered observer, and records purchase state
 * changes in the {@link PurchaseDatabase}. A successful restore marks the database initialized.
 */
public class ResponseHandler {
    /**
     * Holds one observer at a time; register replaces the previous one. While it is null,
     * callbacks are dropped, but database and initialized updates still happen.
     */
    private static PurchaseObserver sObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sObserver = observer;
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        // Read once into a local, so a concurrent register cannot swap the observer between the
        // null check and the posted callback.
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(new Runnable() {
            public void run() { o.onBillingSupported(supported); }
        });
    }

    static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(new Runnable() {
            public void run() { o.onRequestPurchaseResponse(request, code); }
        });
    }

    static void responseCodeReceived(Context context, final BillingService.RestoreTransactions request,
            final Consts.ResponseCode code) {
        // Marked before any observer is told, and even when none is registered.
        if (code == Consts.ResponseCode.RESULT_OK) BillingUtils.setInitialized(context);
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(new Runnable() {
            public void run() { o.onRestoreTransactionsResponse(request, code); }
        });
    }

    public static void purchaseResponse(Context context, final Consts.PurchaseState state, final String productId,
            String orderId, final long purchaseTime, final String developerPayload) {
        PurchaseDatabase db = new PurchaseDatabase(context);
        // The returned count is the number of PURCHASED orders for the product after this update.
        // For example, with two purchased orders of a product, a REFUNDED update for one of them
        // passes 1 to the observer.
        final int quantity = db.updatePurchase(orderId, productId, state, purchaseTime, developerPayload);
        db.close();
        final PurchaseObserver o = sObserver;
        if (o != null) o.post(new Runnable() {
            public void run() { o.onPurchaseStateChange(state, productId, quantity, purchaseTime, developerPayload); }
        });
    }
}
