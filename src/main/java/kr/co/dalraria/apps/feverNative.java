/*
 * Connects the game's native code with the Android side in both directions. The static entry
 * points take an action name, which `CallbackAction.fromName` turns into an enum constant. Each
 * entry point then switches on it: it calls `everytown`, `DeviceUtils`, `KakaoManager` or the
 * Adbrix library directly, starts a download or post task, or packs its arguments into a `Message`
 * for `everytown`'s main handler or for `callbackHandler`. Results flowing back are passed on
 * through thin wrappers around `native` methods. `callbackHandler` is static state set only by the
 * constructor, so an instance must exist before `feverCallback` or `inapp_purchase` is used.
 * Action names the enum lacks fall to each switch's default, which returns false, -1 or an empty
 * string.
 */
package kr.co.dalraria.apps;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

import kr.co.dalraria.apps.common.DeviceUtils;
import kr.co.dalraria.apps.common.InstallationId;
import kr.co.dalraria.apps.download.AssetDownloadTask;
import kr.co.dalraria.apps.download.ResourceDownloadTask;
import kr.co.dalraria.apps.download.ThumbnailDownloadTask;
import kr.co.dalraria.apps.everytown.everytown;
import kr.co.dalraria.apps.kakao.KakaoManager;
import kr.co.dalraria.apps.web.PostTask;

public class feverNative {
    /**
     * These codes become `Message.what` in `feverCallback` and go to `callbackHandler`; the switch
     * there lists every constant except `HANDLER_BILL`, so a call with 1 takes the default path
     * and arrives with `arg1` and `arg2` both 6.
     */
    public static final int HANDLER_BILL = 1;
    public static final int HANDLER_CAMERA = 2;
    public static final int HANDLER_GALLERY = 3;
    public static final int HANDLER_SENDIMAGE = 4;
    public static final int HANDLER_PURCHASE = 11;
    public static final int HANDLER_CHECKINVENTORY = 12;
    public static final int HANDLER_GETACCOUNT = 13;
    public static final int HANDLER_BILLSUCCESS_BACKEND=14;
    public static final int HANDLER_NAVER_REQUESTPAYMENT=21;
    public static final int HANDLER_NAVER_CONSUMEPayment=22;
    public static final int HANDLER_NAVER_CHECKPENDING=23;
    public static final int HANDLER_NAVER_CHECKDRM=24;
    public static final int HANDLER_CPICALL=89;
    public static final int HANDLER_KAKAOSTORY_POST = 100;
    /**
     * Static, so it is shared by every instance; each constructor call replaces it, and the
     * handler passed last receives all later `feverCallback` and `inapp_purchase` messages. Until
     * the first construction it is null.
     */
    static Handler callbackHandler;

    public feverNative(Handler handler){
        callbackHandler=handler;
    }
    public void setPausePulse(){
        nativesetPausePulse();
    }
    public void setInappGiftFailCheck()
    {
        nativeInappGiftFailCheck();
    }
    public void setAccount(String account){
        nativesetAccount(account);
    }
    public void setCaptureImagePath(String path){
        nativesetCaptureImagePath(path);
    }
    public void setCommonString(String commonString){
        nativesetCommon(commonString);
    }
    public static String getefsSetting(){
        // The index is fixed at 0, so callers of this getter can never reach any other
        // `nativeEFSSetting` index.
        return nativeEFSSetting(0);    }
    public void setUnZipStatus(int state){
        nativesetAssetUNZIP(state);
    }


    public void feverRequestComplete(String url,String r){
        nativerequestComplete(url,r);
    }


    public static void SetCallbackResult(int type,int result){
        nativeSetCallbackResult(type,result);
    }

    public static PackageManager getMyPackageManager(){
        return DeviceUtils.getPackageManager(everytown.getAppContext());
    }

    public static String getMyPackageName(){
        return DeviceUtils.getSavedPackageName(everytown.getAppContext());
    }


    public static void RemainedInventory(){
        nativeRemainedInventory();
    }

    public static void setInvenPurchase(String bundleInfo){
        // `replace` removes every occurrence of the literal prefix, not only a leading one; for
        // example "PurchaseInfo(type:inapp):{json}" reaches native code as "{json}", and a string
        // without the prefix passes through unchanged.
        navtiveInvenPurchase(bundleInfo.replace("PurchaseInfo(type:inapp):",""));
    }
    public static void setnavtiveNotContainedInventory(){
        navtiveNotContainedInventory();
    }

    public static void setConsumePurchase(String bundleInfo){
        // Strips the same prefix as `setInvenPurchase` before handing the rest to native code as
        // the consume argument.
        navtiveConsumePurchase(bundleInfo.replace("PurchaseInfo(type:inapp):",""));
    }
    public static void setConsumeFinished(String itemname,boolean complete){
        navtivesetConsumeFinished(itemname,complete);
    }
    public static void setConsumeBackEndFinished(String itemname,boolean complete){
        navtivesetConsumeBackEndFinished(itemname,complete);
    }

    public static void onExitGame(){
        nativeExitGame();
    }
    public static void onNaverPurchase(String productName,String price,String id){
        nativeOnNaverPurchase(productName, price, id);
    }
    public static void setGiftEndPurchaseFail(String orderId){
        nativeSetGiftEndPurchaseFail(orderId);
    }
    public static void onSuccessNaverDRM(){
        nativeSuccessNaverDRM();
    }
    public static void setSocketIOCallback(String type,int code){
        nativeSocketIOCallback(type,code);
    }

    public static void openIMEKeyboard( final String placeholder, final String current,int maxlength,int autocorrect){
        Message msg=new Message();
        // The keyboard request travels as message code 7: the placeholder and current text go
        // under the keys "placeholder" and "text", `maxlength` in `arg1` and `autocorrect` in
        // `arg2`, so the receiving handler must read those exact keys and fields.
        Bundle b= new Bundle();
        b.putString("placeholder",placeholder);
        b.putString("text", current);
        msg.setData(b);
        msg.what=7;
        msg.arg1=maxlength;
        msg.arg2=autocorrect;
        everytown.getMainHandler().sendMessage(msg);
    }

    public static void closeIMEKeyboard(){
        // Carries no data; only code 9 tells the main handler what to do. The `close_ime` action
        // in `feverCallbackString` instead calls `everytown.closeImeKeyboard` directly without
        // this message.
        Message msg=new Message();
        msg.what=9;
        everytown.getMainHandler().sendMessage(msg);
    }


    public static boolean feverRequestJNI(final String url, final String requestId,final String r) {
        // `post` only queues the work on the main looper, so this method returns before the
        // `PostTask` has even been created; the caller can be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Start the request task from the main thread
                new PostTask(everytown.getAppContext(), everytown.getNativeBridge(),url,requestId).execute(r);
            }
        });
        // Always true, so the return value says nothing about whether the request succeeded; it is
        // the same even if the posted task later fails.
        return true;
    }
    /**
     * Constant names must match the action strings exactly, including case and their existing
     * spellings such as `thumnail_download`, because `valueOf` does an exact lookup; renaming a
     * constant silently turns that action into `NO_JNI`.
     */
    private static enum CallbackAction {
        start_alarm,kakao_login,kakao_isAuthenticated,kakao_logout,kakao_unregister,kakao_localinfo,kakao_friendlist,album_show_dialog,album_close_dialog,gcm_connect,
        log_heapsize,kakao_remove_token,is_lockscreen,album_save,common_mkdir,open_browser_url,open_webview_url,open_serverfail,open_agreementview,open_naver_cafe,
        add_alarm,kakao_sendmessage,kakao_invitemessage,kakao_link_message,kakao_invite_link_message,common_get_sdcard_directory,common_get_external_picture_dir,common_get_external_download_dir,
        common_get_external_file_dir,common_get_external_cache_dir,kakao_gettoken,get_appversion_name,get_device,get_packagename,get_imei,get_macaddress,get_androidid,get_osversion,get_uuid,
        get_internet_connection,get_appversion_code,get_kakao_version,get_string_length,replace_id_string,
        sub_string,sub_from_string,facebook_login,facebook_post,album_show_dialog_post, resource_download,thumnail_download,notice_download, open_weme_platform,open_weme_platforminstall,checkCrackedApp,checkWebviewOpen,
        get_telecom,get_country,get_devkey,get_AID,get_Certificate,
        close_ime,share_instagram,install_app,inapp_purchase,plugin_set_user_id,plugin_first_time_experience,plugin_retention,plugin_buy_log,plugin_set_custom_cohort,plugin_show_cpi_notice,plugin_adbrix_promotion,
        adjust_user_id,adjust_buy_item,plugin_adx_buy_log,plugin_adx_achieve,
        kakao_splashview,every_userid,send_phone_number,open_option_view,socket_io_connect,socket_io_emit,socket_io_disconnect,socket_io_is_connected,NO_JNI;
        /**
         * Turns any name without a matching constant into `NO_JNI` instead of letting the error
         * reach the caller; `NO_JNI` has no case in any switch, so it always lands in the default
         * branch.
         */
        public static CallbackAction fromName(String name) {
            try {
                // `valueOf` throws `IllegalArgumentException` for an unknown name and
                // `NullPointerException` for null; the catch below covers both. For example,
                // "kakao_Login" yields `NO_JNI`.
                return CallbackAction.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return NO_JNI;
            }
        }
    }

    public static void feverCallback(int what,int arg1,String obj,String s)
    {
        // Takes a pooled `Message`; `sendMessage` hands it to the handler's queue, so it must not
        // be reused after sending.
        Message msg=Message.obtain();
        msg.what=what;
        // Each group fills the message differently, so the handler must read fields according to
        // `what`; with a code from the first group it receives a `String[]` in `obj`, with the
        // purchase group a plain `String`.
        switch (what) {
            case HANDLER_CAMERA:
            case HANDLER_GALLERY:
            case HANDLER_SENDIMAGE:
            case HANDLER_NAVER_REQUESTPAYMENT:
            case HANDLER_KAKAOSTORY_POST: {
                // Both strings travel together as a two-element array in the order {obj, s}, with
                // `arg2` forced to 0; e.g. `feverCallback(HANDLER_CAMERA, 3, "a", "b")` sends
                // what=2, arg1=3, arg2=0, obj={"a","b"}.
                String[] ss={obj,s};
                msg.arg1=arg1;
                msg.arg2=0;
                msg.obj=ss;
                callbackHandler.sendMessage(msg);
                break;
            }
            // Code 5 has no named constant; whatever `arg1` the caller gave is discarded and both
            // arguments are set to 5.
            case 5:
                msg.arg1=5;
                msg.arg2=5;
                callbackHandler.sendMessage(msg);
                break;
            // For purchase, inventory and backend-success codes only `obj` is forwarded, so the
            // string `s` is dropped here.
            case HANDLER_PURCHASE:
            case HANDLER_CHECKINVENTORY:
            case HANDLER_BILLSUCCESS_BACKEND:
                msg.arg1=arg1;
                msg.arg2=0;
                msg.obj=obj;
                callbackHandler.sendMessage(msg);
                break;
            // These codes are sent with only `what` set; `arg1`, `obj` and `s` are ignored, so any
            // data the receiver needs must come from elsewhere.
            case HANDLER_GETACCOUNT:
            case HANDLER_NAVER_CONSUMEPayment:
            case HANDLER_NAVER_CHECKPENDING:
            case HANDLER_NAVER_CHECKDRM:
            case HANDLER_CPICALL:
                callbackHandler.sendMessage(msg);
                break;
            default:
                // unknown types are passed on with arg1 and arg2 set to 6
                msg.arg1=6;
                msg.arg2=6;
                callbackHandler.sendMessage(msg);
                break;
        }
    }


    public static boolean feverCallbackString(String action)
    {
        boolean ret=false;
        // An unrecognized action becomes `NO_JNI` and reaches the default branch, so the method
        // returns the initial false.
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case start_alarm:
                everytown.startAlarm();
                ret = true;
                break;
            // Login is not started here but queued as message code 1 on the main handler, so true
            // only means the request was queued, not that login succeeded.
            case kakao_login: {
                Message msg = new Message();
                msg.what = 1;
                everytown.getMainHandler().sendMessage(msg);
                ret = true;
                break;
            }
            case kakao_isAuthenticated: {
                // Unlike most cases, the result here comes from the called method rather than
                // being set to true, so false can mean either "not logged in" or "unknown action".
                ret = KakaoManager.isLoggedIn(everytown.getAppContext());
                break;
            }
            case kakao_logout:
                everytown.logoutKakao();
                ret = true;
                break;
            case kakao_unregister:
                everytown.unregisterKakao();
                ret = true;
                break;
            case kakao_localinfo:
                everytown.requestKakaoProfile();
                ret = true;
                break;
            case album_show_dialog: {
                Message msg = new Message();
                msg.what = 3;
                everytown.getMainHandler().sendMessage(msg);
                ret = true;
                break;
            }
            case album_show_dialog_post: {
                Message msg = new Message();
                msg.what = 19;
                everytown.getMainHandler().sendMessage(msg);
                ret = true;
                break;
            }

            case album_close_dialog:{
                Message msg=new Message();
                msg.what=4;
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case gcm_connect:
                everytown.registerGcmToken();
                ret = true;
                break;
            case log_heapsize:
                DeviceUtils.logHeapUsage();
                ret = true;
                break;
            case kakao_remove_token:
                KakaoManager.clearTokens(everytown.getAppContext());
                ret = true;
                break;
            case is_lockscreen:
                // Returns the keyguard state as reported by `DeviceUtils`, not a success flag.
                ret = DeviceUtils.isKeyguardLocked(everytown.getAppContext());
                break;

            case checkCrackedApp:
                ret = everytown.checkCrackedApp();
                break;
            case checkWebviewOpen:
                ret = everytown.isDialogShowing();
                break;
           // Disconnects directly, while connecting and emitting are instead queued as messages 31
           // and 32 in `feverCallbackSS` and `feverCallbackSSS`.
           case socket_io_disconnect:
                Log.d("SOCKET_IO", "SOCKET_IO_DISCONNECT");
                everytown.disconnectSocket();
                ret = true;
                break;
            case socket_io_is_connected:
                ret = everytown.isSocketConnected();
                break;

            // The keyboard is closed before the game view takes the focus back.
            case close_ime:{
                everytown.closeImeKeyboard();
                everytown.focusGlView();
                ret=true;
                break;
            }
            case share_instagram:
                everytown.shareSavedImage();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Handles only `kakao_friendlist`, passing the long straight through; every other name returns
     * false with no effect.
     */
    public static boolean feverCallbackStringL(String action,long id)
    {
        boolean ret=false;
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case kakao_friendlist:
                everytown.requestKakaoFriendList(id);
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Most cases copy `s` and `s2` with `new String(...)`, which throws `NullPointerException` on
     * null, so those actions need both strings non-null; `socket_io_emit` stores them as given,
     * and the Adbrix cases accept a null `s2`.
     */
    public static boolean feverCallbackSSS(String action,String s,String s2)
    {
        boolean ret=false;
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            // The download task gets both strings as its execute arguments in the order (s, s2),
            // and true is returned as soon as it is started, before any download finishes.
            case resource_download: {
                new ResourceDownloadTask(everytown.getAppContext(), everytown.getNativeBridge()).execute(s, s2);
                ret = true;
                break;
            }
            case open_naver_cafe:{
                Message msg=new Message();
                msg.what=22;
                Bundle b=new Bundle();
                // The Naver cafe, Facebook post, weme platform, weme install and adjust cases all
                // pack s and s2 under "msg1" and "msg2" and differ only in the code (22, 16, 20,
                // 21, 26), which is all the main handler has to tell them apart.
                String _s=new String(s);
                String _s2=new String(s2);
                b.putString("msg1",_s);
                b.putString("msg2",_s2);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);

                ret=true;
                break;
            }
            case facebook_post: {
                Message msg = new Message();
                msg.what = 16;
                Bundle b = new Bundle();
                String _s = new String(s);
                String _s2 = new String(s2);
                b.putString("msg1", _s);
                b.putString("msg2", _s2);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret = true;
                break;
            }
            case plugin_first_time_experience:{
                // A null `s2` selects the single-argument overload, so callers can log an event
                // without a second value.
                if(s2 != null){
                    IgawAdbrix.firstTimeExperience(s,s2);
                }else{
                    IgawAdbrix.firstTimeExperience(s);
                }
                ret = true;
                break;
            }
            case plugin_retention:{
                if(s2 != null){
                    IgawAdbrix.retention(s,s2);
                }else{
                    IgawAdbrix.retention(s);
                }
                ret = true;
                break;
            }
            case plugin_set_custom_cohort:{
                // The starting value is always overwritten by the branch below, which maps "1" to
                // `COHORT_1`, "2" to `COHORT_2` and anything else to `COHORT_3`; for example, "7"
                // or "" both become `COHORT_3`.
                ADBrixInterface.CohortVariable coVariable = ADBrixInterface.CohortVariable.COHORT_1;
                // `s` must be non-null here because `equals` is called on it.
                if(s.equals("1") == true){
                    coVariable = ADBrixInterface.CohortVariable.COHORT_1;
                }else if(s.equals("2") == true){
                    coVariable = ADBrixInterface.CohortVariable.COHORT_2;
                }else{
                    coVariable = ADBrixInterface.CohortVariable.COHORT_3;
                }

                IgawAdbrix.setCustomCohort(coVariable,s2);
                ret = true;
                break;
            }
            case open_weme_platform: {
                Message msg = new Message();
                msg.what = 20;
                Bundle b = new Bundle();
                String _s = new String(s);
                String _s2 = new String(s2);
                b.putString("msg1", _s);
                b.putString("msg2", _s2);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret = true;
                break;
            }
            case open_weme_platforminstall: {
                Message msg = new Message();
                msg.what = 21;
                Bundle b = new Bundle();
                String _s = new String(s);
                String _s2 = new String(s2);
                b.putString("msg1", _s);
                b.putString("msg2", _s2);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret = true;
                break;
            }
            case kakao_sendmessage: {
                everytown.sendKakaoMessage(s, s2);
                ret = true;
                break;
            }
            case kakao_invitemessage: {
                everytown.sendKakaoInvite(s, s2);
                ret = true;
                break;
            }
            case adjust_buy_item:{
                Message msg = new Message();
                msg.what = 26;
                Bundle b = new Bundle();
                String _s = new String(s);
                String _s2 = new String(s2);
                b.putString("msg1", _s);
                b.putString("msg2", _s2);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            // Unlike the other bundle cases, the strings are stored without copying, so null
            // values reach the handler as null instead of throwing here.
            case socket_io_emit:{
                Log.d("SOCKET_IO", "SOCKET_IO_EMIT");
                Message msg=new Message();
                msg.what=32;
                Bundle b= new Bundle();
                b.putString("msg1", s);
                b.putString("msg2", s2);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            default:
                break;
        }
        return ret;
    }
    /**
     * The long argument means something different per action: a task index for the two downloads,
     * a price for plugin_buy_log and the first addAlarm argument for add_alarm.
     */
    public static boolean feverCallbackSSSL(String action,String s,String s2,long i)
    {
        // Any action other than the four listed cases returns false and ignores `i`.
        boolean ret=false;
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case thumnail_download: {
                // The thumbnail and notice tasks get `i` in their constructor and (s, s2) as
                // execute arguments; the matching completion callbacks
                // `feverthumbnailDownloadComplete` and `fevernoticeDownloadComplete` take an int
                // index.
                new ThumbnailDownloadTask(everytown.getAppContext(), everytown.getNativeBridge(),i).execute(s, s2);
                ret = true;
                break;
            }
            case notice_download: {
                new AssetDownloadTask(everytown.getAppContext(), everytown.getNativeBridge(),i).execute(s, s2);
                ret = true;
                break;
            }
            case plugin_buy_log:{
                // The order number is the current time in milliseconds as decimal text; for
                // example, if `current` is 123456, the order number is "123456". Two calls in the
                // same millisecond therefore produce the same number.
                long current=System.currentTimeMillis();
                String ordernumber=String.valueOf(current);
                Log.d("everytown","Consumption successful. Provisioning."+s+" "+s2+"price"+i+" time "+current);
                // The price in `i` is widened to double, so 3300 becomes 3300.0. It is passed
                // along with the fixed values 0.0 and 1, the KRW currency, the category "cat1" and
                // a null final argument.
                IgawAdbrix.purchase(everytown.getAppContext(),
                        ordernumber,
                        IgawCommerceProductModel.create(s,s2,(double)i,0.0,1, IgawCommerce.Currency.KR_KRW, IgawCommerceProductCategoryModel.create("cat1"),null),
                        IgawCommerce.IgawPaymentMethod.MobilePayment);

                ret=true;
                break;
            }
            // Note the argument order: the long comes first in `addAlarm`, ahead of the two
            // strings.
            case add_alarm:
                everytown.addAlarm(i,s, s2);
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }
    public static boolean feverCallbackSSSS(String action,String s,String s2,String s3)
    {
        // Starts true and is set to false only in the default branch, so the two handled actions
        // report true even though they only queue a message.
        boolean ret=true;
        CallbackAction actionCode = CallbackAction.fromName(action);
        Message msg=null;
        Bundle b=null;
        switch (actionCode) {
            // Both cases copy all three strings with `new String(...)`, so `s`, `s2` and `s3` must
            // be non-null. The bundle keys are "msg1" to "msg3".
            case inapp_purchase:
            {
                Log.d("WemeManager","inapp_purchase");
                msg=new Message();
                msg.what=1;
                b =new Bundle();
                String _s=new String(s);
                String _s2=new String(s2);
                String _s3=new String(s3);
                b.putString("msg1",_s);
                b.putString("msg2",_s2);
                b.putString("msg3",_s3);
                break;
            }
            case open_agreementview:{
                msg=new Message();
                msg.what=13;
                b =new Bundle();
                String _s=new String(s);
                String _s2=new String(s2);
                String _s3=new String(s3);
                b.putString("msg1",_s);
                b.putString("msg2",_s2);
                b.putString("msg3",_s3);
                break;
            }
            default: {
                ret = false;
                break;
            }
        }

        // `msg` and `b` are non-null only after one of the two handled cases, so an unknown action
        // sends nothing.
        if(msg!=null&&b!=null) {
            msg.setData(b);
            // The purchase request goes to the handler passed to the constructor with code 1,
            // while the agreement view goes to the main handler with code 13; both use the same
            // bundle layout.
            if(actionCode == CallbackAction.inapp_purchase) {
                callbackHandler.sendMessage(msg);
            }
            else
            {
                everytown.getMainHandler().sendMessage(msg);
            }
        }
        return ret;
    }
    public static boolean feverCallbackSSSSS(String action,String s,String s2,String s3,String s4)
    {
        boolean ret=true;
        CallbackAction actionCode = CallbackAction.fromName(action);

        // The message is created before the switch even for actions that never send it; only
        // `get_packagename` on its fall-through path and the phone number and option view cases
        // fill and send it.
        Message msg=new Message();
        Bundle b=null;

        switch (actionCode) {
            case kakao_link_message:{
                everytown.sendKakaoLinkMessage(s, s2, s3, s4);
                break;
            }
            case kakao_invite_link_message:{
                everytown.sendKakaoExtendedMessage(s,s2,s3,s4);
                break;
            }
            // `ret` stays true on both paths. When the saved package name equals any of the four
            // arguments, nothing is sent; otherwise execution falls into the next case and sends
            // message 27 with the four strings. For example, if the name equals `s3`, nothing is
            // sent.
            case get_packagename:{
                String myPkgName=getMyPackageName();
                // `getMyPackageName()` must not return null here, since `equals` is called on its
                // result; the argument strings themselves may be null at this check.
                if(myPkgName.equals(s)||myPkgName.equals(s2)||myPkgName.equals(s3)||myPkgName.equals(s4)) {
                    break;
                }
                // no match: continue as send_phone_number
            }
            // All four strings are copied, so each must be non-null; they go to the main handler
            // as "msg1" to "msg4" under code 27. The option view case below uses the same layout
            // with code 28.
            case send_phone_number:{ //phone number
                msg.what=27;
                b =new Bundle();
                String _s=new String(s);
                String _s2=new String(s2);
                String _s3=new String(s3);
                String _s4=new String(s4);
                b.putString("msg1",_s);
                b.putString("msg2",_s2);
                b.putString("msg3",_s3);
                b.putString("msg4",_s4);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                Log.d("WemeManager","send_phone_number"+_s+" "+_s3);
                break;
            }/*phone number end*/
            case open_option_view: {
                msg.what=28;
                b =new Bundle();
                String _s=new String(s);
                String _s2=new String(s2);
                String _s3=new String(s3);
                String _s4=new String(s4);

                b.putString("msg1",_s);
                b.putString("msg2",_s2);
                b.putString("msg3",_s3);
                b.putString("msg4",_s4);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                break;
            }
            // Only this branch sets false, so the two Kakao link cases also return true, whatever
            // the outcome of the call.
            default: {
                ret = false;
                break;
            }
        }
        return ret;
    }
    public static void feverGCMRegisterd(String regId)
    {
        nativeGCMRegisterd(regId);
    }

    public static void feverFileUploadResult(boolean result)
    {
        nativeFileUploadResult(result);
    }

    public static void fevernoticeDownloadComplete(int index)
    {
        nativenoticeDownloadComplete(index);
    }

    public static void feverthumbnailDownloadComplete(int index)
    {
        nativethumbnailDownloadComplete(index);
    }

    public static void feverresDownloadProgress(int percent)
    {
        nativeresDownloadProgress(percent);
    }

    public static void feverresDownloadComplete()
    {
        nativeresDownloadComplete();
    }

    /**
     * The wrapper below forwards its arguments unchanged.
     */
    public static native void nativeChangeNetworkState(int state,final String availableIPs);

    public static void changeNetworkState(int state, final String availableIPs)
    {
        nativeChangeNetworkState(state, availableIPs);
    }

    public static int feverIntCallbackString(String action)
    {
        // -1 is the result for unknown actions, so it is only a reliable failure marker if none of
        // the called helpers can itself return -1.
        int ret=-1;
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case get_internet_connection: {
                ret=DeviceUtils.getNetworkType(everytown.getActivity() );
                break;
            }
            case get_appversion_code:
                ret = DeviceUtils.getVersionCode(everytown.getAppContext());
                break;
            case get_kakao_version:
                ret =KakaoManager.getKakaoTalkVersion(everytown.getAppContext());
                break;
            default:
                break;
        }
        return ret;
    }
    public static int feverIntCallbackSS(String action,String s)
    {
        int ret=-1;
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case get_string_length:
                // `length()` counts UTF-16 code units: "abc" gives 3, while a single character
                // outside the Basic Multilingual Plane counts as 2. A null `s` throws.
                ret = s.length();
                break;
            default:
                break;
        }
        return ret;
    }

    public static String feverStringCallbackString(String action)
    {
        // An unknown action returns this new empty string rather than null, so callers cannot tell
        // an unknown action from a helper that returns an empty string.
        String ret=new String();
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case get_packagename:
                ret=DeviceUtils.getSavedPackageName(everytown.getAppContext());
                break;
            case common_get_sdcard_directory:
                ret=DeviceUtils.getExternalStoragePath();
                break;
            case common_get_external_picture_dir:
                ret=DeviceUtils.getExternalFilesPath(everytown.getAppContext(), Environment.DIRECTORY_PICTURES);
                break;
            case common_get_external_download_dir:
                ret=DeviceUtils.getExternalFilesPath(everytown.getAppContext(),Environment.DIRECTORY_DOWNLOADS);
                break;
            case common_get_external_file_dir:
                ret=DeviceUtils.getExternalFilesPath(everytown.getAppContext(),null);
                break;
            case common_get_external_cache_dir:
                ret=DeviceUtils.getExternalCachePath(everytown.getAppContext());
                break;
            case kakao_gettoken:
                ret=everytown.getKakaoAccessToken();
                break;
            case get_appversion_name:
                ret=DeviceUtils.getVersionName(everytown.getAppContext());
                break;
            case get_telecom:
                ret=DeviceUtils.getNetworkOperatorName(everytown.getAppContext());
                break;
            case get_country:
                ret=DeviceUtils.getCountryCode();
                break;
            // Besides returning the value, this case stores it in the static
            // `DeviceUtils.cachedValue`, so each call overwrites whatever was stored before; it is
            // the only getter here with a side effect.
            case get_AID:
                ret=DeviceUtils.getEmptyString(everytown.getAppContext());
                DeviceUtils.cachedValue=ret;
                break;
            case get_devkey:
                ret=DeviceUtils.getDeviceHash(everytown.getAppContext());
                break;
            case get_device:
                ret=DeviceUtils.getDeviceModel();
                break;
            case get_imei:
                ret=DeviceUtils.getImei(everytown.getAppContext());
                break;
            case get_macaddress:
                ret=DeviceUtils.getMacAddress(everytown.getAppContext());
                break;
            case get_androidid:
                ret=DeviceUtils.getAndroidId(everytown.getAppContext());
                break;
            case get_osversion:
                ret=DeviceUtils.getOsVersion();
                break;
            case get_uuid:
                ret=InstallationId.getInstallationId(everytown.getAppContext());
                break;
            case get_Certificate:
                ret=DeviceUtils.getSignatureHash(everytown.getAppContext());
                break;
            default:
                break;
        }
        return ret;
    }

    public static String feverStringCallbackSS(String action,String s)
    {

        String ret=new String();
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            case replace_id_string: {
                ret = DeviceUtils.replaceSpecialChars(s, "");
                break;
            }
            default:
                break;
        }
        return ret;
    }
    public static String feverStringCallbackSSII(String action,String s,int start,int end)
    {

        String ret=new String();
        CallbackAction actionCode = CallbackAction.fromName(action);
        switch (actionCode) {
            // Both actions make the identical call with the same arguments, so they return the
            // same result for the same input.
            case sub_string:
                ret=DeviceUtils.substringRange(s,start,end);
                break;
            case sub_from_string:
                ret=DeviceUtils.substringRange(s,start,end);
                break;
            default:
                break;
        }
        return ret;
    }
    public static boolean feverCallbackSS(String action,String s)
    {
        boolean ret=false;
        CallbackAction actionCode = CallbackAction.fromName(action);

        Message msg=null;
        Bundle b=null;
        // Logs `s` for every call, including unknown actions, before the switch runs.
        Log.d("everytown", "SS "+s);

        switch (actionCode) {
            case album_save:
                everytown.insertImageIntoGallery(s);
                ret=true;
                break;
            case common_mkdir:
                // The result is whatever `ensureDirectory` returns for the path in `s`, not a
                // fixed true.
                ret=DeviceUtils.ensureDirectory(s);
                break;


            case open_browser_url:{
                msg=new Message();
                msg.what=11;
                b =new Bundle();
                b.putString("url",s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case open_webview_url:{
                msg=new Message();
                msg.what=12;
                b =new Bundle();
                b.putString("url",s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case open_serverfail:{
                msg=new Message();
                msg.what=14;
                b =new Bundle();
                b.putString("msg1",s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case facebook_login: {
                msg = new Message();
                msg.what = 15;
                b = new Bundle();
                b.putString("msg1", s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case plugin_set_user_id:{
                IgawCommon.setUserId(everytown.getAppContext(), s);
                ret = true;
                break;
            }
            case adjust_user_id:{
                msg=new Message();
                msg.what=25;
                b =new Bundle();
                b.putString("msg1",s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }

            case kakao_splashview:{
                msg=new Message();
                msg.what=23;
                b =new Bundle();
                b.putString("msg1",s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case every_userid:{
                msg=new Message();
                msg.what=29;
                b =new Bundle();
                b.putString("msg1",s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            case socket_io_connect:{
                Log.d("SOCKET_IO", "SOCKET_IO_CONNECT");
                msg=new Message();
                msg.what=31;
                b=new Bundle();
                b.putString("msg1", s);
                msg.setData(b);
                everytown.getMainHandler().sendMessage(msg);
                ret=true;
                break;
            }
            // Returns the check's result, so false covers both "not installed" and an unrecognized
            // action.
            case install_app:
            {
                ret=DeviceUtils.isAppInstalled(everytown.getAppContext(),s);
                break;
            }
            default:
                break;
        }
        return ret;
    }



    public static void feverKakaoLogoutResult(boolean result,int errorCode)
    {
        nativeKakaoLogoutResult(result,errorCode);
    }
    public static void feverKakaoUnRegisterResult(boolean result,int errorCode)
    {
        nativeKakaoUnRegisterResult(result,errorCode);
    }
    public static void feverKakaoLocalInfoResult( final boolean result, final int errorCode, String kakaoJson)
    {
        // The third native argument is always the fixed 401, whatever `result` and `errorCode`
        // are; only the JSON and the two given values vary.
        nativeKakaoLocalInfoResult(result,errorCode,401,kakaoJson);
    }
    /**
     * This overload takes a timestamp and goes to `nativeKakaoCustomFriendsResult`, while the
     * five-argument overload below goes to `nativeKakaoFriendsResult`, so the argument types
     * decide which native entry receives the list.
     */
    public static void feverKakaoFriendsResult(boolean result,int errorCode,String kakaoJson,long timestamp)
    {
        nativeKakaoCustomFriendsResult(result, errorCode, kakaoJson, timestamp);
    }
    public static void feverKakaoFriendsResult(boolean result,int errorCode,String kakaoJson,String error_msg,String info)
    {
        nativeKakaoFriendsResult(result, errorCode, kakaoJson,error_msg,info);
    }

    public static void feverKakaoRegisterResult(boolean result,int errorCode)
    {
        nativeKakaoRegisterResult(result, errorCode);
    }
    public static void feverKakaoSendMessageResult(boolean result,int errorCode)
    {
        nativeKakaoSendMessageResult(result, errorCode);
    }
    public static void feverKakaoSendInviteMessageResult(boolean result,int errorCode) {nativeKakaoSendInviteMessageResult(result, errorCode);}

    /**
     * These are bound to native code at runtime; calling one before its implementation is
     * registered throws `UnsatisfiedLinkError`. The private ones are reached only through the
     * wrappers above.
     */
    public static native void nativeSocketIOCallback(String type, int code);
    private static native void nativeKakaoLogoutResult(boolean result,int errorCode);
    private static native void nativeKakaoUnRegisterResult(boolean result,int errorCode);
    private static native void nativeKakaoLocalInfoResult( final boolean result, final int errorCode,int error_cd,String kakaoJson);
    private static native void nativeKakaoCustomFriendsResult(boolean result,int errorCode,String kakaoJson,long timestamp);
    private static native void nativeKakaoFriendsResult(boolean result,int errorCode,String kakaoJson,String error_msg,String info);
    private static native void nativeGCMRegisterd(String regId);
    private static native void nativeFileUploadResult(boolean result);
    private static native void nativeKakaoRegisterResult(boolean result,int errorCode);
    private static native void nativeKakaoSendMessageResult(boolean result,int errorCode);
    private static native void nativeKakaoSendInviteMessageResult(boolean result,int errorCode);
    private static native void nativesetCaptureImagePath(String path);
    private static native void nativesetPausePulse();
    private static native void nativesetAssetUNZIP(int type);

    /**
     * The public native methods can be called directly from anywhere, bypassing the wrappers; for
     * example, `navtiveInvenPurchase` called directly receives the bundle text without the prefix
     * removal done by `setInvenPurchase`.
     */
    public static native void navtivesetConsumeFinished(String itemname,boolean complete);
    public static native void navtivesetConsumeBackEndFinished(String itemname,boolean complete);
    public static native void nativesetAccount(String account);
    public static native void navtiveInvenPurchase(String bundleInfo);
    public static native void navtiveConsumePurchase(String orderId);
    public static native void navtiveNotContainedInventory();
    public static native void nativeRemainedInventory();
    public static native void nativesetCommon(String common);
    public static native String nativeEFSSetting(int index);
    public static native void nativerequestComplete(String url,String r);
    public static native void nativeExitGame();
    public static native void completeSplash();
    public static native void nativenoticeDownloadComplete(int index);
    public static native void nativethumbnailDownloadComplete(int index);
    public static native void nativeresDownloadProgress(int percent);
    public static native void nativeresDownloadComplete();
    public static native void nativeSuccessNaverDRM();
    public static native void nativeOnNaverPurchase(String productName,String price,String orderId);
    public static native void nativeTest();
    public static native void nativeAssert();
    public static native void nativeUnlockScreen();
    public static native void nativeRetryGetAgrement();
    public static native void nativeAgrementCancel();
    public static native void nativeAgrementButton(boolean isYes,int value);
    public static native void nativeInappGiftFailCheck();
    public static native void nativeSetGiftEndPurchaseFail(String orderId);
    public static native void nativeSetCallbackResult(int type,int result);
}
