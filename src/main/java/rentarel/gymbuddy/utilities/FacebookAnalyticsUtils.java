/*
 * Thin wrappers over a caller-supplied Facebook App Events logger: one forwards a purchase amount
 * and currency, the other logs a viewed-content event with type, id and currency as parameters.
 */
package rentarel.gymbuddy.utilities;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalyticsUtils {

    public static void madePurchase(AppEventsLogger fbLogger, BigDecimal bd, Currency currency) {
        fbLogger.logPurchase(bd, currency);
    }

    public static void logViewedContentEvent(AppEventsLogger logger, String contentType, String contentId, String currency) {
        Bundle eventParameters = new Bundle();
        eventParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        eventParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        eventParameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

        // The value to sum is 0.0, so the event carries no amount, and the currency travels only
        // as a parameter.
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, 0.0, eventParameters);
    }
}
