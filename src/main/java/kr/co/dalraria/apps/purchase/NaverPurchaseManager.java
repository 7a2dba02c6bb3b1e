/*
 * Runs in-app purchases through the f instance kept in iapHelper. init builds it with the embedded
 * key and a setup listener, and purchase passes the product id, payload and purchaseListener to
 * iapHelper.a. A result for the requested product, or the first entry delivered to
 * pendingPaymentListener, is stored in currentPurchase and sent to native through onNaverPurchase.
 * consumeCurrentPurchase later hands that entry back with consumeListener. hasPendingPayment and
 * pendingCheckCount limit how many follow-up pending checks run after consumes. Errors appear as
 * alert dialogs, so appContext must be an Activity.
 */
package kr.co.dalraria.apps.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.b.a.a.a.f;
import com.b.a.a.a.g;
import com.b.a.a.a.j;

import java.util.List;

import kr.co.dalraria.apps.everytown.everytown;
import kr.co.dalraria.apps.feverNative;

/**
 * Singleton around the Naver in-app helper. Results reach native through runOnGLThread.
 */
public class NaverPurchaseManager {
	
    //////////////////////////// Const///////////////////////////////
    private static final String TAG = "NaverInAppManager";
    /**
     * Passed to the f constructor in init.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDcaeIvyuiZwCM9ZVn4aTZvmhrZ+c+eqQtMOL6G32+spVmP8+F+ypEkpm3csptYOdM6AWAFqZYSbSeM8hBtQ8KKyk0Fyzo9wtNKGHoUSmlLnpDmibqSziU7JhgKbCS7aKNzywVKEelRnGs5Abvzo9EKyNPJWAFC7wrTsuZrzNR4QIDAQAB";
    
    /**
     * Given to iapHelper.a with each purchase. onActivityResult does not compare it and leaves
     * matching to the helper.
     */
    static final int REQUEST_CODE = 10001;
    
    /**
     * Caps the follow-up checks started from consumeListener: at most ten run after each reset in
     * checkPendingPayments.
     */
    private static final int MAX_PENDING_CHECKS = 10;

    //////////////////////////// Field ///////////////////////////////
    
    private static Context appContext;
    
    // Naver Inapp Helper
    f iapHelper;
    
	private String productId;

    /**
     * Shared by the purchase callback, the pending-check callback and consumeCurrentPurchase. The
     * GL-thread runnables read it when they run, not when they are posted, so a callback that
     * replaces it in between changes what native receives.
     */
    private j currentPurchase = null;
    
    //대기중인 결재가 있는가?
    private boolean hasPendingPayment = false;
        
    //대기중인 결재가 최대 체크 횟수보다 많으면 체크 안한다.
    private int pendingCheckCount = 0;      
    
	/**
	 * Created on the first getInstance call and then reused; getInstance does no locking.
	 */
	private static NaverPurchaseManager instance = null;
	
	public static NaverPurchaseManager getInstance() {
		if (instance == null) {
			instance = new NaverPurchaseManager();
		}

		return instance;
	}
	
    ////////////////////////////// Listener ///////////////////////////////
    /**
     *  구매가 끝났을때 호출되는 콜백입니다.
     */
    f.i purchaseListener = new f.i() {
        @Override
        public void a(g error) {
        	
            // Every error branch shows a dialog and then falls through to checkPendingPayments, so
            // even a failed purchase leads to a check for earlier unconsumed entries.
            if (error == g.SIGNATURE_VERIFICATION_ERROR) {
                
                showError("구매 검증에 실패하였습니다. 개발사에 문의해주시기 바랍니다.");
            } else if (error == g.PURCHASE_PROCESS_NOT_WORKED) {
                
                showError("구매에 실패하였습니다. 개발사에 문의해주시기 바랍니다.");
            } else if (error == g.NETWORK_ERROR) {
                
                showError("네트워크 접속이 원활하지 않습니다. 잠시 후 이용해주세요.");
            } else if (error == g.PRODUCT_ALREADY_OWNED) {
                
                showError("아직 소모되지 않은 상품입니다. 잠시 후 이용해주세요.");
                
            } else {
                
                showError("구매가 정상적으로 처리되지 않았습니다. 잠시 후 이용해주세요.");
            }
            
            //대기중인 결재가 있는지 체크한다.
            checkPendingPayments();
        }
        

        @Override
        public void a() {
            // A cancellation is only logged: no pending check runs and native is not told.
            Log.d(TAG, "Purchase has been canceled.");
        }
        
        @Override
        public void a(j purchase) {
            // Results arriving after dispose has cleared iapHelper are ignored.
            if (iapHelper == null) {
            	return;
            }
            
            currentPurchase = purchase;
            
            // 요청한 상품의 구매이면 네이티브에 구매 정보를 전달한다.
            if(purchase.g().equals(productId)){
            	// Only a result whose g() equals the productId saved by purchase reaches native.
            	// Any other result is still stored in currentPurchase but is not sent.
            	everytown.getGlView().runOnGLThread(new Runnable() {
            		@Override
            		public void run() {
            			Log.d(TAG, "mPurchaseFinishedListener nativeOnPayment()"+ currentPurchase.l());
            			feverNative.onNaverPurchase( currentPurchase.g(),currentPurchase.l() , currentPurchase.k());
            		}
            	});
            }
            
        }
    };
    
    
    /**
     * 구매 내역 조회가 끝난 후 호출되는 콜백입니다.
     * 미처리된 구매가 인벤토리에 있는지 체크합니다.
     */
    f.d pendingPaymentListener = new f.d() {
        @Override
        public void a(List<j> purchases) {
            if (iapHelper == null) { 
            	return;
            	}

            // An empty list clears hasPendingPayment, which stops the consume loop and lets the
            // next checkPendingPayments start a query.
            if (purchases.isEmpty() == true) { 
            	hasPendingPayment = false;
            	
            } else {
            	hasPendingPayment = true;
            	
                Log.d(TAG, "Pending Payment check Loop start. remainCount: " + purchases.size());
                
                // Only the first entry is handled per callback. For example, with three entries,
                // index 0 goes to native and the other two wait for later checks started from
                // consumeListener.
                currentPurchase = purchases.get(0);
                
                if (currentPurchase != null) {
                	
            		everytown.getGlView().runOnGLThread(new Runnable() {
            			@Override
            			public void run() {
            			
            				feverNative.onNaverPurchase( currentPurchase.g(),currentPurchase.l() , currentPurchase.k());
            			}
            		});
            	
            	}
            }
        }
        
        @Override
        public void a(g error) {
            // Only the signature error shows a dialog. Other errors are just logged, and
            // hasPendingPayment keeps its value.
            if (error == g.SIGNATURE_VERIFICATION_ERROR) {
                showError("구매 검증에 실패하였습니다. 개발사에 문의해주시기 바랍니다.");
                
            } else if (error == g.USER_NOT_LOGGED_IN) {
                
                Log.d(TAG, "네이버앱스토어에 로그인이 되어있지않아 결제내역을 불러올 수 없습니다.\n" +
                        "네이버앱스토어에 로그인후 다시 확인해주시기 바랍니다." + error);
            } else {
                
                Log.d(TAG, "getPurchasesAsync failed" + error);
            }
        }
    };
    
    /**
     * 소모가 끝난 후 호출되는 콜백입니다.
     * 대기중인 결재가 있으면 인벤토리를 다시 체크합니다.
     */
    f.b_2 consumeListener = new f.b_2() {
        @Override
        public void a(j purchase) {
            Log.d(TAG, "Consumption successful. Provisioning.");
            
            // A follow-up check runs only while the last check found entries and the cap is not
            // yet reached. After the tenth increment hasPendingPayment becomes false, so the next
            // consume starts no query.
            if ((hasPendingPayment == true) && (pendingCheckCount < MAX_PENDING_CHECKS)) {
            	
            	pendingCheckCount++;
            	
            	if(pendingCheckCount >= MAX_PENDING_CHECKS ){
            		hasPendingPayment = false;
            	}
            	
                Log.d(TAG, "LoopCheckPendingPayment. count: " + pendingCheckCount);
                
                iapHelper.a(pendingPaymentListener);
            }
        }
        
        @Override
        public void a(g error) {
            
            // Consume errors are only logged, and no follow-up check starts from here.
            if (error == g.PRODUCT_NOT_OWNED) {
            	Log.d(TAG, "You don't have product." + error);
            	
            } else {
                Log.d(TAG, "consumeAsync failed" + error);
            }
        }
    };

    ////////////////////////////// Function ///////////////////////////////

    /**
     * 에러가 발생했을시 에러 다이얼로그를 보여준다.
     * @param errorMsg 에러 메시지
     */
    private void showError(String errorMsg) {
        Log.e(TAG, errorMsg + " error has occurred");
        showDialog(errorMsg);
    }
    
    /**
     * 에러가 발생했을시에 에러 메시지와 함께 에러 상세정보를 보여준다.
     * @param errorMsg 에러 메시지
     * @param error 에러 상세정보
     */
    private void showErrorDetail(String errorMsg, g error) {
        // Appends the values of error.a() and error.b() to the message before logging it and
        // showing it in a dialog.
        String errorDetail = errorMsg + " error has occurred \n" +
        		"code : " + error.a() + ", details : " + error.b();
        
        Log.e(TAG, errorDetail);
        showDialog(errorDetail);
    }
    
    /**
     * 메시지를 출력하는 Alert Dialog Build 함수
     * @param msg 다이얼로그에 출력할 메시지
     */
    private void showDialog(String msg) {
        // Casts appContext to Activity, so init must have been given one. The dialog's single OK
        // button has no listener of its own.
        new AlertDialog.Builder((Activity) appContext).setMessage(msg).setNeutralButton("OK", null).create().show();
    }
    
    /**
     * 액티비티 결과를 네이버 인앱 헬퍼에 전달한다.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with null data, and all results after dispose, never reach the helper.
        if ((iapHelper == null) || (data == null)) {
            return;
        }
        
        // The boolean result only decides which message is logged.
        if (iapHelper.a(requestCode, resultCode, data) == false) {
            Log.d(TAG, "NIAP Helper does not handle onActivityResult");
        } else {
            Log.d(TAG, "NIAP Helper handles onActivityResult");
        }
    }
    
    /**
     * 네이버 인앱 빌링을 초기화 해 주고 공개키를 등록한다.
     * @param context 구매를 진행할 Activity
     */
    public void init(Context context) {
    	
        // Stored statically and reused by showDialog, purchase and the setup error path, all of
        // which cast it to Activity.
        appContext = context;
        
        // Naver Inapp Helper Init
        iapHelper = new f((Activity) appContext, PUBLIC_KEY);
        
        iapHelper.a(new f.h() {
            @Override
            public void a() {
        
                Log.d("DEBUG", "initialize가 완료되었습니다.");
            }
            
            @Override
            public void a(g error) {
                Log.e("ERROR", "initialize가 실패하였습니다.");
                // For this one error, iapHelper.a is called with the activity instead of showing a
                // dialog. Every other setup failure shows its code and details.
                if (error == g.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                    iapHelper.a((Activity) appContext);
                } else {
                    showErrorDetail("NIAPHelper initialize failed", error);
                }
            }
        });
        
    }
    
    /**
     * 네이버 인앱 빌링 구매 시작한다.
     * @param productId 구매할 ProductId
     * @param developerPayload 구매시 보안을 위해 받아야 하는 Developer Payload
     */
    public void purchase(String productId, String developerPayload) {
    	// Saved so that purchaseListener can match the result's product. hasPendingPayment is
    	// cleared so that the check after a failed purchase is not skipped by the early return in
    	// checkPendingPayments.
    	this.productId = productId;
    	hasPendingPayment = false;
    	Log.d(TAG, "purchaseNaver  productid:" + productId+"  payload:" + developerPayload );
    	iapHelper.a((Activity) appContext, this.productId, developerPayload ,REQUEST_CODE, purchaseListener);
    }

    /**
     * 소모 되지 않은 성공된 결제가 있는지를 체크한다.
     */
    public void checkPendingPayments(){
        // The counter is reset before the early return, so every call restarts the follow-up
        // budget, even when no new query starts.
        pendingCheckCount = 0;
        
        if (hasPendingPayment == true){
            return;
        }
        
        Log.d(TAG, "pendingPaymentCheck() call");
        try {
    	
            // Any exception here, including the one from a null iapHelper before init, is caught
            // without action, and no listener runs.
            iapHelper.a(pendingPaymentListener);
        } catch (Exception e) {
             }
    }
    
    /**
     *  현재 구매를 소모한다.
     */
    public void consumeCurrentPurchase() {
        
        // currentPurchase is cleared whether or not a consume started, so a second call before any
        // new result does nothing.
        if (currentPurchase != null) {
            
            iapHelper.a(currentPurchase, consumeListener);
        }
        currentPurchase = null;
    }
    
    /**
     * Afterwards, callbacks that check iapHelper return early, and init must run again before
     * purchase or a consume can use the helper.
     */
    public void dispose() {
        if (iapHelper != null) {
            iapHelper.b();
            iapHelper = null;
        }
        
    }
}
