/*
 * Stand-in for the QQ SDK's user info request (outside code, not available here): answers later on
 * the main looper with ret 0 and the user's nickname, gender and avatar URL, derived from the
 * session's openid, or once with the answer a test put in nextAnswer.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private QQToken qqToken;

    /** Set only by a test: the next answer, in place of the user's (QQ refusing, a field missing). */
    public static JSONObject nextAnswer;

    public UserInfo(Context context, QQToken token) {
        this.qqToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nextAnswer != null) {
                    JSONObject next = nextAnswer;
                    nextAnswer = null;
                    listener.onComplete(next);
                    return;
                }
                Map<String, Object> answer = new HashMap<>();
                String openId = qqToken.getOpenId();
                answer.put("ret", 0);
                // The QQ SDK returns the account's own nickname, gender and avatar from QQ's
                // server. Here the nickname is "QQ用户" plus the openid's last six characters, so an
                // openid ending in "A1B2C3" gives "QQ用户A1B2C3", and the gender is always "男".
                answer.put("nickname", "QQ用户" + openId.substring(openId.length() - 6));
                answer.put("gender", "男");
                answer.put("figureurl_qq", "https://qq-avatar.example.invalid/" + openId + "/100");
                listener.onComplete(new JSONObject(answer));
            }
        });
    }
}
