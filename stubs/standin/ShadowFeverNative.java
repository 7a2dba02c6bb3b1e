/*
 * Stand-in for the C++ engine's natives of kr.co.dalraria.apps.feverNative (a Robolectric shadow; robolectric.properties
 * names it). Each native call is printed as one line and kept in order by standin.Engine, e.g.
 * "native nativerequestComplete r1 {"a":1}". nativeEFSSetting answers an empty setting.
 */
package standin;

import kr.co.dalraria.apps.feverNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(feverNative.class)
public class ShadowFeverNative {
    /**
     * Unlike the real natives, which run the C++ engine's code, each method here only hands its
     * name and arguments to Engine.record, so a call changes no engine state.
     */
    private static void rec(String name, Object... args) {
        Engine.record("native", name, args);
    }

    @Implementation
    protected static void nativeChangeNetworkState(int state, String availableIPs) { rec("nativeChangeNetworkState", state, availableIPs); }
    @Implementation
    protected static void nativeSocketIOCallback(String type, int code) { rec("nativeSocketIOCallback", type, code); }
    @Implementation
    protected static void nativeKakaoLogoutResult(boolean result, int errorCode) { rec("nativeKakaoLogoutResult", result, errorCode); }
    @Implementation
    protected static void nativeKakaoUnRegisterResult(boolean result, int errorCode) { rec("nativeKakaoUnRegisterResult", result, errorCode); }
    @Implementation
    protected static void nativeKakaoLocalInfoResult(boolean result, int errorCode, int error_cd, String kakaoJson) { rec("nativeKakaoLocalInfoResult", result, errorCode, error_cd, kakaoJson); }
    @Implementation
    protected static void nativeKakaoCustomFriendsResult(boolean result, int errorCode, String kakaoJson, long timestamp) { rec("nativeKakaoCustomFriendsResult", result, errorCode, kakaoJson, timestamp); }
    @Implementation
    protected static void nativeKakaoFriendsResult(boolean result, int errorCode, String kakaoJson, String error_msg, String info) { rec("nativeKakaoFriendsResult", result, errorCode, kakaoJson, error_msg, info); }
    @Implementation
    protected static void nativeGCMRegisterd(String regId) { rec("nativeGCMRegisterd", regId); }
    @Implementation
    protected static void nativeFileUploadResult(boolean result) { rec("nativeFileUploadResult", result); }
    @Implementation
    protected static void nativeKakaoRegisterResult(boolean result, int errorCode) { rec("nativeKakaoRegisterResult", result, errorCode); }
    @Implementation
    protected static void nativeKakaoSendMessageResult(boolean result, int errorCode) { rec("nativeKakaoSendMessageResult", result, errorCode); }
    @Implementation
    protected static void nativeKakaoSendInviteMessageResult(boolean result, int errorCode) { rec("nativeKakaoSendInviteMessageResult", result, errorCode); }
    @Implementation
    protected static void nativesetCaptureImagePath(String path) { rec("nativesetCaptureImagePath", path); }
    @Implementation
    protected static void nativesetPausePulse() { rec("nativesetPausePulse"); }
    @Implementation
    protected static void nativesetAssetUNZIP(int type) { rec("nativesetAssetUNZIP", type); }
    @Implementation
    protected static void navtivesetConsumeFinished(String itemname, boolean complete) { rec("navtivesetConsumeFinished", itemname, complete); }
    @Implementation
    protected static void navtivesetConsumeBackEndFinished(String itemname, boolean complete) { rec("navtivesetConsumeBackEndFinished", itemname, complete); }
    @Implementation
    protected static void nativesetAccount(String account) { rec("nativesetAccount", account); }
    @Implementation
    protected static void navtiveInvenPurchase(String bundleInfo) { rec("navtiveInvenPurchase", bundleInfo); }
    @Implementation
    protected static void navtiveConsumePurchase(String orderId) { rec("navtiveConsumePurchase", orderId); }
    @Implementation
    protected static void navtiveNotContainedInventory() { rec("navtiveNotContainedInventory"); }
    @Implementation
    protected static void nativeRemainedInventory() { rec("nativeRemainedInventory"); }
    @Implementation
    protected static void nativesetCommon(String common) { rec("nativesetCommon", common); }
    @Implementation
    protected static String nativeEFSSetting(int index) { rec("nativeEFSSetting", index); return ""; }
    @Implementation
    protected static void nativerequestComplete(String url, String r) { rec("nativerequestComplete", url, r); }
    @Implementation
    protected static void nativeExitGame() { rec("nativeExitGame"); }
    @Implementation
    protected static void completeSplash() { rec("completeSplash"); }
    @Implementation
    protected static void nativenoticeDownloadComplete(int index) { rec("nativenoticeDownloadComplete", index); }
    @Implementation
    protected static void nativethumbnailDownloadComplete(int index) { rec("nativethumbnailDownloadComplete", index); }
    @Implementation
    protected static void nativeresDownloadProgress(int percent) { rec("nativeresDownloadProgress", percent); }
    @Implementation
    protected static void nativeresDownloadComplete() { rec("nativeresDownloadComplete"); }
    @Implementation
    protected static void nativeSuccessNaverDRM() { rec("nativeSuccessNaverDRM"); }
    @Implementation
    protected static void nativeOnNaverPurchase(String productName, String price, String orderId) { rec("nativeOnNaverPurchase", productName, price, orderId); }
    @Implementation
    protected static void nativeTest() { rec("nativeTest"); }
    @Implementation
    protected static void nativeAssert() { rec("nativeAssert"); }
    @Implementation
    protected static void nativeUnlockScreen() { rec("nativeUnlockScreen"); }
    @Implementation
    protected static void nativeRetryGetAgrement() { rec("nativeRetryGetAgrement"); }
    @Implementation
    protected static void nativeAgrementCancel() { rec("nativeAgrementCancel"); }
    @Implementation
    protected static void nativeAgrementButton(boolean isYes, int value) { rec("nativeAgrementButton", isYes, value); }
    @Implementation
    protected static void nativeInappGiftFailCheck() { rec("nativeInappGiftFailCheck"); }
    @Implementation
    protected static void nativeSetGiftEndPurchaseFail(String orderId) { rec("nativeSetGiftEndPurchaseFail", orderId); }
    @Implementation
    protected static void nativeSetCallbackResult(int type, int result) { rec("nativeSetCallbackResult", type, result); }
}
