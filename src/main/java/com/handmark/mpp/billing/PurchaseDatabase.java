package com.handmark.mpp.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchases reported by the billing service: one row per order with its latest state. A product
 * counts as purchased while one of its orders is PURCHASED.
 */
public class PurchaseDatabase {
    private final SQLiteOpenHelper mHelper;

    public PurchaseDatabase(Context context) {
        mHelper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE purchases (orderId TEXT PRIMARY KEY, productId TEXT, state TEXT, purchaseTime INTEGER, developerPayload TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores the order's new state and returns how many orders of the product are purchased. */
    public int updatePurchase(String orderId, String productId, Consts.PurchaseState state, long purchaseTime, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("productId", productId);
        values.put("state", state.name());
        values.put("purchaseTime", purchaseTime);
        values.put("developerPayload", developerPayload);
        mHelper.getWritableDatabase().replace("purchases", null, values);
        return quantity(productId);
    }

    public boolean isPurchased(String productId) {
        return quantity(productId) > 0;
    }

    private int quantity(String productId) {
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM purchases WHERE productId = ? AND state = ?",
                new String[] { productId, Consts.PurchaseState.PURCHASED.name() });
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    public void close() {
        mHelper.close();
    }
}
