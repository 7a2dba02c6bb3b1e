/*
 * Builds a multipart POST whose body collects text fields, JPEG-compressed bitmaps and files, and
 * turns the JSON reply into a success or error message for the response handler. Parts are added
 * with addParam, addBitmapPart and addFilePart before the request runs. createRequest then
 * attaches the collected entity to a POST to the set URL.
 */
package com.kakao.api;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.api.util.StringUtils;

class MultipartApiRequest extends ApiRequest {
	/**
	 * JPEG quality on the 0–100 scale of Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 75;
	
	/**
	 * Browser-compatible multipart body that every add method appends a part to.
	 */
	private MultipartEntity entity;
	
	public MultipartApiRequest(ResponseHandler responseHandler) {
		super(responseHandler);
		
		entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	}

	@Override
	protected HttpUriRequest createRequest() {
		HttpPost request = new HttpPost(this.url);
		request.setEntity(entity);
		return request;
	}

	@Override
	protected void handleResponseBody(int statusCode, HttpEntity entity) throws IOException {
		String responseString = EntityUtils.toString(entity);
		Logger.getInstance().debug("--- response(" + statusCode + "): " + responseString);
		
		JSONObject response = null;
		try {
			response = new JSONObject(responseString);
		} catch (JSONException je) {
			Logger.getInstance().error(je);
		}
				
		// An unparseable body reports -500 with a generic error. A status of 0, or a body with
		// both access_key and info, counts as success with status 0. Anything else is an error
		// carrying the parsed body. A missing status reads as -500.
		if (response == null) {
			responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -500, ApiErrors.unknownError()));
		} 
		else if (response.optInt("status", -500) == 0) {
			responseHandler.sendMessage(Message.obtain(responseHandler, MSG_SUCCESS, statusCode, 0, response));
		}
		else if (response.has("access_key") && response.has("info")) {
			responseHandler.sendMessage(Message.obtain(responseHandler, MSG_SUCCESS, statusCode, 0, response));
		} 
		else {
			responseHandler.sendMessage(Message.obtain(responseHandler, MSG_ERROR, statusCode, -500, response));
		}		
	}
	
	@Override
	public void addParam(String key, String value) {
		try {
			// Null or empty values are skipped here, while the int and long overloads always add a
			// part.
			if (!StringUtils.isEmpty(value)) {
				entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(e);
		}
	}		
	
	@Override
	public void addParam(String key, int value) {
		try {
			entity.addPart(key, new StringBody(Integer.toString(value), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(e);
		}
	}

	@Override
	public void addParam(String key, long value) {
		try {
			entity.addPart(key, new StringBody(Long.toString(value), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().error(e);
		}
	}
	
	public void addBitmapPart(String partName, Bitmap bitmap, String fileName) {
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The image is compressed fully into memory, and the overridden getContentLength
			// reports that byte count for the part.
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos);
			final byte[] data = baos.toByteArray();
	
			String encodedFileName = fileName;
			try {
				// URL-encodes the file name, so a space becomes +. If encoding fails, the raw name
				// is used.
				encodedFileName = URLEncoder.encode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.getInstance().error(e);
			}
			
			entity.addPart(partName, new InputStreamBody(new ByteArrayInputStream(data), "image/jpeg", encodedFileName) {
				@Override
				public long getContentLength() {
					return data.length;
				}
			});
		}
	}
	
	public void addFilePart(String partName, File file, String fileName) {
		// A file part needs a non-empty part name and file name; otherwise nothing is added.
		if (file != null && !StringUtils.isEmpty(partName) && !StringUtils.isEmpty(fileName)) {
			entity.addPart(partName, new FileBody(file, fileName));
		}
	}	
}
