/*
 * Receives a response body on success, or a code and message on failure.
 */
package com.melvilia.game.utils.http.okhttp;

public interface OkHttpCallback {

  void onSuccess(String response);

  void onFailure(String code, String message);
}
