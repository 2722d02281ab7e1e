/*
 * Gives the dialogs in this package one window layout: content spans the screen width, sits at the
 * bottom centre and uses a shared enter and exit animation. Both constructors make the dialog
 * cancelable, and the one-argument form uses the base_dialog style.
 */
package com.quaviro.note.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quaviro.note.R;
import com.quaviro.note.util.DensityUtil;

public class BaseDialog extends Dialog{
    
    public BaseDialog(Context context) {
        super(context, R.style.base_dialog);
        setCancelable(true);
    }
    
    public BaseDialog(Context context, int style) {
        super(context, style);
        setCancelable(true);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own params, so full width and
        // wrapped height are supplied here instead.
        ViewGroup.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        setContentView(view, params);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        Window dialogWindow = getWindow();
        // Without a window the content is still set, but no placement is applied.
        if(dialogWindow == null){
            return;
        }
        dialogWindow.setWindowAnimations(R.style.DialogOutAndInStyle);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setLayout(DensityUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
