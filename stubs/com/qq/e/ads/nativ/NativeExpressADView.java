// Stands in for the Tencent ad SDK's NativeExpressADView (com.qq.e.ads.nativ): a blank view with a
// small close control in its top right corner that reports onADClosed to the loader's listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize,
            NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(adSize.width, adSize.height));

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.GRAY);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        close.setPadding(padding, 0, padding, 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NativeExpressADView.this.listener != null) {
                    NativeExpressADView.this.listener.onADClosed(NativeExpressADView.this);
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /**
     * Lays the view out again and reports success; there is no ad content to draw.
     */
    public void render() {
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onRenderSuccess(this);
        }
    }

    /**
     * Takes the view off screen and empties it. Its close control reports nothing afterwards.
     */
    public void destroy() {
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
    }
}
