/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's billing service and its purchase screen).
 * It answers UNPAID: nothing is owned, and every purchase screen ends cancelled by the user. Only a test's own call
 * (own, payNextPurchase) gives it an owned or a bought item. It signs each purchase it reports with its own RSA key;
 * publicKey() is that key's public half in base64, as an app's licence key would be.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Shadows;

public final class PlayBillingService {
    private static final Map<String, String> owned = new LinkedHashMap<>(); // sku -> purchase JSON
    private static boolean payNext = false;
    private static int orders = 0;
    private static KeyPair keys;

    private PlayBillingService() {
    }

    /** Billing works for in-app items. */
    public static int isBillingSupported() {
        return 0;
    }

    /** The owned items: their purchase JSON and signatures. */
    public static Bundle getPurchases() {
        ArrayList<String> data = new ArrayList<>(owned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : data) {
            signatures.add(sign(json));
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    /** Every item is listed at 1,100 won. */
    public static Bundle getSkuDetails(ArrayList<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        String price = NumberFormat.getCurrencyInstance(Locale.KOREA).format(1100);
        for (String sku : skus) {
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":" + JSONObject.quote(price) + "}");
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /**
     * An owned sku answers 7 (already owned). Otherwise the answer holds the purchase screen's intent; once act has
     * started it, the screen answers act: cancelled by the user, or, after a test's payNextPurchase, paid (the item is
     * then owned until consumed).
     */
    public static Bundle getBuyIntent(final Activity act, String sku, String payload) {
        Bundle b = new Bundle();
        if (owned.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", 7);
            return b;
        }
        final Intent screen = new Intent("standin.PURCHASE_SCREEN").putExtra("sku", sku);
        Intent data = null;
        if (payNext) {
            payNext = false;
            String json = buy(sku, payload);
            data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", sign(json));
        }
        final Intent answer = data;
        new Handler(Looper.getMainLooper()).post(() -> Shadows.shadowOf(act).receiveResult(screen,
                answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer));
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", screen);
        return b;
    }

    /** 0 when the token's item was owned (it no longer is), 8 (not owned) otherwise. */
    public static int consumePurchase(String token) {
        for (Map.Entry<String, String> e : owned.entrySet()) {
            if (e.getValue().contains("\"purchaseToken\":" + JSONObject.quote(token))) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static String buy(String sku, String payload) {
        orders++;
        String json = "{\"orderId\":\"GPA.standin-" + orders + "\",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseState\":0,\"developerPayload\":" + JSONObject.quote(payload == null ? "" : payload)
                + ",\"purchaseToken\":\"token-" + orders + "\"}";
        owned.put(sku, json);
        return json;
    }

    private static String sign(String json) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys().getPrivate());
            s.update(json.getBytes("UTF-8"));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        }
        return keys;
    }

    // --- for tests only ---

    /** A test's call: the item is owned. Returns its purchase JSON. */
    public static String own(String sku) {
        return buy(sku, "");
    }

    /** A test's call: the next purchase screen ends paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** A test's call: back to nothing owned, nothing paid. */
    public static void reset() {
        owned.clear();
        payNext = false;
    }

    /** The base64 public key that verifies this service's signatures. */
    public static String publicKey() throws Exception {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }
}
