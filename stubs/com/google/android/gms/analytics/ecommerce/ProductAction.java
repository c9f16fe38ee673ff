// Stand-in for Google Analytics' ProductAction (com.google.android.gms.analytics.ecommerce), which
// no served registry holds: the purchase details a screen view hit can carry.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("productAction", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        fields.put("transactionAffiliation", affiliation);
        return this;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
