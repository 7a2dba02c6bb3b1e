/*
 * Runs Naver IAP jobs through feverCallback against the f stub, whose store holds only the
 * purchases a test adds. Each test nulls NaverPurchaseManager's static instance, so a new manager
 * is built. engine dispatches a job and settles it, so that the stub's posted replies arrive.
 * alert reads the message of the latest alert dialog.
 */
package kr.co.dalraria.apps.purchase;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.b.a.a.a.f;

import java.lang.reflect.Field;
import java.util.List;

import kr.co.dalraria.apps.everytown.everytown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Engine;
import standin.Start;

/** Naver IAP jobs, run as the engine runs them: feverCallback to everytown's callback handler. */
@RunWith(RobolectricTestRunner.class)
public class NaverPurchaseTest {
    /**
     * The native line for a paid gem100 purchase, less its order number.
     */
    private static final String PAID = "native nativeOnNaverPurchase gem100 1100 order-";

    @Before
    public void launch() throws Exception {
        Field instance = NaverPurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without this, a manager from an earlier test would keep its state.
        instance.set(null, null);
        Start.launch();
        Engine.clear();
    }

    private static void engine(int what, String obj, String s) {
        feverCallback(what, 0, obj, s);
        Start.settle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void requestPayment_unpaidShowsTheFailure_aTestPurchaseReachesNative() {
        engine(HANDLER_NAVER_REQUESTPAYMENT, "gem100", "payload");
        // Unpaid, the stub fails the payment; the user sees the failure dialog and native hears
        // nothing.
        assertEquals("구매에 실패하였습니다. 개발사에 문의해주시기 바랍니다.", alert());
        assertEquals(List.of(), Engine.calls);

        f.addTestPurchase(everytown.getAppContext(), "gem100", "1100", "order-1");
        engine(HANDLER_NAVER_REQUESTPAYMENT, "gem100", "payload");
        // Once the store holds a purchase, the same request reaches native with order-1.
        assertEquals(List.of(PAID + "1"), Engine.calls);
    }

    @Test
    public void pendingPayments_eachConsumeBringsTheNext_untilNoneIsLeft() {
        engine(HANDLER_NAVER_CHECKPENDING, null, null);
        // With nothing pending, the check reports nothing.
        assertEquals(List.of(), Engine.calls);

        f.addTestPurchase(everytown.getAppContext(), "gem100", "1100", "order-1");
        f.addTestPurchase(everytown.getAppContext(), "gem100", "1100", "order-2");
        engine(HANDLER_NAVER_CHECKPENDING, null, null);
        engine(HANDLER_NAVER_CONSUMEPayment, null, null);
        engine(HANDLER_NAVER_CONSUMEPayment, null, null);
        engine(HANDLER_NAVER_CHECKPENDING, null, null);
        // After the first check and two consumes, the store is empty and the last check adds
        // nothing, so exactly the two purchases reached native.
        assertEquals(List.of(PAID + "1", PAID + "2"), Engine.calls);
    }

    @Test
    public void aForgedStoreResultFailsTheSignatureCheck() {
        engine(HANDLER_NAVER_REQUESTPAYMENT, "gem100", "payload");
        Intent forged = new Intent().putExtra("signature", "AAAA")
                .putExtra("purchase", "{\"productId\":\"gem100\",\"price\":\"1100\",\"orderId\":\"order-9\"}");
        // Delivers a store result with a forged signature under the manager's request code.
        shadowOf(Start.controller.get()).callOnActivityResult(NaverPurchaseManager.REQUEST_CODE, Activity.RESULT_OK, forged);
        Start.settle();
        // Verification fails, so the verification-failure dialog is shown and nothing reaches
        // native.
        assertEquals("구매 검증에 실패하였습니다. 개발사에 문의해주시기 바랍니다.", alert());
        assertEquals(List.of(), Engine.calls);
    }
}
