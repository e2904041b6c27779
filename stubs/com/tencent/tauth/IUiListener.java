/*
 * Stand-in for the QQ sign-in SDK's listener (the SDK is not served): the outcomes of a login.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
