// Stand-in for the Play Store's purchase screen, opened through the buy intent that
// BillingServiceStandIn hands out. No payment can be made here, so it closes at once and reports
// the purchase as cancelled.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingPurchaseStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", BillingServiceStandIn.RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
