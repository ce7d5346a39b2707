/* Stand-in for the QQ SDK (no registry serves it): an error that the SDK reports. */
package com.tencent.tauth;

public class UiError {

    public int errorCode;

    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
