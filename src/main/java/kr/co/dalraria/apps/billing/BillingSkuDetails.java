package kr.co.dalraria.apps.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's store listing as the billing service reports it. The price is the formatted price
 * string, e.g. "₩1,100".
 */
public class BillingSkuDetails {
	String sku;
	String price;

	public BillingSkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		price = o.optString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
