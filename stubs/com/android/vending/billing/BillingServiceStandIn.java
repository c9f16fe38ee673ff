// Stand-in for the Play Store's in-app billing service, the binder behind the AIDL interface
// com.android.vending.billing.IInAppBillingService (served in com.anjlab.android.iab.v3:library).
// Nothing can be paid for here, so every answer is unpaid: no SKU is owned, and the buy intent
// opens BillingPurchaseStandInActivity, which comes back cancelled.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;

    public BillingServiceStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type,
                                             Bundle extraParams) {
        return RESULT_OK;
    }

    /** No SKU has details to show: the list is empty. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        return buyIntent();
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                            String newSku, String type, String developerPayload) {
        return buyIntent();
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return buyIntent();
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        return ownedItems();
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
                                                  String continuationToken, Bundle extraParams) {
        return ownedItems();
    }

    /** Nothing is owned, so there is nothing to consume. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** The purchase screen, which can only come back cancelled. */
    private Bundle buyIntent() {
        Intent screen = new Intent(context, BillingPurchaseStandInActivity.class);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The owned SKUs: none. */
    private Bundle ownedItems() {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }
}
