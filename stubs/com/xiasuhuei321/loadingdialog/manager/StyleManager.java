// Stand-in for LoadingDialog's StyleManager (com.xiasuhuei321.loadingdialog, not served by any registry):
// keeps the values it is given.
package com.xiasuhuei321.loadingdialog.manager;

public class StyleManager {
    private boolean anim;
    private int repeatTime;
    private int contentSize;
    private boolean intercept;

    public StyleManager Anim(boolean anim) {
        this.anim = anim;
        return this;
    }

    public StyleManager repeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
        return this;
    }

    public StyleManager contentSize(int contentSize) {
        this.contentSize = contentSize;
        return this;
    }

    public StyleManager intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }
}
