/*
 * Holds the host app's configuration as read from manifest meta-data: SDK app id and secret,
 * channel, callback URL, WeChat and QQ app ids, WeChat secret, game id and screen orientation.
 * Both WeChat entry activities read wx_app_id from it to create the WeChat API, so it has to be
 * filled before those callbacks arrive. callback_url can be set but not read back here.
 */
package com.elrevan.init.common.bean;

/**
 * Init data: the manifest meta-data read by InitUtils. orientation true is portrait.
 */
public class InitBean {
    private String app_id;
    private String app_secret;
    private String channelId;
    private String callback_url;
    /**
     * Passed to WXAPIFactory.createWXAPI in both WeChat entry activities.
     */
    private String wx_app_id;
    private String wx_app_secret;
    private String qq_app_id;
    private String game_id;
    /**
     * Defaults to false when never set, so an unset value is treated as not portrait.
     */
    private boolean orientation;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_secret() {
        return app_secret;
    }

    public void setApp_secret(String app_secret) {
        this.app_secret = app_secret;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public String getWx_app_id() {
        return wx_app_id;
    }

    public void setWx_app_id(String wx_app_id) {
        this.wx_app_id = wx_app_id;
    }

    public String getWx_app_secret() {
        return wx_app_secret;
    }

    public void setWx_app_secret(String wx_app_secret) {
        this.wx_app_secret = wx_app_secret;
    }

    public String getQq_app_id() {
        return qq_app_id;
    }

    public void setQq_app_id(String qq_app_id) {
        this.qq_app_id = qq_app_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public boolean isOrientation() {
        return orientation;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }
}
