package com.handmark.mpp.billing;

/**
 * Purchase states and request response codes of the store's billing service.
 */
public class Consts {
    public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

    public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_ITEM_UNAVAILABLE }
}
