/* Stand-in for the QQ SDK (no registry serves it): the listener that the SDK answers. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
