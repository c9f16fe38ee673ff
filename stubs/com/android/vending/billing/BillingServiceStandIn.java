// Stand-in for the Play Store's in-app billing service, the binder behind the AIDL interface
// com.android.vending.billing.IInAppBillingService (served in com.anjlab.android.iab.v3:library).
// Nothing can be paid for here, so every answer is unpaid: no SKU is owned, and the buy intent
// opens BillingPurchaseStandInActivity, which comes back cancelled. Only tests mark a SKU as
// owned, through setPurchased.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned SKUs and their purchase tokens. */
    private final Map<String, String> purchases = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * For tests only: marks the SKU as bought by this app.
     */
    public synchronized void setPurchased(String sku) {
        purchases.put(sku, "token." + sku);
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
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        return ownedItems(packageName, type);
    }

    @Override
    public synchronized Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
                                                  String continuationToken, Bundle extraParams) {
        return ownedItems(packageName, type);
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> purchase : purchases.entrySet()) {
            if (purchase.getValue().equals(purchaseToken)) {
                purchases.remove(purchase.getKey());
                return RESULT_OK;
            }
        }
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

    /** The owned in-app SKUs with their purchase data; subscriptions are never owned. */
    private Bundle ownedItems(String packageName, String type) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String> purchase : purchases.entrySet()) {
                JSONObject json = new JSONObject();
                try {
                    json.put("orderId", "order." + purchase.getKey());
                    json.put("packageName", packageName);
                    json.put("productId", purchase.getKey());
                    json.put("purchaseState", 0);
                    json.put("purchaseToken", purchase.getValue());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                items.add(purchase.getKey());
                data.add(json.toString());
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
