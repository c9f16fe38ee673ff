/*
 * Runs one in-app purchase through the Play billing service and records it. onCreate binds to the
 * service; when the binding connects, purchaseItem maps the WHICH_PURCHASE extra to a product id,
 * requests a buy intent and launches it. The store result returns to onActivityResult. On failure
 * it shows a toast and finishes. Otherwise it parses the purchase JSON, records the product
 * through the shared helper, consumes it when the helper says so, sends ecommerce analytics and an
 * app-events purchase, and shows the helper's message. mService and boughtYet are shared between
 * the connection callback and these methods.
 */
package rentarel.gymbuddy.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.FacebookAnalyticsUtils;
import rentarel.gymbuddy.utilities.InAppPurchasesUtils;

public class InAppBillingActivity extends Activity {

	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static final InAppPurchasesUtils inAppPurchasesUtils = new InAppPurchasesUtils();

	/**
		 * extra to say what type of purchase
		 */
		public static final String WHICH_PURCHASE = "purchase";

		/**
		 * user purchase
		 */
		public static final String PURCHASE_ONE_USER = "one";

		/**
		 * unlimited user purchase
		 */
		public static final String PURCHASE_UNLIMITED_USERS = "unlimited";

	/**
	 * Value for WHICH_PURCHASE that requests the unlimited sets product.
	 */
	public static final String PURCHASE_UNLIMITED_SETS = "unlimited_sets";

	/**
	 * Typed billing proxy; it is null until the service connects and again after a disconnect.
	 * purchaseItem and onActivityResult call it directly.
	 */
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// Wraps the raw binder in the typed billing interface.
			mService = IInAppBillingService.Stub.asInterface(service);
			
			// start the purchase only once
			if (!boughtYet) {
				// The flag is set before purchaseItem runs, so a later reconnect of the same
				// binding does not launch a second purchase flow.
				boughtYet = true;
				purchaseItem();
			}
		}
	};
	
	private Tracker mTracker;
	
	/**
	 * Becomes true on the first connection and is never reset.
	 */
	boolean boughtYet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The explicit package targets the Play Store billing service, because Android rejects
		// implicit service intents. BIND_AUTO_CREATE starts the service if it is not running.
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		this.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		// send the analytics data
		// Get tracker.
		Tracker t = ((GymBuddyApplication) getApplication()).getDefaultTracker();

		// Set screen name.
		t.setScreenName("InAppBillingActivity");

		// Send a screen view.
		final HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();		
		t.send(builder.build());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After a disconnect, mService is null, so the unbind is skipped.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	private void purchaseItem() {

		// get the type of purchase
		Intent intent = getIntent();
		String which = intent.getStringExtra(InAppBillingActivity.WHICH_PURCHASE);

		Bundle buyIntentBundle = null;
		// Each case asks billing API version 3 for an "inapp" product with a fixed payload string.
		// A RemoteException returns without launching anything.
		switch (which) {
		case PURCHASE_ONE_USER:
			try {
				buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
						"rentarel.gymbuddy.purchase_user", "inapp", "abc");
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			break;
		case PURCHASE_UNLIMITED_USERS:
			try {
				buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
						"rentarel.gymbuddy.purchase_unlimited", "inapp", "def");
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			break;
		case PURCHASE_UNLIMITED_SETS:
			try {
				buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
						"rentarel.gymbuddy.purchase_unlimited_sets", "inapp", "def");
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			break;
		}

		// The bundle's BUY_INTENT PendingIntent opens the store purchase screen.
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		try {
			// Request code 1. The three zero values are the fill-in mask, the flag values and the
			// extra flags. The outcome arrives in onActivityResult.
			startIntentSenderForResult(pendingIntent.getIntentSender(),
					1, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int req, int resp, Intent i) {
		// Any result other than RESULT_OK, including a user cancel, shows the failure toast and
		// closes the activity.
		if (resp != RESULT_OK) {
			Toast.makeText(InAppBillingActivity.this, getString(R.string.purchase_unsuccessful), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Starts empty so the finally toast has a value even when parsing fails before
		// madePurchase returns.
		String txt = "";
		String purchaseData = i.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			JSONObject jo = new JSONObject(purchaseData);
			String productId = jo.getString("productId");
			
			txt = inAppPurchasesUtils.madePurchase(productId);

			// Consuming clears ownership in the store, so that product can be bought again.
			if (inAppPurchasesUtils.shouldConsume(productId)) {
				mService.consumePurchase(3, getPackageName(),
						jo.getString("purchaseToken"));
			}
			
			// send the analytics details
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
	        .setTransactionId(jo.getString("orderId"))
	        .setTransactionAffiliation("In App Purchase " + productId);

			// Attaches the purchase action, with the order id as transaction id, to a screen view
			// hit.
			final HitBuilders.ScreenViewBuilder builder = 
					(HitBuilders.ScreenViewBuilder) new HitBuilders.ScreenViewBuilder()
			    .setProductAction(productAction);

			// Send the transaction data with the pageview.
			mTracker = ((GymBuddyApplication) getApplication()).getDefaultTracker();

			// Set screen name.
			mTracker.setScreenName("InAppBillingActivity");

			// Send a screen view with purchase data.
			mTracker.send(builder.build());
			
			// log the purchase with Facebook
			FacebookAnalyticsUtils.madePurchase(
					AppEventsLogger.newLogger(InAppBillingActivity.this),
					BigDecimal.valueOf(1.99),
					Currency.getInstance("USD"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and after JSON or remote errors; after an error it shows whatever
			// txt held, which is empty if madePurchase was not reached.
			Toast.makeText(InAppBillingActivity.this, txt, Toast.LENGTH_LONG).show();
		}
		// The activity closes after every result.
		finish();
	}
}
