/*
 * Shows the small playback-speed layout just above an anchor view, centred horizontally on it. Its
 * natural size is measured once in the constructor and used for each later show.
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

/**
 * 倍速
 */
public class TKSpeedSmallPopupView extends PopupWindow {

    private View mView;
    private Context mContext;

    int popupWidth;
    int popupHeight;

    public TKSpeedSmallPopupView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initWindowView();
    }

    private void initView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_speed_small,null);

    }

    private void initWindowView(){
        setContentView(mView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);
        setClippingEnabled(false);

        // Unspecified measure specs give the layout's natural size, which is needed for
        // positioning before the window exists.
        mView.measure(0,0);
        popupWidth = mView.getMeasuredWidth();
        popupHeight = mView.getMeasuredHeight();
    }

    public void show(View parentView){
        int anchorPosition[] = new int[2];
        parentView.getLocationOnScreen(anchorPosition);
        // The popup's bottom edge meets the anchor's top: an anchor at (400, 1000) that is 120
        // wide, with a 200x150 popup, gives (400 + 60 - 100, 1000 - 150) = (360, 850).
        showAtLocation(parentView, Gravity.NO_GRAVITY,
                anchorPosition[0] + parentView.getWidth() / 2 - popupWidth / 2,
                anchorPosition[1] - popupHeight);
    }
}
