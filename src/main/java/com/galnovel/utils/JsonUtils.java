/*
 * Runs a background GET that fetches JSON for a bracketed list of ids, maps each id to its array
 * under the "bike" object, posts that map to a Handler and then counts down a shared latch so a
 * waiting thread can go on. Static helpers do a plain GET returning the body text, or read any
 * entity into a String.
 */
package com.galnovel.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils extends Thread{
	private String id=null;
	private CountDownLatch threadsSignal;
	public Handler mChildHandler = null;
	
	public JsonUtils(CountDownLatch signal)
	{
		threadsSignal = signal;
	}
	/**
	 * The id text is expected in the form a List prints, such as "[3, 7]", because run strips the
	 * brackets and splits on ", ".
	 */
	public JsonUtils(String id,Handler handler, CountDownLatch signal)//构造函数
	{
		this.id=id;
		this.mChildHandler = handler;
		threadsSignal = signal;
	}
	public void run()//get请求
	{
		HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		String src_url = "http://bikeapi.example/?sid=";
		// For "[3, 7]" the steps give "3, 7", then {"3","7"}, and the URL ends "sid=3,7," with a
		// comma after every id.
		String idl = id.replaceAll("[\\[\\]]", "");
		String[] ids = idl.split(", ");
		for(int i=0;i<ids.length;i++)
			src_url = src_url + ids[i] + ",";
		HttpGet getMethod = new HttpGet(src_url);
		try {
			HttpResponse response = httpClient.execute(getMethod); // 获取响应
			
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)//非200不再重试，按网络错误处理
			{
				throw new IOException(response.getStatusLine().toString());
			}
				String returnValue = retrieveInputStream(response.getEntity());
				HashMap<String,JSONArray> result = new HashMap<String,JSONArray>();
				JSONObject jsObj = new JSONObject(returnValue);
				jsObj = jsObj.getJSONObject("bike");
				// An id that is missing from the "bike" object throws here and is only left out of
				// the map, so the other ids are still returned.
				for(int i=0;i<ids.length;i++)
				{
					JSONArray value;
					try {
						value = jsObj.getJSONArray(ids[i]);
						result.put(ids[i], value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// The map goes to the Handler's thread as msg.obj, and nothing is sent when no
				// Handler was given or an exception ended the request earlier.
				if (mChildHandler != null)//需要进行返回
				{
					Message msg = mChildHandler.obtainMessage();
					msg.obj = result;
					mChildHandler.sendMessage(msg);
				}
					
				if (response.getEntity() != null) 
						response.getEntity().consumeContent();
			
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (JSONException e)
		{
			e.printStackTrace();
		}finally {
			getMethod.abort();
		}
		// This runs after the IOException or JSONException paths too, so a thread waiting on the
		// latch is released after a network or parse failure.
		threadsSignal.countDown();
	}
	
	/**
	 * Returns null when the request throws an IOException, the status is not 200 or the body
	 * can't be read whole.
	 */
	public static String getRequest(String src_url)//get请求
	{
		String returnValue = null;
		HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		HttpGet getMethod = new HttpGet(src_url);

		try {
			HttpResponse response = httpClient.execute(getMethod); // 获取响应
			
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)//非200不再重试，按网络错误处理
			{
			throw new IOException(response.getStatusLine().toString());
			}
			returnValue = retrieveInputStream(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			getMethod.abort();
		}
		return returnValue;
	}
	
	public static String retrieveInputStream(HttpEntity httpEntity) throws IOException {//将获取内容转化为String 形式
		long contentLength = httpEntity.getContentLength();
		int length;
		// An unknown length (-1) or one over 10000 uses 10000 chars, which sets only the chunk
		// size, not how much is read.
		if (contentLength < 0 || contentLength > 10000)
			length = 10000;
		else
			length = (int) contentLength;
		StringBuffer stringBuffer = new StringBuffer(length);
		InputStreamReader inputStreamReader = new InputStreamReader(
				httpEntity.getContent(), HTTP.UTF_8);
		char[] buffer = new char[length];
		int count;
		// With a declared length of 0 the read asks for 0 chars, so the loop stops at once and an
		// empty string is returned.
		while ((count = inputStreamReader.read(buffer, 0, length)) > 0) {
			stringBuffer.append(buffer, 0, count);
		}
		return stringBuffer.toString();
	}
	
}
