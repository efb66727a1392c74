/*
 * Shows the big playback-speed layout as a right-anchored popup. Its width is three tenths of the
 * screen width and its height matches its parent. The constructor inflates the layout before
 * configuring the window, because setContentView needs the inflated view.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

/**
 * 倍速
 */
public class TKSpeedBigPopupView extends PopupWindow {

    private View mView;

    private Context mContext;

    private String mContent;

    public TKSpeedBigPopupView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initWindowView();
        initListener();
    }

    private void initView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_speed_big,null);
    }

    private void initWindowView(){
        setContentView(mView);
        // Integer arithmetic: a screen width of 1920 gives 1920*3/10 = 576 pixels.
        setWidth(ScreenTools.getScreenWidth()*3/10);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(0x00000000));

        setOutsideTouchable(true);

        setClippingEnabled(false);

        setAnimationStyle(R.style.pop_animation);


    }

    private void initListener(){

    }

    /**
     * Gravity.RIGHT with zero offsets pins the panel to the right edge of the parent's window.
     */
    public void show(View parentView){
        showAtLocation(parentView, Gravity.RIGHT,0,0);
    }
}
