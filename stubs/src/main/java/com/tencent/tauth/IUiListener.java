/*
 * Stand-in for the QQ SDK's answer listener (outside code, not available here): a QQ call answers
 * through one of these three.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
