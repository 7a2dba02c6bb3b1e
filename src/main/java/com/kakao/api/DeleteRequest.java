/*
 * Builds an HTTP DELETE that carries its parameters in the URL query string rather than in a body.
 * Each addParam overload URL-encodes the name and the value as UTF-8 and appends "name=value&" to
 * an accumulating string. createRequest then joins that string to the url field inherited from
 * ApiRequest, so every parameter must be added before the request is created.
 */
package com.kakao.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

import com.kakao.api.util.StringUtils;

class DeleteRequest extends ApiRequest {

    /**
     * Starts as "?", so a request with no parameters ends in a bare "?". After addParam("id", 5)
     * and addParam("q", "a b") it reads "?id=5&q=a+b&", with the trailing ampersand kept.
     */
    private String queryString = "?";

    public DeleteRequest(ResponseHandler handler) {
        super(handler);
    }

    @Override
    protected HttpUriRequest createRequest() {
        return new HttpDelete(this.url + this.queryString);
    }

    @Override
    public void addParam(String name, int value) {
        try {
            String key = URLEncoder.encode(name, "UTF-8");
            String val = URLEncoder.encode(Integer.toString(value), "UTF-8");
            this.queryString = String.format("%s%s=%s&", this.queryString, key, val);
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the error is logged and that parameter is left out of the query
            // string.
            Logger.getInstance().error(e);
        }
    }

    @Override
    public void addParam(String name, long value) {
        try {
            String key = URLEncoder.encode(name, "UTF-8");
            String val = URLEncoder.encode(Long.toString(value), "UTF-8");
            this.queryString = String.format("%s%s=%s&", this.queryString, key, val);
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().error(e);
        }
    }

    @Override
    public void addParam(String name, String value) {
        try {
            String key = URLEncoder.encode(name, "UTF-8");
            // A value that StringUtils.isEmpty reports as empty is sent as "", giving "name=&", so
            // null never reaches the encoder.
            String val = URLEncoder.encode(StringUtils.isEmpty(value) ? "" : value, "UTF-8");
            this.queryString = String.format("%s%s=%s&", this.queryString, key, val);
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().error(e);
        }
    }
}
