/*
 * Abstract base for password entry views; subclasses keep the listener, a boolean flag, the
 * current mode and a failed-attempt count in these public fields and report success or lockout
 * through PasswordListener.
 */
package com.quaviro.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BasePasswordView extends LinearLayout {
    public PasswordListener passwordListener;
    public boolean realStatus = true;//默认真的状态
    public int status;//0输入第一次  1输入第二次 2验证
    /**
     * Wrong attempts in verify mode; the pattern subclass resets it to 0 when it reaches 2 and
     * fires onLockout.
     */
    public int errorCount = 0;
    public BasePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public abstract void setPasswordListener(PasswordListener passwordListener);
    public abstract void setRealStatus(boolean realStatus);
    public abstract void setStatus(int status);
    public interface PasswordListener {
        void onVerified();
        void onLockout();
    }
}
