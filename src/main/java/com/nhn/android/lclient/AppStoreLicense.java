/*
 * Lets an app check its store license and ask the store app to log the user in. checkLicense hands
 * the work to a LicenseChecker that is made once and reused, and the final code reaches the
 * LoginListener later. requestLogin registers LoginReceiver and broadcasts a login request; the
 * receiver then reports LOGIN_SUCCESS or LOGIN_FAILURE to the same listener. The singleton holds
 * the listener, checker and receiver that these calls share, so a login only counts as successful
 * after checkLicense has run. getMessage turns any of these codes into a user-facing message.
 */
package com.nhn.android.lclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class AppStoreLicense {

   /**
    * Same value as the 1 that checkLicense returns when binding has started and the real result
    * will come through the listener; getMessage has no case for it, so it gets the default text
    * with 0x1.
    */
   public final static int LICENSE_VALID = 1;
   /**
    * Equals LicenseCodes.SUCCESS_CODE, so a passing check delivered through the listener maps to
    * the success text in getMessage.
    */
   public final static int LICENSE_SUCCESS = 0;
   /**
    * The 0x04000000 range keeps these login results apart from every LicenseCodes value used as a
    * case in getMessage, where duplicate case labels would not compile.
    */
   public final static int LOGIN_SUCCESS = 0x04000001;
   public final static int LOGIN_FAILURE = 0x04000002;
   
   /**
    * 15206, also what startLicenseService returns when the bind fails.
    */
   public final static int APPSTORE_INSTALL_REQUIRED_CODE = LicenseCodes.APPSTORE_INSTALL_REQUIRED;
   /**
    * 15901, the first login error in LicenseCodes.
    */
   public final static int LOGIN_REQUIRED_CODE = LicenseCodes.APP_LOGIN_ERROR_1;
   
   private static String LOGIN_RESULT_ACTION = "com.nhn.android.appstore.LOGIN_RESULT";
   private static String LOGIN_REQUEST_ACTION = "com.nhn.android.appstore.REQUEST_LOGIN";
   
   static AppStoreLicense instance = null;
   /**
    * Set only by checkLicense and read by LoginReceiver, so without an earlier checkLicense a
    * login result reaches no one.
    */
   private LoginListener loginListener = null;
   private LoginReceiver loginReceiver = null;
   /**
    * Made on the first checkLicense and then reused, so later appCode and context arguments are
    * ignored until cancelLogin clears it.
    */
   private LicenseChecker checker = null;
   
   public static AppStoreLicense getInstance() {
       if (instance == null) {
           instance = new AppStoreLicense();
       }
       return instance;
   }
   
   /**
    * Never returns null, because every path including default assigns a message. Network-type
    * codes also depend on the current airplane-mode setting, so the same code can give different
    * text at different times.
    */
   public static String getMessage(Context context, int errorCode) {
       String errorMessage = null;
       switch (errorCode) {
           case LICENSE_SUCCESS:
               errorMessage = "라이선스 확인 성공";
               break;
           case LOGIN_SUCCESS:
               errorMessage = "네이버 로그인 완료";
               break;
           case LOGIN_FAILURE:
               errorMessage = "네이버 로그인 실패";
               break;
           case LicenseCodes.APP_EXPIRED_ERROR:
               errorMessage = "앱 이용기한이 만료 되었습니다. 이용하려면 재구매 해주세요.";
               break;
           case LicenseCodes.APP_RUNTIME_ERROR:
               errorMessage = "앱 실행에 오류가 발생하였습니다. 앱을 종료하고 다시 실행해주세요.";
               break;
           case LicenseCodes.APP_ACCOUNT_ERROR_1:
           case LicenseCodes.APP_ACCOUNT_ERROR_5:
           case LicenseCodes.APP_ACCOUNT_ERROR_9:
           case LicenseCodes.APP_ACCOUNT_ERROR_12:
           case LicenseCodes.GENERAL_ERROR_CODE:
               // Airplane mode takes priority over every other network case, including
               // APP_ACCOUNT_ERROR_12.
               if (isAirplaneModeOn(context)) {
                   errorMessage = "비행기모드 해제 후 이용해 주세요.";
               } else if (LicenseCodes.APP_ACCOUNT_ERROR_12 == errorCode) {
                   errorMessage = "앱 실행을 위해서 네트워크 연결을 확인해주세요.";
               } else {
	               // Appends the code in lowercase hex, e.g. APP_ACCOUNT_ERROR_1 = 15601 gives
	               // (0x3cf1).
	               errorMessage = "네트워크 연결이 원활하지 않습니다. 잠시 후 이용해주세요."
	                       + "(" + String.format("0x%x", errorCode) + ")";
               }
               break;
           case LicenseCodes.APPSTORE_UPDATE_REQUIRED:
               errorMessage = "앱 실행을 위해서는 네이버 앱스토어 업데이트가 필요합니다.";
               break;
           case LicenseCodes.APPSTORE_INSTALL_REQUIRED:
               errorMessage = "앱 실행을 위해서는 네이버 앱스토어설치가 필요합니다.";
               break;
           case LOGIN_REQUIRED_CODE:
               errorMessage = "네이버 앱스토어에서 구매시 사용한 아이디로 로그인해주세요.";
               break;
           case LicenseCodes.PURCHASE_HISTORY_UNAVAILABLE:
               errorMessage = "구매내역이 조회되지 않습니다."
                       + "네이버 앱스토어에서  로그인 아이디를 확인하세요.";
               break;
           case LicenseCodes.CONTENT_PROBLEM_ERROR:
               errorMessage = "컨텐츠 내용에 문제가 있어 앱 이용이 종료되었습니다. "
                       + "문의사항은 고객센터로 연락주세요.";
               break;
           case LicenseCodes.LICENSE_NOT_RECOGNIZED:
               errorMessage = "이용권한이 인식되지 않습니다. 앱을 삭제하고 재설치해주세요.";
               break;
           case LicenseCodes.UNSUPPORTED_DEVICE_ERROR:
               errorMessage = "이용할 수 없는 기기입니다. 이용을 원하시면 "
                       + "고객센터(1588-0000)로 문의해주세요.";
               break;
           case LicenseCodes.LICENSE_REISSUE_LIMIT_EXCEEDED:
               errorMessage = "이용권한 재발급 횟수가 초과되었습니다."
                       + " 다른 기기에서 이용해주세요.";
               break;
           case LicenseCodes.INSTALL_LIMIT_EXCEEDED:
               errorMessage = "이미 5대의 기기에 설치되었습니다. "
                       + "다른 기기에 설치된 앱을 삭제하면 이 기기에서 실행 가능합니다.";
               break;
           case LicenseCodes.ISSUE_LIMIT_EXCEEDED:
               errorMessage = "이용권한 발급 횟수가 초과되었습니다."
                       + " 다른 기기에서 이용해주세요.";
               break;
           case LicenseCodes.INVALID_REQUEST_CODE:
               errorMessage = "잘못된 요청입니다. 다시 시도해 주세요.";
               break;
           case LicenseCodes.HISTORY_UNAVAILABLE_ERROR:
               errorMessage = "구매내역을 조회할 수 없습니다. "
                       + "잠시 후 이용해주세요.";
               break;
           // Unknown codes still get text with their hex value, e.g. 15001 gives 0x3a99.
           default:
               errorMessage = "라이선스 확인 실패(" + String.format("0x%x", errorCode) + ")";
       }
   
       return errorMessage;
   }
   
   /**
    * getPackageInfo throws when the package is absent; the catch turns that and any other failure
    * into false.
    */
   public static boolean isAppStoreInstalled(Context context) {
       boolean installedMarket = false;
       try {
           PackageManager pm = context.getPackageManager();
           PackageInfo packageInfo = null;
           packageInfo = pm.getPackageInfo("com.nhn.android.appstore", 0);
           if (packageInfo != null) {
               installedMarket = true;
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return installedMarket;
   }
   
   /**
    * If nothing can handle the view intent, the exception is printed and the call returns quietly.
    */
   public static void openAppStoreDownload(Context context) {
       try {
           Intent intent = new Intent(Intent.ACTION_VIEW);
           // Needed because context may not be an Activity, and starting an activity from other
           // contexts requires a new task.
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           intent.setData(Uri.parse("http://m.nstore.naver.com/appstore/downloadNaverAppStore.nhn"));
           context.startActivity(intent);
       } catch (Exception e) {
           e.printStackTrace();
       }                   
   }
   
   /**
    * A missing setting counts as 0, which reads as off.
    */
   private static boolean isAirplaneModeOn(Context context) {
       
       return Settings.System.getInt(context.getContentResolver(), 
               Settings.System.AIRPLANE_MODE_ON, 0) != 0;
   }
   
   /**
    * Returns at once: 1 means binding started and the final code will come through
    * licenseListener; APPSTORE_INSTALL_REQUIRED_CODE means the service could not be bound. A null
    * listener makes setListener throw IllegalArgumentException before any binding.
    */
   public int checkLicense(Context context, String appCode, LoginListener licenseListener) {
       
       this.loginListener = licenseListener;
       if (checker == null) {
           checker = new LicenseChecker(context, appCode, "1.0.4");
       }
       
       // Set on every call, so a reused checker reports to the newest listener.
       checker.setListener(this.loginListener);
       
       int result = checker.startLicenseService();
       
       return result;
   }
   
   /**
    * The success path in LoginReceiver needs both the checker and the listener that checkLicense
    * sets.
    */
   public void requestLogin(Context context) {
       if (loginReceiver == null) {
           loginReceiver = new LoginReceiver();
       }

       IntentFilter loginFilter = new IntentFilter(LOGIN_RESULT_ACTION);
       // The receiver is registered before the broadcast goes out, so a fast reply is not missed,
       // and the application context keeps the registration independent of the caller's lifetime.
       context.getApplicationContext().registerReceiver(loginReceiver, loginFilter);
       
       Intent loginIntent = new Intent(LOGIN_REQUEST_ACTION);
       context.getApplicationContext().sendBroadcast(loginIntent);
   }
   
   /**
    * Acts only while a receiver is registered; it also drops the checker, so the next checkLicense
    * builds a new one with fresh arguments.
    */
   public void cancelLogin(Context context) {
       if (loginReceiver != null) {
           checker = null;
           context.getApplicationContext().unregisterReceiver(loginReceiver);
           loginReceiver = null;
       }
   }
   
   /**
    * Handles one login result, then unregisters itself and clears loginReceiver, so each
    * registration gives a single callback.
    */
   public class LoginReceiver extends BroadcastReceiver{

       @Override
       public void onReceive(Context context, Intent intent) {
           // Success needs the right action, a true LOGIN_RESULT extra (a missing one counts as
           // false), and both checker and listener still set.
           if (intent.getAction().equals(LOGIN_RESULT_ACTION) && intent.getBooleanExtra("LOGIN_RESULT", false)
                   && checker != null && loginListener != null) {
               loginListener.onLicenseResult(LOGIN_SUCCESS);
               context.unregisterReceiver(this);
               loginReceiver = null;
           } else {
               if (loginListener != null) {
                   loginListener.onLicenseResult(LOGIN_FAILURE);
               }
               context.unregisterReceiver(this);
               loginReceiver = null;
           }
       }
   }
   
   
}
