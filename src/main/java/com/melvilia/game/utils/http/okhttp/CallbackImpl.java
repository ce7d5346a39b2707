/*
 * Passes OkHttp's background-thread callbacks on to an OkHttpCallback on the main thread. A 2xx
 * body is handed over as text. Failures come as string codes: "702" for I/O errors, "701" for a
 * null pointer such as a missing body, "700" for anything else, or the HTTP status for non-2xx
 * replies.
 */
package com.melvilia.game.utils.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallbackImpl implements Callback {

  private Handler handler;
  public OkHttpCallback callback;

  public CallbackImpl(OkHttpCallback callback) {
    this.callback = callback;
    // Bound to the main looper, so results reach the UI thread whichever thread built this object.
    handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void onFailure(Call call, IOException e) {
    try {
      if (e != null) {
        onFailure("702", e.getMessage());
      } else {
        onFailure("700", "其他错误");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      onFailure("700", "其他错误");
    }
  }

  @Override
  public void onResponse(Call call, Response response) {
    try {
      if (response.isSuccessful()) {
        onSuccess(response.body().string());
      } else {
        onFailure(response.code() + "", response.message());
        response.close();
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
      onFailure("701", e.getMessage());
    } catch (IOException e) {
      onFailure("702", e.getMessage());
    } catch (Exception e) {
      onFailure("700", e.getMessage());
    }
  }

  private void onSuccess(final String result) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Checked only when the posted task runs, so clearing the public callback field before
        // then silently drops the result.
        if (callback != null) {
          callback.onSuccess(result);
        }
      }
    });
  }

  private void onFailure(final String code, final String message) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onFailure(code, message);
        }
      }
    });
  }
}
