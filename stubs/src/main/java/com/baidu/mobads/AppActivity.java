/*
 * Stand-in for Baidu's landing page activity (outside code, not available here): only its action
 * bar theme setting is used; the theme is kept.
 */
package com.baidu.mobads;

public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    static ActionBarColorTheme actionBarColorTheme;

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
        actionBarColorTheme = theme;
    }
}
