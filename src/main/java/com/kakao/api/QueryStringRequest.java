/*
 * Builds a GET request whose parameters are URL-encoded as UTF-8 and appended to the inherited url
 * as a query string.
 */
package com.kakao.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import com.kakao.api.util.StringUtils;

class QueryStringRequest extends ApiRequest {
    /**
     * Each addParam appends key=value&, so the string starts with ? and ends with & once anything
     * is added. addParam("a", 1) followed by addParam("b", "x y") gives ?a=1&b=x+y&.
     */
    private String query = "?";

    public QueryStringRequest(ResponseHandler handler) {
        super(handler);
    }

    @Override
    protected HttpUriRequest createRequest() {
        // The query is read when the request is built, so every addParam must come first; with no
        // params the URL just ends in ?.
        return new HttpGet(url+query);
    }

    @Override
    public void addParam(String key, int value) {
        try {
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            String encodedValue = URLEncoder.encode(Integer.toString(value), "UTF-8");

            this.query = String.format("%s%s=%s&", query, encodedKey, encodedValue);
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the error is logged and the parameter is left out; the other
            // overloads behave the same.
            Logger.getInstance().error(e);
        }
    }

    @Override
    public void addParam(String key, long value) {
        try {
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            String encodedValue = URLEncoder.encode(Long.toString(value), "UTF-8");

            this.query = String.format("%s%s=%s&", query, encodedKey, encodedValue);
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().error(e);
        }
    }

    @Override
    public void addParam(String key, String value) {
        try {
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            // A value that StringUtils.isEmpty accepts is sent as key= with nothing after it.
            String encodedValue = URLEncoder.encode(StringUtils.isEmpty(value) ? "" : value, "UTF-8");

            this.query = String.format("%s%s=%s&", query, encodedKey, encodedValue);
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().error(e);
        }
    }
}
