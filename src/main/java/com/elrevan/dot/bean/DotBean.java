/*
 * Carries one tracked event: the user, the event code, a free-form data string and two extra text
 * fields. ext1 and ext2 have getters but no setters, so nothing in this class fills them.
 */
package com.elrevan.dot.bean;

/**
 * 打点事件, one row of the "dot" table.
 */
public class DotBean {
    private String userId;
    private String eventCode;
    /**
     * Stored as a plain string; any structure inside it is up to the caller.
     */
    private String data;
    private String ext1;
    private String ext2;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }
}
