/*
 * Holds the fields of one store purchase behind read-only getters. The fields are package-private,
 * so only code in this billing package can set them. toString shows only the SKU and the order id.
 */
package com.talmetec.teleyare.logic.cafe.bazaar.util;

/**
 * One store purchase, as reported to the server by RegisterUserSdk. The billing stand-in never
 * makes one.
 */
public class Purchase {
    String mOrderId;
    String mPackageName;
    String mSku;
    int mPurchaseTime;
    String mToken;
    String mDeveloperPayload;
    String mMobile;

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getMobile() {
        return mMobile;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + mSku + ", order " + mOrderId + ")";
    }
}
