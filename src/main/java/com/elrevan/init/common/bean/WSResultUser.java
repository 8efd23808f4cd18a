/*
 * Three private fields with no accessors; values reach callers only through map conversion.
 */
package com.elrevan.init.common.bean;

/**
 * The user in the data of a login answer; read back as a map through WSJsonParser.
 */
public class WSResultUser {
    private String weuser_id;
    private String token;
    private String nickName;
}
