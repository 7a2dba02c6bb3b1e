package kr.co.dalraria.apps.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import kr.co.dalraria.apps.feverNative;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

// 멀티 태스크 처리의 백그라운드의 실질적인 처리를 맡는 클래스
public class PostTask extends AsyncTask<String, Integer, String> {
	
	// 콜백용 요청 ID
	String requestId;
	
	// 요청 URL
	String url;
	
	// 컨텍스트
	Context context;
	
	// 네이티브 콜백 객체
	feverNative callback;
	
	// 생성자: 인수의 내용을 멤버 변수에 대입한다
	public PostTask(Context context, feverNative callback, String urlBase, String urlPath){
		this.context = context;
		this.callback = callback;
		if (urlBase.startsWith("https://") || urlBase.startsWith("http://")){
			url = urlBase;
		}
		else{
			url = "https://" + urlBase;	
		}
		// urlPath is not part of the request URL. It is kept only as the id handed back to the
		// callback, so the caller can match the reply.
		this.requestId = urlPath;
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
	
	// 비지니스 로직
	protected String doPost(String...params){
		
		String json = "";
		
		try {
			// The task must be executed with the JSON body as its first argument.
			String postString = params[0];
			
			// 1.HTTP POST 요청 메시지를 작성한다.
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			// Asks the server for gzip, so the response may need decompressing below.
			httpPost.setHeader("Accept-Encoding", "gzip");
			httpPost.setEntity(new StringEntity(postString, "UTF-8"));
			
			// 2.HttpClient 객체를 생성해서 httpPost를 전송하고 응답을 받는다
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			
			defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			
			// 30 seconds each for connecting and for waiting on data.
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// A non-200 response leaves json empty, so the callback sees the same empty string as
			// after a network error.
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
				json = readStream(is);
			}
			
		} catch (UnsupportedEncodingException e) {
		} catch(ClientProtocolException e){
		} catch(IOException e){
		}
		Log.d("WemeManager", "lenlenlen" + json);
		
		return json;
		
		
	}
	
	// 백그라운드의 처리가 끝났을 때에 실행된다.
	protected void deliverResult(String result){
		super.onPostExecute(result);
		
		// 결과를 C++로 넘긴다
		callback.feverRequestComplete(requestId, result);
		
	}
	
	// Android의 부모 클래스로부터 실행되는 메소드: 백그라운드의 처리를 행한다.
	@Override protected String doInBackground(String...params) {
		return doPost(params);
	}
	
	// Android의 부모 클래스로부터 실행되는 메소드: 결과를 콜백한다.	
	@Override protected void onPostExecute(String result) {
		deliverResult(result);
		
	}
	
	
	
	
}
