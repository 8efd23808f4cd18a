/*
 * Stand-in for Baidu's landing page activity (outside code, not available here): only its action
 * bar theme setting is used, and there is no landing page to theme.
 */
package com.baidu.mobads;

public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
