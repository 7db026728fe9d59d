// Stand-in for the NetEase IM UIKit: an on/off switch that reports taps (not setCheck) to its listener.
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    private OnChangedListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setCheck(boolean check) {
        setChecked(check);
    }

    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            listener.OnChanged(this, isChecked());
        }
    }
}
