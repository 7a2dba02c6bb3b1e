package com.kakao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * HTTP 요청을 비동기 방식으로 요청한 후, 응답에 대한 처리를 위한 handler.
 */
public abstract class ResponseHandler extends Handler {
    private Context context;
    
	/**
	 * Handler() binds to the Looper of the constructing thread, so callbacks run on that thread. A
	 * thread without a Looper makes this constructor throw.
	 */
	public ResponseHandler(Context context) {
		super();
		
		this.context = context;
	}

    /**
     * 요청 에러에 대한 처리.
     * @param httpStatusCode http status code (http status code != api response status)
     * @param kakaoStatusCode 카카오 플랫폼 서버의 status code
     * @param error 에러정보
     */
	protected abstract void onError(int httpStatusCode, int kakaoStatusCode, JSONObject error);
	
    /**
     * 요청 성공에 대한 처리.
     * @param httpStatusCode http status code (http status code != api response status)
     * @param kakaoStatusCode 카카오 플랫폼 서버의 status code
     * @param result 요청에 대한 결과 값
     */
    protected abstract void onSuccess(int httpStatusCode, int kakaoStatusCode, JSONObject result);
    
	protected void onStart() {}
	
	public Context getContext() {
	    return this.context;
	}
	
	@Override
	public void handleMessage(Message msg) {		
		// Unknown what values are ignored. arg1 is the HTTP status and arg2 the kakao status set
		// by the sender.
		switch (msg.what) {
		case ApiRequest.MSG_START :
			this.onStart();
			break;
		case ApiRequest.MSG_SUCCESS :
			this.onSuccess(msg.arg1, msg.arg2, (JSONObject)msg.obj);
			break;
		case ApiRequest.MSG_ERROR:
			this.onError(msg.arg1, msg.arg2, (JSONObject)msg.obj);
			break;
		}
	}
}
