package kr.co.dalraria.apps.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

import standin.PlayBillingService;

/**
 * The game's side of Google Play in-app billing. It asks the billing service whether billing works,
 * reads the owned items with their sku details, runs a purchase through the store's purchase screen
 * (its result comes back through handleActivityResult), and consumes purchases. Every purchase the
 * service reports must carry a signature that verifies against the app's base64 public key, or it
 * is not trusted. One asynchronous operation runs at a time; listeners are called on the main thread.
 */
public class BillingHelper {
	private static final String TAG = "BillingHelper";

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int HELPER_BAD_RESPONSE = -1002;
	static final int HELPER_VERIFICATION_FAILED = -1003;
	static final int HELPER_USER_CANCELLED = -1005;

	static final String ITEM_TYPE_INAPP = "inapp";

	// keys of the service's answers
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String BUY_INTENT = "BUY_INTENT";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String DETAILS_LIST = "DETAILS_LIST";

	/**
	 * Thrown when an operation starts while another asynchronous one is still in progress.
	 */
	public static class BillingException extends kr.co.dalraria.apps.billing.BillingException {
		private static final long serialVersionUID = 1L;

		public BillingException(String msg) {
			super(msg);
		}
	}

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
	}

	public interface ConsumeListener {
		void onConsumeFinished(BillingPurchase purchase, BillingResult result);
	}

	private final String base64PublicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging = false;

	// name of the asynchronous operation in progress, or null
	private String asyncOperation = null;

	// the purchase flow waiting for its activity result
	private int requestCode;
	private PurchaseListener purchaseListener = null;

	/**
	 * The store answers the activity a purchase flow is launched from, so context is not kept.
	 */
	public BillingHelper(Context context, String base64PublicKey) {
		this.base64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void log(String s) {
		if (debugLogging) {
			Log.d(TAG, s);
		}
	}

	public void startSetup(final SetupListener listener) {
		int response = PlayBillingService.isBillingSupported();
		final BillingResult result = new BillingResult(response,
				response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not available.");
		log("Setup: " + result);
		handler.post(() -> listener.onSetupFinished(result));
	}

	private void startAsync(String operation) throws BillingException {
		if (asyncOperation != null) {
			throw new BillingException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
		}
		asyncOperation = operation;
	}

	public void queryInventoryAsync(final QueryInventoryListener listener) throws BillingException {
		startAsync("queryInventory");
		handler.post(() -> {
			Inventory inventory = null;
			BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			try {
				inventory = queryInventory();
			} catch (BillingResultException e) {
				result = e.getResult();
			}
			asyncOperation = null;
			log("Query inventory: " + result);
			listener.onQueryInventoryFinished(result, inventory);
		});
	}

	/**
	 * The owned items whose signature verifies, with the sku details of each; the others are left out.
	 */
	Inventory queryInventory() throws BillingResultException {
		Inventory inventory = new Inventory();
		Bundle owned = PlayBillingService.getPurchases();
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new BillingResultException(response, "Error refreshing inventory (querying owned items).");
		}
		ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
		ArrayList<String> skus = new ArrayList<String>();
		try {
			for (int i = 0; i < data.size(); i++) {
				if (!verifyPurchase(data.get(i), signatures.get(i))) {
					log("Purchase signature verification failed, not added to the inventory: " + data.get(i));
					continue;
				}
				BillingPurchase purchase = new BillingPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
				inventory.addPurchase(purchase);
				skus.add(purchase.getSku());
			}
			if (!skus.isEmpty()) {
				Bundle details = PlayBillingService.getSkuDetails(skus);
				response = details.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new BillingResultException(response, "Error refreshing inventory (querying prices of items).");
				}
				for (String json : details.getStringArrayList(DETAILS_LIST)) {
					inventory.addSkuDetails(new BillingSkuDetails(json));
				}
			}
		} catch (JSONException e) {
			throw new BillingResultException(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inventory;
	}

	/**
	 * The store answers an owned sku at once (7); otherwise its purchase screen opens over act and
	 * its result comes back through handleActivityResult with this requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final PurchaseListener listener,
			String payload) throws BillingException {
		startAsync("launchPurchaseFlow");
		Bundle buy = PlayBillingService.getBuyIntent(act, sku, payload);
		final int response = buy.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			asyncOperation = null;
			log("Unable to buy item " + sku + ", response: " + response);
			handler.post(() -> listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null));
			return;
		}
		this.requestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult((Intent) buy.getParcelable(BUY_INTENT), requestCode);
	}

	/**
	 * Returns false when the result is not for the purchase flow in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		asyncOperation = null;

		BillingResult result;
		BillingPurchase purchase = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			result = new BillingResult(HELPER_USER_CANCELLED, "User cancelled.");
		} else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
			result = new BillingResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
		} else {
			String json = data.getStringExtra(INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
			if (!verifyPurchase(json, signature)) {
				result = new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new BillingPurchase(ITEM_TYPE_INAPP, json, signature);
					result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		log("Purchase finished: " + result);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final BillingPurchase purchase, final ConsumeListener listener) throws BillingException {
		startAsync("consume");
		handler.post(() -> {
			int response = PlayBillingService.consumePurchase(purchase.getToken());
			asyncOperation = null;
			BillingResult result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
			log("Consume: " + result);
			listener.onConsumeFinished(purchase, result);
		});
	}

	/**
	 * After dispose, a purchase result that still comes back is ignored.
	 */
	public void dispose() throws BillingException {
		if (asyncOperation != null) {
			throw new BillingException("Can't dispose because " + asyncOperation + " is in progress.");
		}
		purchaseListener = null;
	}

	/**
	 * SHA1withRSA over the purchase JSON, against the X.509 public key in base64PublicKey. A missing
	 * signature, a bad key or a bad signature does not verify.
	 */
	boolean verifyPurchase(String json, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(json.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("Signature check failed: " + e);
			return false;
		}
	}
}
