package com.elrevan.login.utils;

import com.elrevan.login.beans.UserDataResponse;

/**
 * 第三方登陆
 */
public interface LoginListener {

    /**
     * 登陆开始
     */
    void startLogin();

    /**
     * 登陆结束
     */
    void endLogin();

    /**
     * 登陆成功，返回用户数据
     *
     * @param data 用户登陆信息
     */
    void successLogin(UserDataResponse data);
}
