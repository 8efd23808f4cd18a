/*
 * Mutable result handed to ElreVanCallBack; its public fields are set directly, as
 * SplashScreenDialog does with code 200.
 */
package com.elrevan;

import java.util.Map;

/**
 * SDK 回调结果: code 200 为成功, data 为服务器返回的数据
 */
public class ElreVanResult {

    public int code;
    public String msg;
    /**
     * Raw Map, so callers cast its values themselves.
     */
    public Map data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }
}
