/*
 * Runs Google Play billing jobs as the engine sends them, against PlayBillingService, whose public
 * key verifies the purchases it hands out. Each test resets the service, launches the app and
 * clears recorded calls; afterwards close takes the activity through its remaining lifecycle.
 * assertCalls settles and then compares the native and facebook lines recorded since the previous
 * check. The consume tests first run an inventory check and discard its calls before consuming.
 */
package kr.co.dalraria.apps.purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import kr.co.dalraria.apps.billing.PurchaseReceiver;
import kr.co.dalraria.apps.everytown.everytown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.PlayBillingService;
import standin.Start;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Google Play purchases, run as the engine runs them: feverCallback codes 11-14 and inapp_purchase (code 1). */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    /**
     * The service's public key, passed as the obj argument of every inventory and purchase job.
     */
    String key;

    @Before
    public void launch() throws Exception {
        PlayBillingService.reset();
        key = PlayBillingService.publicKey();
        Start.launch();
        Engine.clear();
    }

    @After
    public void close() {
        // Pauses, stops and destroys the launched activity, so each test ends with it torn down.
        Start.controller.pause().stop().destroy();
    }

    private void assertCalls(String... expected) {
        Start.settle();
        assertEquals(Arrays.asList(expected), Engine.calls);
        Engine.clear();
    }

    private static String owned() {
        // Assumes the service owns at least one item; get(0) throws on an empty list.
        return PlayBillingService.getPurchases().getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
    }

    @Test
    public void checkInventory() {
        feverCallback(HANDLER_CHECKINVENTORY, 0, key, null);
        // With nothing owned, native hears navtiveNotContainedInventory.
        assertCalls("native navtiveNotContainedInventory");
        // an owned item reaches native as its plain JSON, "PurchaseInfo(type:inapp):" stripped
        String json = PlayBillingService.own("r41008");
        feverCallback(HANDLER_CHECKINVENTORY, 0, key, null);
        assertCalls("native navtiveInvenPurchase " + json);
    }

    @Test
    public void purchase() {
        assertTrue(feverCallbackSSSS("inapp_purchase", "r41007", key, "pay1"));
        // Unpaid, the call still returns true, but native gets a failure line carrying the
        // payload.
        assertCalls("native nativeSetGiftEndPurchaseFail pay1");
        // Only the next purchase is paid, so the third one, for pay3, is not paid.
        PlayBillingService.payNextPurchase();
        feverCallbackSSSS("inapp_purchase", "r41007", key, "pay2");
        Start.settle();
        String json = owned();
        assertTrue(json.contains("\"productId\":\"r41007\"") && json.contains("\"developerPayload\":\"pay2\""));
        // A paid purchase stays owned and reaches native as its JSON, ready to consume.
        assertCalls("native navtiveConsumePurchase " + json);
        feverCallbackSSSS("inapp_purchase", "r41007", key, "pay3");
        // Buying a product that is still owned gives nativeRemainedInventory.
        assertCalls("native nativeRemainedInventory");
    }

    @Test
    public void consume() {
        String json = PlayBillingService.own("r41009");
        feverCallback(HANDLER_CHECKINVENTORY, 0, key, null);
        Start.settle();
        Engine.clear();
        feverCallback(HANDLER_PURCHASE, 0, json, null);
        assertCalls("facebook AppEventsLogger.logPurchase 1100 USD", "native navtiveNotContainedInventory");
        assertTrue(PlayBillingService.getPurchases().getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // the backend's consume logs the purchase and tells native nothing
        json = PlayBillingService.own("r41010");
        feverCallback(HANDLER_CHECKINVENTORY, 0, key, null);
        Start.settle();
        Engine.clear();
        feverCallback(HANDLER_BILLSUCCESS_BACKEND, 0, json, null);
        assertCalls("facebook AppEventsLogger.logPurchase 1100 USD");
        assertTrue(PlayBillingService.getPurchases().getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void consumeErrors() {
        feverCallback(HANDLER_CHECKINVENTORY, 0, key, null);
        Start.settle();
        Engine.clear();
        // not owned: the store refuses, nothing is logged, native still hears the end of the consume
        feverCallback(HANDLER_PURCHASE, 0, "{\"productId\":\"r41007\",\"purchaseToken\":\"none\"}", null);
        assertCalls("native navtiveNotContainedInventory");
        feverCallback(HANDLER_PURCHASE, 0, "not json", null);
        feverCallback(HANDLER_BILLSUCCESS_BACKEND, 0, "not json", null);
        // JSON that does not parse produces no call from either consume path.
        assertCalls();
    }

    @Test
    public void account() {
        AccountManager am = AccountManager.get(everytown.getAppContext());
        shadowOf(am).addAccount(new Account("player@gmail.com", "com.google"));
        shadowOf(am).addAccount(new Account("player", "com.kakao"));
        feverCallback(HANDLER_GETACCOUNT, 0, null, null);
        // Only the com.google account is passed on; the com.kakao one is skipped.
        assertCalls("native nativesetAccount player@gmail.com ");
    }

    @Test
    public void purchasesUpdatedRequeriesInventory() {
        everytown.getAppContext().sendBroadcast(new Intent(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
        // Before any inventory check, the broadcast produces nothing.
        assertCalls();
        feverCallback(HANDLER_CHECKINVENTORY, 0, key, null);
        Start.settle();
        Engine.clear();
        String json = PlayBillingService.own("r41011");
        everytown.getAppContext().sendBroadcast(new Intent(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
        // After a check, a purchases-updated broadcast queries again and reports the newly owned
        // item.
        assertCalls("native navtiveInvenPurchase " + json);
    }

    @Test
    public void signaturesCheckedAgainstTheKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        // A new RSA key that did not sign the service's purchases.
        String otherKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
        PlayBillingService.own("r41008");
        feverCallback(HANDLER_CHECKINVENTORY, 0, otherKey, null);
        // The owned item fails verification under this key and is treated as not owned.
        assertCalls("native navtiveNotContainedInventory");
        // a paid purchase that does not verify is not handed to native
        PlayBillingService.payNextPurchase();
        feverCallbackSSSS("inapp_purchase", "r41007", otherKey, "pay");
        // Even a paid purchase produces no native call when its signature fails.
        assertCalls();
    }

    @Test
    public void placeholderKeyThrows() {
        feverCallback(HANDLER_CHECKINVENTORY, 0, "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE", null);
        RuntimeException e = assertThrows(RuntimeException.class, Start::settle);
        // The placeholder key throws from the job while it settles, with a message naming the
        // public key.
        assertTrue(e.getMessage(), e.getMessage().contains("public key"));
    }
}
