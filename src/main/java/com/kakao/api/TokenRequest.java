/*
 * Turns a token-endpoint response into Messages for the wrapping ResponseHandler built in
 * ApiRequestManager. handleResponse picks which statuses get their body read. handleResponseBody
 * parses the body and sorts it into success, invalid_grant or other error. On invalid_grant, the
 * stored tokens are cleared before the error Message is sent. execute and runAsync put the request
 * on an executor only when a handler and a URL are set.
 */
package com.kakao.api;

import android.os.Message;

import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.kakao.api.util.StringUtils;

/**
 * POST to the token endpoint. Only bodies of 200 and 400 responses are parsed. Any other status
 * fails with kakao status -500 and no JSON.
 */
class TokenRequest extends PostRequest {

    public TokenRequest(ResponseHandler responseHandler) {
        super(responseHandler);
    }

    @Override
    protected void handleResponseBody(int statusCode, HttpEntity entity) {
        String result;
        try {
            // The body is read fully and its content consumed before parsing, so the stream is
            // finished whether or not the text is valid JSON.
            result = EntityUtils.toString(entity);
            entity.consumeContent();
            Logger.getInstance().debug("--- response(" + statusCode + ")");
            // A Simple JSONObject Parsing
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(result);
            } catch (Exception e) {
                responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -500, ApiErrors.unknownError()));
                return;
            } finally {
                // Runs after the parse whether it succeeds or fails, so the connection manager is
                // shut down before any Message is sent below.
                httpClient.getConnectionManager().shutdown();
            }

            if (statusCode == HttpURLConnection.HTTP_OK) {
                responseHandler.sendMessage(Message.obtain(responseHandler, MSG_SUCCESS, statusCode, 0, jsonObj));
            } else {
                // optString gives "" for a missing key, so equals cannot fail on null. For
                // example, a 400 with body {"error":"invalid_grant"} sends (MSG_ERROR, 400, -400)
                // with the JSON now also holding "status": -400.
                String error = jsonObj.optString("error");
                if (error.equals("invalid_grant")) {
                    jsonObj.putOpt("status", -400);
                    TokenManager.getInstance().clearTokens();
                    responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -400, jsonObj));
                } else {
                    responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -500, jsonObj));
                }
            }
        } catch (Throwable t) {
            // Any throwable, including an IOException from reading the body, leaves this method
            // unchanged and without being wrapped.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void handleResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_BAD_REQUEST:
                handleResponseBody(statusCode, response.getEntity());
                break;
            default:
                // This Message carries no JSON, so the handler gets a null obj for these statuses.
                responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -500));
                break;
        }

    }

    @Override
    public void execute() {
        if (responseHandler == null) {
            Logger.getInstance().error("KakaoResponseHandler is null");
        } else if (StringUtils.isEmpty(url)) {
            Logger.getInstance().error("Request URL is null");
        } else {
            singleExecutor.execute(this);
        }
    }

    /**
     * Differs from execute only in using submit. An exception thrown while running is then
     * captured in the Future, which is not kept, instead of reaching the thread's
     * uncaught-exception handler.
     */
    public void runAsync() {
        if (responseHandler == null) {
            Logger.getInstance().error("KakaoResponseHandler is null");
        } else if (StringUtils.isEmpty(url)) {
            Logger.getInstance().error("Request URL is null");
        } else {
            singleExecutor.submit(this);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
