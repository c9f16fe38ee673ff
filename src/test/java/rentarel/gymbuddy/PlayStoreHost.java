package rentarel.gymbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start: the Play Store's billing service, which MainActivity binds, is
 * answered by the stand-in in stubs/ (unpaid). Only here, for tests of what a purchase unlocks,
 * can it list SKUs as owned.
 */
public final class PlayStoreHost {

    public static BillingServiceStandIn bindBilling(String... owned) {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn(app) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
                for (String sku : owned) {
                    result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
                    result.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"" + sku + "\"}");
                }
                return result;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }
}
