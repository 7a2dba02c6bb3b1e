/*
 * Runs one HTTP request off the calling thread and reports its progress to a ResponseHandler as
 * Android messages. execute checks the handler and URL and hands the object to a shared cached
 * thread pool. run then appends the access_token and sdkver parameters and calls prepare, which
 * builds the request through the subclass's createRequest, adds headers, builds a fresh client and
 * posts MSG_START. It then executes the request and passes the response to handleResponse, where
 * the HTTP status and, for 200, the JSON body's own status decide between MSG_SUCCESS and
 * MSG_ERROR. An exception in run becomes MSG_ERROR, and the client's connection manager is shut
 * down afterwards.
 */
package com.kakao.api;

import android.os.Message;

import com.kakao.api.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 *  HTTP/ HTTPS API 요청.
 *  @see PostRequest
 */
abstract class ApiRequest implements Runnable {
    /** Connection timeout */
    protected static final int CONNECTION_TIMEOUT_MS = 10000;
    /** Charset */
    protected static final String CHARSET = "UTF-8";

    /** Http method */
    public enum HttpMethod {
        Get,
        Post,
        Delete,
    }
    
    /** request url */
    protected String url;
    /** 요청 */
    protected HttpUriRequest request;
    /** 응답 처리 */
    protected ResponseHandler responseHandler;
    /** Thread pool */
    protected static ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    protected static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    protected static ExecutorService sequentialExecutor = Executors.newSingleThreadExecutor();
    
    /**
     * Replaced by a new client on each prepare; run shuts down that client's connection manager
     * when the request ends.
     */
    protected DefaultHttpClient httpClient;
    
    
    /** ResponseHandler에 보내는 메시지 종류 */
    public static final int MSG_START = 0;
    /**
     * These are the msg.what codes ResponseHandler.handleMessage switches on; with SUCCESS and
     * ERROR, arg1 carries the HTTP status (0 when run caught an exception) and arg2 the body's
     * status or a fixed code such as -500.
     */
    public static final int MSG_SUCCESS = 1;
    public static final int MSG_ERROR = 2;
    
    public ApiRequest(ResponseHandler handler) {
        this.responseHandler = handler;
    }
    
    /**
     * 요청 메시지에 인증 관련 헤더를 붙인다.
     * @param request 요청
     */
    private void addAuthHeader(HttpUriRequest request) { 
        // 요청에 WKA 헤더를 붙인다.
        request.addHeader("WKA", SessionPreferences.getUserAgent());
        
    }

    /**
     * URL 요청을 실제 인스턴스를 생성시키는 구현체가 하도록 한다.
     * @return 실제 요청 객체
     */
    protected abstract HttpUriRequest createRequest();

    /**
     * Builds a client with HTTP/1.1, UTF-8 content charset, plain port 80 and TLS port 443 schemes
     * and its own thread-safe connection manager, then adds two interceptors so that requests ask
     * for gzip and gzip-encoded responses are inflated before handleResponse reads them.
     */
    protected DefaultHttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
        
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            
            
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(manager, params);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(final HttpRequest request, final HttpContext context) {
                // prepare has already added Accept-Encoding to the request, so this check keeps
                // the header from being sent twice.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });

        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(final HttpResponse response, final HttpContext context) {
                HttpEntity entity = response.getEntity();
                // A response with no body, such as a 204, has no entity and nothing to decode.
                Header contentEncoding = entity != null ? entity.getContentEncoding() : null;
                if (contentEncoding != null) {
                    HeaderElement[] codecs = contentEncoding.getElements();
                    for (HeaderElement codec : codecs) {
                        // Matched case-insensitively, so "GZIP" also counts; returning after the
                        // first match keeps the entity from being wrapped twice when the header
                        // lists gzip more than once.
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipEntityWrapper(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });

        return httpClient;
    }
    
    /**
     * 요청에 대한 응답을 처리한다.
     * @param response 응답 객체
     */
    protected void handleResponse(HttpResponse response) throws IOException {
        // Only the HTTP status picks the branch: 200 hands the body to handleResponseBody, 401
        // sends MSG_ERROR whose error object has status -500 and the raw response text as its
        // message, and any other code, e.g. 404, sends MSG_ERROR with arg1 404, arg2 -500 and the
        // unknown-error object without reading the body.
        switch (response.getStatusLine().getStatusCode()) {
            case HttpURLConnection.HTTP_OK: {
                handleResponseBody(response.getStatusLine().getStatusCode(), response.getEntity());
                break;
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                try {
                    responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, 
                    		response.getStatusLine().getStatusCode(), -500,
                        ApiErrors.createInternalError(EntityUtils.toString(response.getEntity()))));
                } catch (Exception e) {
                    // If building the 401 message fails, the handler still gets an error message,
                    // with the generic unknown-error object instead of the body text.
                    Logger.getInstance().error(e);
                    responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR,
                    		response.getStatusLine().getStatusCode(), -500, ApiErrors.unknownError()));
                }
                break;
            }
            default: {
                Logger.getInstance().debug("**** response("+response.getStatusLine().getStatusCode()+")");
                responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, 
                		response.getStatusLine().getStatusCode(), -500, ApiErrors.unknownError()));
                break;
            }
        }
    }

    /**
     * Inflates the wrapped entity's stream on each getContent call; the length is reported as -1
     * because the original length is the compressed size, so readers read to the end of the stream
     * instead.
     */
    private static class GzipEntityWrapper extends HttpEntityWrapper {
        public GzipEntityWrapper(final HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            return -1;
        }
    }
    
    /**
     * HTTP body 처리.
     * @param statusCode http status code
     * @param entity http entity
     */
    protected void handleResponseBody(int statusCode, HttpEntity entity) throws IOException {
        // A body that does not parse as a JSON object yields MSG_ERROR with arg2 -500 and the
        // unknown-error object, and nothing else is sent; an IOException while reading goes up to
        // run.
        String response = EntityUtils.toString(entity);
        JSONObject result = null;
        Logger.getInstance().debug("--- response("+statusCode+"): "+response);
        try {
            result = new JSONObject(response);
        } catch (Exception e) {
            Logger.getInstance().debug("---");
            responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -500, ApiErrors.unknownError()));
            return;
        }

        // A missing status counts as -500. Body statuses 0, 10 and 200 are successes; anything
        // else, e.g. {"status":-13}, becomes MSG_ERROR with arg2 -13 and the parsed object as the
        // error, so onError sees the server's code alongside HTTP 200.
        int statusCodeOfBody = result.optInt("status", -500);
        switch(statusCodeOfBody) {
        case 0:
        case 10:
        case 200:
            responseHandler.sendMessage(Message.obtain(responseHandler, MSG_SUCCESS, statusCode, statusCodeOfBody, result));
            break;
        default:
            responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, statusCodeOfBody, result));
            break;
        }
    }
    
    /**
     * HttpRequest를 생성한다.
     */
    protected void prepare() {
        // createRequest reads url and the parameters collected so far, so run has to add its
        // common parameters before calling prepare.
        this.request = this.createRequest();
        this.request.addHeader("Accept-Encoding", "gzip");
        this.addAuthHeader(this.request);
        
        // A fresh client per request; the connect timeout is 10000 ms and the socket read timeout
        // twice that, 20000 ms.
        this.httpClient = this.createHttpClient();
        HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), 
                CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), CONNECTION_TIMEOUT_MS * 2);
        // Sent last, so if building the request or client throws, the handler gets MSG_ERROR from
        // run with no MSG_START before it.
        responseHandler.sendMessage(Message.obtain(responseHandler, MSG_START));
    }
    
    /**
     * 요청 URL을 설정한다.
     * @param url 요청할 URL
     */
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * 요청 파라미터 정보를 추가한다.
     * @param name 요청 파라미터 이름
     * @param value 요청 파라미터 값(int)
     */
    public abstract void addParam(String name, int value);
    /**
     * 요청 파라미터 정보를 추가한다.
     * @param name 요청 파라미터 이름
     * @param value 요청 파라미터 값(long)
     */
    public abstract void addParam(String name, long value);
    /**
     * 요청 파라미터 정보를 추가한다.
     * @param name 요청 파라미터 이름
     * @param value 요청 파라미터 값(String)
     */
    public abstract void addParam(String name, String value);
    
    /**
     * request 요청 쓰레드를 실행한다.
     */
    public void execute() {
        // Both checks only log and return: no message reaches the handler and nothing is queued.
        if (this.responseHandler == null) {
            Logger.getInstance().error("KakaoResponseHandler is null");
            return;
        }
        
        if (StringUtils.isEmpty(this.url)) {
            Logger.getInstance().error("Request URL is null");
            return;
        }

        // The cached pool reuses idle threads or starts new ones, so several requests can be in
        // flight at once.
        cachedExecutor.execute(this);
    }
    
    /**
     * Runnable 요청 스레드 구현. request 요청을 수행한다.
     */
    @Override
    public void run() {
        // Any exception from building, sending or reading, such as a timeout, is reported as
        // MSG_ERROR with arg1 0 and arg2 0, which onError can tell apart from an HTTP failure.
        try {
            // 공통 파라미터
            this.addParam("access_token", TokenManager.getInstance().getAccessToken());
            this.addParam("sdkver", KakaoApiClient.SDK_VERSION);
            this.prepare();
            HttpResponse response = this.httpClient.execute(this.request);
            this.handleResponse(response);
        } catch (Exception e) {
            Logger.getInstance().error(e);
            responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, 0, 0, 
                ApiErrors.unknownError()));
        } finally {
            // Each run builds its own connection manager; shutting it down releases its
            // connection, whether or not the body was read.
            if (this.httpClient != null) {
                this.httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
