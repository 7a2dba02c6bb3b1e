/*
 * Stand-in for the helper of the Naver App Store in-app purchase SDK (com.b.a.a.a.f in the obfuscated build the game
 * calls) and its listeners h (set-up), i (payment), d (purchase query), b_2 (consume). It answers them later on the
 * main thread (asynchronously, as the caller's "getPurchasesAsync"/"consumeAsync" logs say the SDK does), and UNPAID:
 * the store holds no purchase, a payment ends with PURCHASE_PROCESS_NOT_WORKED, a query finds nothing. Only a test's
 * own call, addTestPurchase, puts a paid, unconsumed purchase in the store (one store per application). A store
 * result handed to a(int,int,Intent) is checked against the public key the game holds; no one here can sign for it,
 * so it ends with SIGNATURE_VERIFICATION_ERROR.
 */
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class f {
    public interface h {
        void a();

        void a(g error);
    }

    public interface i {
        void a(g error);

        void a();

        void a(j purchase);
    }

    public interface d {
        void a(List<j> purchases);

        void a(g error);
    }

    public interface b_2 {
        void a(j purchase);

        void a(g error);
    }

    private static final Map<Context, List<j>> stores = new WeakHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context app;
    private final String publicKey;
    private int requestCode;
    private i payment;

    public f(Activity activity, String publicKey) {
        this.app = activity.getApplicationContext();
        this.publicKey = publicKey;
    }

    /** A test's own call: the store holds a paid, unconsumed purchase of productId. */
    public static void addTestPurchase(Context context, String productId, String price, String orderId) {
        held(context).add(new j(productId, price, orderId));
    }

    private static synchronized List<j> held(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), k -> new ArrayList<>());
    }

    public void a(h listener) {
        main.post(listener::a);
    }

    /** Would send the user to install or update the store; the stand-in's set-up never asks for it. */
    public void a(Activity activity) {
    }

    public void a(Activity activity, String productId, String payload, int requestCode, i listener) {
        this.requestCode = requestCode;
        this.payment = listener;
        for (j purchase : held(app)) {
            if (purchase.g().equals(productId)) {
                main.post(() -> listener.a(purchase));
                return;
            }
        }
        main.post(() -> listener.a(g.PURCHASE_PROCESS_NOT_WORKED));
    }

    public void a(d listener) {
        List<j> purchases = new ArrayList<>(held(app));
        main.post(() -> listener.a(purchases));
    }

    public void a(j purchase, b_2 listener) {
        boolean owned = held(app).remove(purchase);
        main.post(() -> {
            if (owned) {
                listener.a(purchase);
            } else {
                listener.a(g.PRODUCT_NOT_OWNED);
            }
        });
    }

    /** A store payment result: extras "purchase" (JSON productId, price, orderId) and "signature" (Base64). */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (payment == null || requestCode != this.requestCode) {
            return false;
        }
        i listener = payment;
        payment = null;
        String json = data.getStringExtra("purchase");
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.a();
        } else if (!verified(json, data.getStringExtra("signature"))) {
            listener.a(g.SIGNATURE_VERIFICATION_ERROR);
        } else {
            try {
                JSONObject o = new JSONObject(json);
                j purchase = new j(o.getString("productId"), o.getString("price"), o.getString("orderId"));
                held(app).add(purchase);
                listener.a(purchase);
            } catch (Exception e) {
                listener.a(g.PURCHASE_PROCESS_NOT_WORKED);
            }
        }
        return true;
    }

    private boolean verified(String json, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            s.update(json.getBytes("UTF-8"));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    public void b() {
        payment = null;
    }
}
