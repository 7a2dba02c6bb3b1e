package kr.co.dalraria.apps.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import kr.co.dalraria.apps.everytown.everytown;
import kr.co.dalraria.apps.feverNative;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Runs one HTTP request chosen by mode on a background thread. Results reach native code through
 * nativeAgrementButton on the GL thread, with a code of mode plus a status.
 */
public class RequestTask extends AsyncTask<String, Integer, String> {
	
	// 요청 URL
	String url;
	/**
	 * 1 runs PUT, 2 GET, 3 DELETE, and 4 DELETE followed by unregisterKakao; any other value
	 * runs GET. Mode is also added to the status sent to native code, so each mode yields its own
	 * codes.
	 */
	int mode = -1;
	
	// 액세스 토큰
	String authToken;
	
	// 컨텍스트
	Context context;
	
	// 네이티브 콜백 객체
	feverNative callback;
	
	// 생성자: 인수의 내용을 멤버 변수에 대입한다
	public RequestTask(Context context, feverNative callback, String urlBase, String urlPath, String authToken, int mode){
		this.context = context;
		this.callback = callback;
		// Plain concatenation: no separator or scheme is added here, unlike PostTask.
		url = urlBase + urlPath;
		
		this.authToken = authToken;
		
		this.mode = mode;
	
	}
	
	// 입력 스트림을 문자열로 변환한다.
	public static String readStream(InputStream is) throws IOException {
		
		byte[] buf = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		for (int i = 0; (i = is.read(buf)) != -1; ) {
			bos.write(buf, 0, i);
		}
		
		is.close();
		return new String(bos.toByteArray());
	}
	
	// DELETE 요청 후 성공하면 everytown에 알린다 (실패 시 상태값 99)
	public String deleteAndNotify(){
		
		boolean success;

		String json = "";
		
		success = false;
		// Status is 4 after a 200 response and 99 otherwise. With mode 4 the native code gets 8 on
		// success and 103 on any other status code.
		int status = 4;
		try {
			// 1.HTTP DELETE 요청 메시지를 작성한다.
			HttpDelete httpDelete = new HttpDelete(url);
			httpDelete.setHeader("Content-type", "application/json");
			httpDelete.setHeader("Authorization", authToken);
			
			// 2.HttpClient 객체를 생성해서 httpDelete를 전송하고 응답을 받는다
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			
			defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			
			// Both timeouts here are 5 seconds, against 30 seconds for PUT and GET.
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse httpResponse = defaultHttpClient.execute(httpDelete);
			
			
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			
			if (responseCode == HttpStatus.SC_OK) {
				// 3.1.엔터티 헤더의 압축 부호화 판정
				InputStream is = httpResponse.getEntity().getContent();
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding != null &&
					contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// 압축된다면 압축을 해제한다.
					is = new GZIPInputStream(is);
				}
				
				// 3.2.문자열로 변환
				json = PostTask.readStream(is);
				success = true;
				// Runs only after a 200 response whose body was fully read, and is called on this
				// background thread.
				everytown.unregisterKakao();
			} else{
				status = 99;
			}
			final boolean notifySuccess = success;
			final int notifyStatus = status;
			// The native call is posted to the GL thread. It is sent for non-200 responses too,
			// with success false.
			everytown.getGlView().runOnGLThread(new Runnable() {
				 public void run() {
			// 결과를 C++로 넘긴다
			
				      feverNative.nativeAgrementButton(notifySuccess, mode+notifyStatus);
				      }
				    });
			
		} catch (UnsupportedEncodingException e) {
		} catch(ClientProtocolException e){
		} catch(IOException e){
			// A network error or timeout is a failure too, with status 99.
			everytown.getGlView().runOnGLThread(new Runnable() {
				 public void run() {
				      feverNative.nativeAgrementButton(false, mode+99);
				      }
				    });
		}
		Log.d("WemeManager", "lenlenlen" + json);
		return json;
	}
	
	
	/**
	 * Dispatch on mode. Unknown modes fall back to GET, which reports mode plus 4 (mode 0 gives
	 * 4).
	 */
	protected String runByMode(String... params){
		switch(mode){
		case 1:
			return putJson(params);
		case 2:
			return getJson();
		case 3:
			return delete();
		case 4:
			return deleteAndNotify();
		
			default:
				return getJson();
		}
		
				
	}
	
	/**
	 * Only the base call runs here; this class reports to native code from the request methods,
	 * not from the UI thread.
	 */
	protected void deliverResult(String result){
		super.onPostExecute(result);
		
	}

	// DELETE 요청 (실패 시 상태값 99)
		public String delete(){
			
			boolean success;

			String json = "";
			
			success = false;
			// With mode 3 the native code gets 7 on success and 102 on any other status code.
			int status = 4;
			try {
				// 1.HTTP DELETE 요청 메시지를 작성한다.
				HttpDelete httpDelete = new HttpDelete(url);
				httpDelete.setHeader("Content-type", "application/json");
				httpDelete.setHeader("Authorization", authToken);
				
				// 2.HttpClient 객체를 생성해서 httpDelete를 전송하고 응답을 받는다
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				
				defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				
				defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
				HttpResponse httpResponse = defaultHttpClient.execute(httpDelete);
				
				
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				
				
				if (responseCode == HttpStatus.SC_OK) {
					// 3.1.엔터티 헤더의 압축 부호화 판정
					InputStream is = httpResponse.getEntity().getContent();
					Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
					if (contentEncoding != null &&
						contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						// 압축된다면 압축을 해제한다.
						is = new GZIPInputStream(is);
					}
					
					// 3.2.문자열로 변환
					json = PostTask.readStream(is);
					success = true;
					
				} else{
					status = 99;
				}
				final boolean notifySuccess = success;
				final int notifyStatus = status;
				everytown.getGlView().runOnGLThread(new Runnable() {
					 public void run() {
				// 결과를 C++로 넘긴다
				
					      feverNative.nativeAgrementButton(notifySuccess, mode+notifyStatus);
					      }
					    });
				
			} catch (UnsupportedEncodingException e) {
			} catch(ClientProtocolException e){
			} catch(IOException e){
				// A network error or timeout is a failure too, with status 99.
				everytown.getGlView().runOnGLThread(new Runnable() {
					 public void run() {
					      feverNative.nativeAgrementButton(false, mode+99);
					      }
					    });
			}
			Log.d("WemeManager", "lenlenlen" + json);
			return json;
		}
		
	// JSON 본문을 PUT으로 전송한다
	public String putJson(String[] params) {
		boolean success;
		String result = "";
		success = false;
		try
		{
			// The task must be executed with the JSON body as its first argument.
			String postString = params[0];
		    
		    HttpPut request= new HttpPut(url);
		    request.setHeader("Content-type", "application/json");
		    request.setHeader("Authorization", authToken);
		    request.setEntity(new StringEntity(postString, "UTF-8"));
		
		    DefaultHttpClient httpClient= new DefaultHttpClient();
		    httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		    
		    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		    HttpResponse response= httpClient.execute(request);
		    
		    int responseCode = response.getStatusLine().getStatusCode();
		    
		    if (responseCode == HttpStatus.SC_OK) {
				// 3.1.엔터티 헤더의 압축 부호화 판정
				InputStream is = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null &&
					contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// 압축된다면 압축을 해제한다.
					is = new GZIPInputStream(is);
				}
				
				// 3.2.문자열로 변환
				result = PostTask.readStream(is);
				success = true;
			} 
		    
		    final boolean notifySuccess = success;
		    // The status is fixed at 4, so mode 1 always sends 5; only the success flag tells a
		    // 200 response apart.
		    final int status = 4;
		    everytown.getGlView().runOnGLThread(new Runnable() {

			     public void run() {
			      // 결과를 C++로 넘긴다
			      feverNative.nativeAgrementButton(notifySuccess, mode + status);
			     }
			    });
			
		} catch(final UnsupportedEncodingException error) {
	          Log.d("WemeManager","RESULT_SUCCESS"+error);
	          
	    } catch(final ClientProtocolException error) {
	          Log.d("WemeManager","RESULT_SUCCESS"+error);
	          
	    } catch(final IOException error) {
	          Log.d("WemeManager","RESULT_SUCCESS"+error);
	          // A network error or timeout is reported as a failed PUT.
	          everytown.getGlView().runOnGLThread(new Runnable() {
			     public void run() {
			      feverNative.nativeAgrementButton(false, mode + 4);
			     }
			    });
	    }
		 Log.d("WemeManager", "lenlenlen" + result);
		 return result;
	}
		
	// GET 요청
	public String getJson() {

		String json = "";
		
		try {
			// 1.HTTP GET 요청 메시지를 작성한다.
			HttpGet get = new HttpGet(url);
			get.setHeader("Content-type", "application/json");
		    get.setHeader("Authorization", authToken);
			
			// 2.GET 메시지를 전송해서 결과를 가져온다.
			// 2.1 HTTP 클라이언트를 생성한다.
			DefaultHttpClient client = new DefaultHttpClient();
			
			client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			
			// 2.2 요청 메시지를 전송하고 응답 메시지를 얻는다.
			HttpResponse response = client.execute(get);
			
			// Success depends on the status code alone. If reading the body then throws, the
			// failure is reported from the catch below instead.
			final boolean success = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 3.1.엔터티 헤더의 압축 부호화 판정
				InputStream is = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null &&
					contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// 압축된다면 압축을 해제한다.
					is = new GZIPInputStream(is);
				}
				
				// 3.2.문자열로 변환
				json = PostTask.readStream(is);
				
			}
			
			everytown.getGlView().runOnGLThread(new Runnable() {
				 public void run() {
			// 결과를 C++로 넘긴다
			      feverNative.nativeAgrementButton(success, mode+4);
			      }
			    });
			
		} catch (UnsupportedEncodingException e) {
		} catch(ClientProtocolException e){
		}catch(IOException e){
			// A network error or timeout is reported as a failed GET.
			everytown.getGlView().runOnGLThread(new Runnable() {
				 public void run() {
			      feverNative.nativeAgrementButton(false, mode+4);
			      }
			    });
		}

		Log.d("WemeManager", "lenlenlen" + json);
		
		return json;
		
		
	}
	
	@Override protected String doInBackground(String...params) {
		return runByMode(params);
	}
	
	@Override protected void onPostExecute(String result) {
		deliverResult(result);
		
	}
	
	
	 

}
