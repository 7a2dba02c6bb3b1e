/*
 * Holds what one API call needs: HTTP method, URL, response handler, optional name-value
 * parameters and a secure flag. The constructor rejects a null method, a null handler or an empty
 * URL, so those three getters never return null. The secure flag starts false and only setSecure
 * changes it.
 */
package com.kakao.api;

import java.util.List;

import org.apache.http.NameValuePair;

import com.kakao.api.ApiRequest.HttpMethod;
import com.kakao.api.util.StringUtils;

/**
 * Api를 요청할때 제반 정보를 설정하기 위한 클래스.
 * 
 */
class ApiRequestInfo {
	private HttpMethod method;
	private List<NameValuePair> params;
	private String url;
	private boolean secure;
	private ResponseHandler handler;
    
    public ApiRequestInfo(HttpMethod method, String url, ResponseHandler handler, List<NameValuePair> params) {
    	if (method == null) {
    		throw new IllegalArgumentException("method is null");
    	}
    	if(StringUtils.isEmpty(url)) {
    		throw new IllegalArgumentException("url is required");
    	}
    	if (handler == null) {
    		throw new IllegalArgumentException("responseHandler is null");
    	}
    	this.method = method;
    	this.url = url;
    	this.handler = handler;
    	// Params is stored as passed, with no null check, so it may be null and stays the caller's
    	// list.
    	this.params = params;
    }
    
    public ResponseHandler getHandler() {
    	return handler;
    }
    
    public void setSecure(boolean secure) {
    	this.secure = secure;
    }
    
    public boolean isSecure() {
    	return secure;
    }
    
    public HttpMethod getMethod() {
    	return this.method;
    }
    
    public List<NameValuePair> getParams() {
    	return this.params;
    }
    
    public String getUrl() {
    	return this.url;
    }
}
