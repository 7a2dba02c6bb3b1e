package kr.co.dalraria.apps.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the item type and the purchase JSON, from which
 * the sku and the purchase token are read.
 */
public class BillingPurchase {
	String itemType;
	String json;
	String sku;
	String token;

	/**
	 * signature is the service's signature of json, or null when the purchase JSON came back from
	 * native; BillingHelper checks it before building a purchase.
	 */
	public BillingPurchase(String itemType, String json, String signature) throws JSONException {
		this.itemType = itemType;
		this.json = json;
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	/**
	 * feverNative.setInvenPurchase and setConsumePurchase strip "PurchaseInfo(type:inapp):", so
	 * native gets the plain JSON.
	 */
	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + json;
	}
}
