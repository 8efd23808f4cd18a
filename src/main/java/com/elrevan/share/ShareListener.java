/*
 * ShareController calls this once per share attempt, with the result it built.
 */
package com.elrevan.share;

import com.elrevan.ElreVanResult;

/**
 * 分享结果: code 200 已调起分享, -1 目标应用不可用
 */
public interface ShareListener {
    void onFinshed(ElreVanResult result);
}
