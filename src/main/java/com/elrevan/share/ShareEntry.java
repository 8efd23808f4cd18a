/*
 * Immutable share content. A null field is not rejected; ShareController's string concatenation
 * then writes the literal "null" into the shared text.
 */
package com.elrevan.share;

/**
 * 分享内容: 标题、文字、链接
 */
public class ShareEntry {
    private String title;
    private String text;
    private String url;

    public ShareEntry(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
