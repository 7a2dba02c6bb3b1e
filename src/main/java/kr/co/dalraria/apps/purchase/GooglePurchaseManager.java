/*
 * Connects BillingHelper to the game's native code. startSetup or launchPurchase builds the helper
 * and runs its asynchronous setup, after which either the inventory is queried or a purchase flow
 * is launched. The listener fields receive the results: the inventory and purchase listeners post
 * native calls, and the consume listeners log the sale price through AppEventsLogger. skuDetails
 * is state shared between them: the inventory listeners set it from the first owned SKU, and
 * consumeListener clears it after logging. init must run before any helper is built, because the
 * helper constructor, the Activity casts and the account lookup all read appContext.
 */
package kr.co.dalraria.apps.purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

import kr.co.dalraria.apps.billing.BillingHelper;
import kr.co.dalraria.apps.billing.BillingPurchase;
import kr.co.dalraria.apps.billing.BillingResult;
import kr.co.dalraria.apps.billing.BillingSkuDetails;
import kr.co.dalraria.apps.billing.Inventory;
import kr.co.dalraria.apps.everytown.everytown;
import kr.co.dalraria.apps.feverNative;

import org.json.JSONException;

/**
 * Singleton that connects Google billing to the game's native layer. Every call into feverNative
 * is posted through runOnGLThread, so native code runs on the game thread and never on the
 * billing callback thread.
 */
public class GooglePurchaseManager {

	/**
	 * Created on the first getInstance call and then reused; getInstance does no locking.
	 */
	private static GooglePurchaseManager instance = null;

	/**
	 * Passed to enableDebugLogging each time a helper is built, so init has to set it before
	 * startSetup or launchPurchase.
	 */
	private static boolean debugLogging = false;
	
	/**
	 * Handed to launchPurchaseFlow. onActivityResult forwards every result whatever its code, so
	 * matching the code is left to the helper.
	 */
	static final int PURCHASE_REQUEST_CODE = 10001;

	public static GooglePurchaseManager getInstance() {
		if (instance == null) {
			instance = new GooglePurchaseManager();
		}

		return instance;
	}

	/**
	 * Static, so the latest init value is shared by all uses. It must be an Activity when
	 * launchPurchase runs, or the cast there throws ClassCastException.
	 */
	private static Context appContext;
	private static final String TAG = "WemeManager";

	/**
	 * The body is empty, so every log call in this class produces no output, even where it builds
	 * strings from results.
	 */
	private static void log(String s) {
	}

	/**
	 * Results arriving before startSetup or launchPurchase, or after dispose, find helper null and
	 * are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (helper != null) {
			helper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void init(Context context, boolean debug) {
		appContext = context;
		debugLogging = debug;
	}
	
	// The helper object
	BillingHelper helper;

	/**
	 * Builds a new helper even if one already exists and replaces the field. After a successful
	 * setup, the inventory query feeds inventoryListener.
	 */
	public void startSetup(String base64key) {
		String base64EncodedPublicKey = base64key;

		// A key that still contains the placeholder text throws RuntimeException before any helper
		// is created.
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}

		// Create the helper, passing it our context and the public key to verify signatures with
		log("Creating IAB helper.");
		helper = new BillingHelper(appContext, base64EncodedPublicKey);

		helper.enableDebugLogging(debugLogging);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		log("Starting setup.");
		helper.startSetup(new BillingHelper.SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				log("Setup finished.");

				// On a setup failure, nothing reaches native, so the game gets no inventory
				// callback from this call.
				if (!result.isSuccess()) {
					log("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				log("Setup successful. Querying inventory.");
				try {
					// If this throws, the exception is printed and inventoryListener is never
					// called.
					helper.queryInventoryAsync(inventoryListener);
				} catch (BillingHelper.BillingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saved by launchPurchase so that purchaseListener can pass it to native on failure. Each
	 * launch overwrites it.
	 */
	private String developerPayload = null;

	/**
	 * The inventory listeners scan this array from the start and stop at the first owned SKU, so
	 * earlier entries take priority when several are owned.
	 */
	public static final String[] productSkus = {

				  //iap 상품 리스트  
			"r41007", "r41008","r41009", "r41010", "r41011",
			"r41202", "r41203","r41204",
			"r41101", "r41102","r41103", "r41104", "r41105",
			"r41300", 
			"r43002",
			"r44101", "r44102",
			
			"r42050", "r42051","r42052","r42053", "r42054", "r42055", "r45041",

			"r42351", "r42355",
			
			"r42827","r42927" ,"r42928" ,"r42929" ,
			
			"r43321",
			"r43322",
			"r43323",
			
			"r43421",
			"r43422",
			"r43423",
			
			"r43521",	
			"r43522",
			"r43523",
			"r43524",
			"r43525",
			"r43526",	   
			"r43527",
			"r43528",
			"r43529"
		
	};	
	

	/**
	 * Holds details of the SKU found by the last successful inventory scan. Both consume listeners
	 * read its price, and only consumeListener sets it back to null.
	 */
	BillingSkuDetails skuDetails = null;

	// Listener that's called when we finish querying the items and subscriptions we own
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			log("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				log("Failed to query inventory: " + result);
				return;
			}

			log("Query inventory was successful.");

			
			// Only one owned purchase is reported per query. For example, if r41008 and r42050 are
			// both owned, only r41008 goes to notifyInventoryPurchase, and the method returns
			// before the no-inventory call.
			for (int i = 0; i < productSkus.length; i++) {
				String string = productSkus[i];
				if (inventory.hasPurchase(string)) {
					BillingPurchase purchase = inventory.getPurchase(string);
					skuDetails = inventory.getSkuDetails(string);
					notifyInventoryPurchase(purchase.toString());
					return;
				}
			}
			// Reached only when none of the listed SKUs is owned.
			everytown.getGlView().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					feverNative.setnavtiveNotContainedInventory();
				}
			});
			
			log("Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Used after a successful purchase. It refreshes skuDetails for the later consume logging, but
	 * unlike inventoryListener it does not send the owned purchase to native.
	 */
	BillingHelper.QueryInventoryListener checkInventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			log("Query inventory finished.");
			
			if (result.isFailure()) {
				log("Failed to query inventory: feverNative.setnavtiveNotContainedInventory(); " + result);
				return;
			}
			log("Query inventory was successful.");
			
			for (int i = 0; i < productSkus.length; i++) {
				String string = productSkus[i];
				if (inventory.hasPurchase(string)) {
					BillingPurchase purchase = inventory.getPurchase(string);
					log("CheckInventory : "+ purchase.toString());		
					
					skuDetails = inventory.getSkuDetails(string);
					return;
				}
			}
			
			// When no listed SKU is owned, native is told that nothing is pending, just as in
			// inventoryListener.
			everytown.getGlView().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					feverNative.setnavtiveNotContainedInventory();
				}
			});
			log("Initial inventory query finished; enabling main UI.");
		}
	};
	
	
	/**
	 * If no helper exists yet, setup runs first and the purchase is launched from its callback;
	 * otherwise the flow starts at once on the existing helper. base64key is only used in the
	 * first case.
	 */
	public void launchPurchase(String sku, String base64key, String devpayload) {
		developerPayload = devpayload;
		log("purchaseGP");
		
		if (helper == null) {

			// Create the helper, passing it our context and the public key to verify signatures with
			helper = new BillingHelper(appContext, base64key);

			helper.enableDebugLogging(debugLogging);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			log("Starting setup.");
			helper.startSetup(new BillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					log("Setup finished.");

					if (!result.isSuccess()) {
						log("Problem setting up in-app billing: " + result);
						return;
					}

					// IAB is fully set up. Now the purchase can be launched.
					log("Setup successful. Querying inventory.");
					try {
						// sku and devpayload are captured from this call, so the flow launched
						// after setup uses them even if developerPayload has been overwritten in
						// the meantime.
						helper.launchPurchaseFlow((Activity) appContext, sku, PURCHASE_REQUEST_CODE, purchaseListener, devpayload);
					} catch (BillingHelper.BillingException e) {
						e.printStackTrace();
					}	
				}
			});
		} else {
			log("launchPurchaseFlow 1");
			try {
				helper.launchPurchaseFlow((Activity) appContext, sku, PURCHASE_REQUEST_CODE, purchaseListener, devpayload);
			} catch (BillingHelper.BillingException e) {
				e.printStackTrace();
			}
			log("launchPurchaseFlow 2");
		}
	}

	// Callback for when a purchase is finished
	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
			
			log("Purchase finished: " + result + ", purchase: " + purchase);
			
			int response = result.getResponse();
			
			// Failures are mapped by response code: 7 calls RemainedInventory, -1005 and 1 call
			// setGiftEndPurchaseFail with the saved payload, and any other code sends nothing to
			// native.
			if (result.isFailure()) {
				
				if(response == 7){
					everytown.getGlView().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							feverNative.RemainedInventory();
						}
					});
				}else if((response == -1005) || 
							response == 1 ){
					everytown.getGlView().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							feverNative.setGiftEndPurchaseFail(developerPayload);
						}
					});
				}

				log("Error purchasing: " + result);
				return;
			}else{
				// On success, the inventory is queried again through checkInventoryListener so
				// that skuDetails can be refreshed for the consume step.
				try {
					helper.queryInventoryAsync(checkInventoryListener);
				} catch (BillingHelper.BillingException e) {
					e.printStackTrace();
				}		
			}

			log("Purchase successful.");
			
			// This is posted right after the inventory query is started, not after it finishes.
			// Native may therefore see the purchase before checkInventoryListener has set
			// skuDetails.
			everytown.getGlView().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					feverNative.setConsumePurchase(purchase.toString());
				}
			});
			
			
		}
	};
	
	/**
	 * inventory is already a String, so toString passes it through as is.
	 */
	public void notifyInventoryPurchase(final String inventory) {
		everytown.getGlView().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				feverNative.setInvenPurchase(inventory.toString());
			}
		});
	}
	
	/**
	 * Joins the names of all accounts of type com.google, each followed by a space. For example,
	 * accounts a and b give "a b ", and no accounts give an empty string.
	 */
	public String getGoogleAccounts() {

		String result = "";

		Account[] accounts = AccountManager.get(appContext).getAccountsByType("com.google");

		for (Account account : accounts) {
			log("getGooglePlayAccount : name=" + account.name + ", type=" + account.type);
			result = result + account.name + " ";
		}

		return result;
	}
	
	/**
	 * helper is set to null even if dispose throws, so the next startSetup or launchPurchase
	 * builds a fresh one.
	 */
	public void dispose() {
		
		if (helper != null) {
			try {
				helper.dispose();
			} catch (BillingHelper.BillingException e) {
				e.printStackTrace();
			}
		}
		helper = null;
	}
	
	/**
	 * Receives the result of consumeItem. On success it logs the price from skuDetails, and in
	 * every case it then tells native that nothing is pending.
	 */
	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(BillingPurchase purchase, BillingResult result) {

			log("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
			// successfully consumed, so the purchase is reported to the event logger
			log("Consumption successful. Provisioning.");
			
			if(skuDetails != null){
			AppEventsLogger logger = AppEventsLogger.newLogger(appContext);
		
			String price = skuDetails.getPrice();
			
			// The price is always parsed as a Korean-locale currency string, whatever the device
			// locale. A ParseException is printed and skips logPurchase, but skuDetails is still
			// cleared below.
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.KOREA);
			
			try {
			Number number = format.parse(price);
			 

			Locale locale = everytown.getActivity().getResources().getConfiguration().locale;
			
			log("Consumption successful. Provisioning."+ Currency.getInstance(locale).getCurrencyCode());
			
			// longValue drops any fraction from the amount. The currency code comes from the
			// current configuration locale, not from the price string, so a parsed 1,200 is logged
			// as 1200 in the device locale's currency.
			logger.logPurchase(BigDecimal.valueOf(number.longValue()),
					Currency.getInstance(Currency.getInstance(locale).getCurrencyCode()));
			
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			 // Cleared whether or not parsing worked, so a later consume without a fresh inventory
			 // scan logs nothing.
			 skuDetails = null;
			}
			
			

			} else {
			log("Error while consuming: " + result);
			}
			
			// Runs after both success and failure, so native always hears that the consume flow
			// has ended.
			everytown.getGlView().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					feverNative.setnavtiveNotContainedInventory();
				}
			});
			log("End consumption flow.");
		}
	};
	
	/**
	 * Used by consumeQuietly. It logs the price the same way as consumeListener, but it leaves
	 * skuDetails set and sends nothing to native.
	 */
	BillingHelper.ConsumeListener consumeLogListener = new BillingHelper.ConsumeListener() {
		@Override
		public void onConsumeFinished(BillingPurchase purchase, BillingResult result) {

			log("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
			// successfully consumed, so the purchase is reported to the event logger
			log("Consumption successful. Provisioning.");
			
			if(skuDetails != null){
			AppEventsLogger logger = AppEventsLogger.newLogger(appContext);
		
			String price = skuDetails.getPrice();

			log(" local defalult"+ Locale.getDefault());

			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.KOREA);
			
			try {
			
			Number number = format.parse(price);
			
			Locale locale = everytown.getActivity().getResources().getConfiguration().locale;
			
			
			log("Consumption successful. Provisioning."+ Currency.getInstance(locale).getCurrencyCode());
			
			logger.logPurchase(BigDecimal.valueOf(number.longValue()),
					Currency.getInstance(Currency.getInstance(locale).getCurrencyCode()));
			
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			}
			
			

			} else {
			log("Error while consuming: " + result);
			}
			log("End consumption flow.");
		}
	};

	/**
	 * Wraps the purchase string as an inapp BillingPurchase with null as its last argument. A
	 * JSONException or BillingException is printed, and consumeListener is not called.
	 */
	public void consumeItem(String purchase) {
		BillingPurchase billingPurchase;
		try {
			billingPurchase = new BillingPurchase("inapp", purchase, null);
			try {
				// helper is not null-checked here, so startSetup or launchPurchase must have run,
				// with no dispose since.
				helper.consumeAsync(billingPurchase, consumeListener);
			}catch (BillingHelper.BillingException e) {
				e.printStackTrace();
			}  
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the string the same way as consumeItem but sends the result to consumeLogListener, so
	 * native is not notified when it completes.
	 */
	public void consumeQuietly(String purchase) {
		BillingPurchase billingPurchase = null;
		try {
			billingPurchase = new BillingPurchase("inapp", purchase, null);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			helper.consumeAsync(billingPurchase, consumeLogListener);
		} catch (BillingHelper.BillingException e) {
			e.printStackTrace();
		}
	}
}
