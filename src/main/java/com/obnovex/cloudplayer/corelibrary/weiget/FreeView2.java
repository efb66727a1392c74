package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small bubble the floating window shrinks to. It drags, keeps its place and tells a drag from
 * a tap the same way as FreeView.
 */
public class FreeView2 extends FreeView {

    public FreeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
