/*
 * Envelope of every answer parsed by GameSDKApiNetManager: numeric code, message text and typed
 * data.
 */
package com.elrevan.init.common.net.response;

/**
 * 服务器返回: {code, message, data}, code 200 为成功
 */
public class GameSDKBaseResponse<T> {

    private int code;
    private String message;
    private T data;

    /**
     * Only exactly 200 counts as success. An absent code stays 0, so isOk is false, and other
     * values such as 201 are failures too.
     */
    public boolean isOk() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GameSDKBaseResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
