package com.elrevan.login.beans;

/**
 * 登录成功的用户数据 (LoginListener.successLogin).
 */
public class UserDataResponse {
}
