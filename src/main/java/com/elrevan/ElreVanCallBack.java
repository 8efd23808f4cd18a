/*
 * Callback receiving an ElreVanResult when an SDK operation ends.
 */
package com.elrevan;

/**
 * SDK 结果回调
 */
public interface ElreVanCallBack {

    void onFinshed(ElreVanResult result);
}
