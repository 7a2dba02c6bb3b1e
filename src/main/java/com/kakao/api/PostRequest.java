/*
 * Collects request parameters as name-value pairs and, when ApiRequest prepares the request, sends
 * them to the set URL as the UTF-8 form-encoded body of an HTTP POST.
 */
package com.kakao.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP POST method를 사용해서 요청하는 처리를 한다.
 */
class PostRequest extends ApiRequest {
    /** 요청 파라미터 정보 */
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public PostRequest(ResponseHandler handler) {
        super(handler);
    }

    /**
     * HTTPPost 요청 객체를 생성한다.
     */
    @Override
    protected HttpUriRequest createRequest() {
        HttpPost post = new HttpPost(this.url);
        try {
            // The entity is built from whatever parameters exist when prepare runs, including the
            // common ones run adds first.
            post.setEntity(new UrlEncodedFormEntity(this.params, CHARSET));
        } catch (UnsupportedEncodingException ignored) { }
        return post;
    }
    
    @Override
    public void addParam(String name, int value) {
        // Numbers are stored as decimal text; a repeated name is kept as a separate pair.
        params.add(new BasicNameValuePair(name, Integer.toString(value)));
    }
    
    @Override
    public void addParam(String name, long value) {
        params.add(new BasicNameValuePair(name, Long.toString(value)));
    }
    
    @Override
    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }
}
