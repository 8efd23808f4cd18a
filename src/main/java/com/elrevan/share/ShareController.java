/*
 * Sends a plain-text share intent aimed at one app's package and tells the listener whether that
 * app could take it. The title becomes the subject, and the text and URL are joined by a newline.
 */
package com.elrevan.share;

import android.app.Activity;
import android.content.Intent;

import com.elrevan.ElreVanResult;

/**
 * 用系统分享 (ACTION_SEND) 发到指定应用
 */
public class ShareController {

    public static void share(Activity context, ShareDestination dest, ShareEntry entry, ShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(dest.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, entry.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, entry.getText() + "\n" + entry.getUrl());
        ElreVanResult result = new ElreVanResult();
        // A null from resolveActivity means nothing in the target package handles ACTION_SEND.
        // Code -1 is then reported instead of letting startActivity throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            result.code = -1;
            result.msg = "未安装分享应用";
        } else {
            context.startActivity(intent);
            result.code = 200;
            result.msg = "已调起分享";
        }
        listener.onFinshed(result);
    }
}
