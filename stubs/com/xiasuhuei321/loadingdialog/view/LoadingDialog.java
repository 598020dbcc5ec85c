// Stand-in for LoadingDialog (com.xiasuhuei321.loadingdialog.view): keeps the style it is given.
package com.xiasuhuei321.loadingdialog.view;

import com.xiasuhuei321.loadingdialog.manager.StyleManager;

public class LoadingDialog {
    /**
     * Nothing reads this style back here. The real library applies it to the dialogs it builds
     * afterwards.
     */
    private static StyleManager style;

    public static void initStyle(StyleManager manager) {
        style = manager;
    }
}
