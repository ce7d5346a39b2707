/*
 * Sends asynchronous form POST and GET requests to paths resolved against the base host, and
 * delivers the outcomes on the main thread through CallbackImpl. Each call builds its own client
 * with a 30-second read timeout and a 15-second connect timeout.
 */
package com.melvilia.game.utils.http.okhttp;

import com.melvilia.game.utils.http.HttpUrl;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkRequest {

  public static final long DEFAULT_READ_TIME_OUT = 30L;
  public static final long DEFAULT_CONNECT_TIME_OUT = 15L;

  /**
   * Parameters go into a form-encoded body; a null or empty map still sends a POST, with an empty
   * body.
   */
  public static void post(Map<String, String> params, String path, OkHttpCallback callback) {
    OkHttpClient okHttpClient = getHttpClient();
    String url = HttpUrl.getUrlWithHost(path);
    Request.Builder builder = new Request.Builder();
    FormBody.Builder bodyBuilder = new FormBody.Builder();
    if (params != null && !params.isEmpty()) {
      for (String key : params.keySet()) {
        bodyBuilder.add(key, params.get(key));
      }
    }
    builder.post(bodyBuilder.build());
    builder.url(url);
    Request request = builder.build();
    okHttpClient.newCall(request).enqueue(new CallbackImpl(callback));
  }

  public static void get(Map<String, String> params, String path, OkHttpCallback callback) {
    OkHttpClient okHttpClient = getHttpClient();
    String url = HttpUrl.getUrlWithHost(path);
    // Parameters become the query string; null or empty params leave the URL unchanged.
    String requestUrl = HttpUrl.getUrlWithMap(url, params);
    Request request = new Request.Builder().url(requestUrl).method("GET", null).build();
    okHttpClient.newCall(request).enqueue(new CallbackImpl(callback));
  }

  public static void get(Map<String, String> params, Map<String, String> headers, String path, OkHttpCallback callback) {
    OkHttpClient okHttpClient = getHttpClient();
    String url = HttpUrl.getUrlWithHost(path);
    String requestUrl = HttpUrl.getUrlWithMap(url, params);
    Request.Builder requestBuilder = new Request.Builder().url(requestUrl).method("GET", null);
    if (headers != null) {
      for (String key : headers.keySet()) {
        // addHeader keeps earlier values for the same name rather than replacing them.
        requestBuilder.addHeader(key, headers.get(key));
      }
    }
    Request request = requestBuilder.build();
    okHttpClient.newCall(request).enqueue(new CallbackImpl(callback));
  }

  /**
   * A fresh client per call means no connection pool or settings are shared between requests.
   */
  public static OkHttpClient getHttpClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
    builder.connectTimeout(DEFAULT_CONNECT_TIME_OUT, TimeUnit.SECONDS);
    return builder.build();
  }
}
