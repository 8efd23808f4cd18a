/*
 * Stand-in for the QQ SDK's error answer (outside code, not available here): the stand-in QQ
 * login never fails, so none is ever made.
 */
package com.tencent.tauth;

/**
 * Empty here. The QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
