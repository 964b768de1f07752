/*
 * Sends HTTP requests to the backend with Apache Commons HttpClient: a GET that returns text, a
 * multipart POST that uploads files, and a GET whose body is decoded into a Bitmap. Each attempt
 * builds a new client with 20-second timeouts and no library retries. Each request is tried at
 * most twice, with a one-second pause after the first HttpException or IOException; a second such
 * failure becomes an AppException. Cookie and User-Agent values live in static fields shared by
 * every call, and a successful upload refreshes the cookie.
 */
package com.demo.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.common.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;

/**
 * api接口管理类
 * 
 */
public final class HttpApi {
	/**
	 * Cookie header value for get and upload, loaded lazily from the "cookie" config key and
	 * replaced after an upload that receives cookies.
	 */
	private static String cookieCache = null;
	/**
	 * Built on first use by getUserAgent and reused by later calls.
	 */
	private static String userAgentCache = null;
	/**
	 * Read only by appendParams, to URL-encode query values.
	 */
	private static String charset = "UTF-8";
	/**
	 * Used for both connection setup and socket reads, on the client and on each method.
	 */
	private static final int TIMEOUT_MS = 20000;

	private static String getCookie(AppContext appContext) {
		if (cookieCache == null || cookieCache == "") {
			cookieCache = appContext.getConfig("cookie");
		}
		return cookieCache;
	}

	/**
	 * Produces a string like "APP/1.2_12/Android/<release>/<model>/<uuid>". The id comes from
	 * config, or is generated once and saved so later builds reuse it.
	 */
	private static String getUserAgent(AppContext appContext) {
		if (userAgentCache == null || userAgentCache == "") {
			StringBuilder ua = new StringBuilder("APP");
			ua.append('/' + appContext.getPackageInfo().versionName + '_'
					+ appContext.getPackageInfo().versionCode);// app版本信息
			ua.append("/Android");// 手机系统平台
			ua.append("/" + android.os.Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + android.os.Build.MODEL);// 手机型号
			String uniqueId = appContext.getConfig("APP_UNIQUEID");
			if (StringUtils2.isEmpty(uniqueId)) {
				uniqueId = UUID.randomUUID().toString();
				appContext.saveConfig("APP_UNIQUEID", uniqueId);
			}
			ua.append("/" + uniqueId);// 客户端唯一标识
			userAgentCache = ua.toString();
		}
		return userAgentCache;
	}

	/**
	 * A new client per attempt. The retry handler is set to zero retries, so only the loops in
	 * get, upload and loadBitmap repeat a request.
	 */
	private static HttpClient createClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter("http.protocol.cookie-policy",
				"compatibility");
		httpClient.getParams().setParameter("http.method.retry-handler",
				new DefaultHttpMethodRetryHandler(0, false));
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(TIMEOUT_MS);
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(TIMEOUT_MS);
		httpClient.getParams().setParameter("http.protocol.content-charset",
				"GBk");
		return httpClient;
	}

	/**
	 * The virtual host fixes the Host header to api.service.example whatever host the URL names.
	 * loadBitmap passes null for cookie and user agent.
	 */
	private static GetMethod buildRequest(String url, String cookie,
			String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(TIMEOUT_MS);
		httpGet.getParams().setVirtualHost("api.service.example");
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	/**
	 * Adds '?' when the URL has none, then "&key=value" per entry, and finally turns "?&" into
	 * "?". For example, "/a" with {p=1} becomes "/a?&p=1" and then "/a?p=1", while "/a?x=2"
	 * becomes "/a?x=2&p=1". A null value encodes as "null", and the key order follows HashMap
	 * iteration.
	 */
	static String appendParams(String url,
			HashMap<String, Object> params) {

		StringBuilder paramStr = new StringBuilder(url);
		if (params != null && params.size() > 0) {
			int index = paramStr.indexOf("?");
			if (index < 0) {
				paramStr.append('?');
			}
			for (String key : params.keySet()) {
				paramStr.append('&');
				paramStr.append(key);
				paramStr.append('=');

				try {
					// If encoding fails, the key and '=' are already written, so the pair is sent
					// with an empty value.
					paramStr.append(URLEncoder.encode(
							String.valueOf(params.get(key)), HttpApi.charset));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
		return paramStr.toString().replace("?&", "?");
	}

	/**
	 * Returns the body of a 200 response. Any other status throws httpStatusError from inside the
	 * try block.
	 */
	public static String get(AppContext appContext, String url,
			HashMap<String, Object> params) throws AppException {

		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);

		String responseBody = "";
		GetMethod httpGet = null;
		int time = 0;
		String paramUrl = url;
		do {
			try {
				HttpClient httpClient = createClient();
				if (params != null) {
					// Recomputed from the original url on each attempt, so a retry never adds the
					// parameters twice.
					paramUrl = appendParams(url, params);
				}
				httpGet = buildRequest(paramUrl, cookie, userAgent);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != 200) {
					throw AppException.httpStatusError(statusCode);
				}
				responseBody = httpGet.getResponseBodyAsString();
				break;
			} catch (HttpException e) {
				// The first failure sets time to 1, sleeps and loops again. The second sets it to
				// 2 and throws. An interrupt during the sleep is ignored.
				time++;
				if (time < 2) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
				} else {
					e.printStackTrace();
					throw AppException.httpError(e);
				}
			} catch (IOException e) {
				time++;
				if (time < 2) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
				} else {
					throw AppException.fromException(e);
				}
			} finally {
				// 释放连接
				httpGet.releaseConnection();
			}
		} while (time < 2);
		// Strips every control character, including newlines and tabs, so "a\nb" comes back as
		// "ab".
		return responseBody.replaceAll("\\p{Cntrl}", "");
	}

	public static String upload(AppContext appContext, String url,
			Map<String, File> files) throws AppException {

		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);

		org.apache.commons.httpclient.methods.multipart.Part[] parts = new org.apache.commons.httpclient.methods.multipart.Part[files
				.size()];
		int i = 0;
		// Map keys become the part names. A file that can't be opened is only logged, and the
		// upload still goes ahead with the other files.
		for (String name : files.keySet()) {
			try {
				parts[i] = new org.apache.commons.httpclient.methods.multipart.FilePart(name,
						files.get(name));
				i++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Shrinks the array to the parts actually built, e.g. 3 files with one unreadable leaves
		// 2, so no null slot reaches the multipart entity.
		parts = java.util.Arrays.copyOf(parts, i);

		String responseBody = "";
		PostMethod httppost = null;
		int time = 0;
		do {
			try {
				HttpClient httpClient = createClient();
				httppost = new PostMethod(url);
			
					httppost.getParams().setSoTimeout(TIMEOUT_MS);
					httppost.getParams().setVirtualHost("api.service.example");
					httppost.setRequestHeader("Connection", "Keep-Alive");
					httppost.setRequestHeader("Cookie", cookie);
					httppost.setRequestHeader("User-Agent", userAgent);
					httppost.getParams()
							.setParameter("http.protocol.content-charset", "GBK");
			
				// Built from the method params set just above, including the GBK content charset.
				MultipartRequestEntity entity = new MultipartRequestEntity(parts,httppost.getParams());
				httppost.setRequestEntity(entity);
				int statusCode = httpClient.executeMethod(httppost);
				if (statusCode != 200) {
					throw AppException.httpStatusError(statusCode);
				}
				if (statusCode == 200) {
					// 保存cookie
					org.apache.commons.httpclient.Cookie[] cookies = httpClient.getState()
							.getCookies();
					// Each cookie's toString is followed by ';'. The client is new, so its state
					// holds only cookies set during this request. When none arrive, the stored
					// cookie is kept.
					String tmpcookies = "";
					for (org.apache.commons.httpclient.Cookie ck : cookies) {
						tmpcookies += ck.toString() + ";";
					}
					if (appContext != null && tmpcookies != "") {
						appContext.saveConfig("cookie", tmpcookies);
						cookieCache = tmpcookies;
					}
				}
				responseBody = httppost.getResponseBodyAsString();
				break;
			} catch (HttpException e) {
				time++;
				if (time < 2) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
				} else {
					e.printStackTrace();
					throw AppException.httpError(e);
				}
			} catch (IOException e) {
				time++;
				if (time < 2) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
				} else {
					e.printStackTrace();
					throw AppException.fromException(e);
				}
			} finally {
				// 释放连接
				httppost.releaseConnection();
			}
		} while (time < 2);
		return responseBody.replaceAll("\\p{Cntrl}", "");
	}

	/**
	 * Sends no cookie or user agent. BitmapFactory returns null for data it can't decode, and this
	 * method then returns null.
	 */
	public static Bitmap loadBitmap(String url) throws AppException {

		Bitmap bmp = null;
		GetMethod httpGet = null;
		int time = 0;
		do {
			try {
				HttpClient httpClient = createClient();
				httpGet = buildRequest(url, null, null);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != 200) {
					throw AppException.httpStatusError(statusCode);
				}
				InputStream inputStream = httpGet.getResponseBodyAsStream();
				bmp = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				break;
			} catch (HttpException e) {
				time++;
				if (time < 2) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
				} else {
					e.printStackTrace();
					throw AppException.httpError(e);
				}
			} catch (IOException e) {
				time++;
				if (time < 2) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
				} else {
					e.printStackTrace();
					throw AppException.fromException(e);
				}
			} finally {
				// 释放连接
				httpGet.releaseConnection();
			}
		} while (time < 2);
		return bmp;
	}
}
