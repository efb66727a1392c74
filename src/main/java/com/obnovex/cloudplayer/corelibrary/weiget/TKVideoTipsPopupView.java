/*
 * Shows a tip above the progress bar at the current playback point, with a time label and text set
 * through setContent. show computes the thumb's screen x from the seek bar's drawables, limits the
 * text width near the left edge, measures the view and centres the popup on that x. A tap on the
 * tip opens ADWebviewActivity with the stored path as the "url" extra when one was given.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.activity.ADWebviewActivity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;

/**
 * @desc 进度条上方的提示消息
 */
public class TKVideoTipsPopupView extends PopupWindow {
    private View mView;
    private Context mContext;
    private TextView time;
    private TextView tipsContent;
    private String url;

    private int popupWidth;
    private int popupHeight;

    public TKVideoTipsPopupView(Context context) {
        super(context);
        this.mContext = context;
        initWindowView();
    }

    public void show(View parentView,float currentPosition) {
        int anchorPosition[] = new int[2];
        parentView.getLocationOnScreen(anchorPosition);

        // The anchor must be a MySeekBar and mContext an Activity, or the casts throw. The thumb x
        // is taken as the bar's right end minus the progress and thumb widths, plus
        // currentPosition times the progress width: with x=0, width 1000, progress 900, thumb 40
        // and 0.5, it gives 1000 - 900 - 40 + 450 = 510.
        int progressLength = ((MySeekBar) parentView).getProgressDrawable().getBounds().width();
        int thumbLength = ((MySeekBar) parentView).getThumb().getBounds().width();
        // 当前进度在屏幕上的横坐标
        float currentThumbPosition = anchorPosition[0] + parentView.getWidth() - progressLength - thumbLength +
                progressLength * currentPosition;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Near the left edge the text is no wider than the thumb's x, which limits how far left
        // the centred popup reaches; elsewhere the limit is 180dp.
        if (currentThumbPosition <= ScreenUtil.dp2px(mContext,110)){
            tipsContent.setMaxWidth((int) currentThumbPosition);
        }else{
            mView.measure(0, 0);
            tipsContent.setMaxWidth(ScreenUtil.dp2px(mContext,180));
        }
        mView.measure(0, 0);
        popupWidth = mView.getMeasuredWidth();
        popupHeight = mView.getMeasuredHeight();
        // Centred on the thumb and lifted by its own height plus the notch height from
        // ScreenTools.
        showAtLocation(parentView, Gravity.NO_GRAVITY,
                (int)currentThumbPosition- popupWidth / 2,
                anchorPosition[1] - popupHeight- ScreenTools.getNotchInScreenHeight((Activity) mContext));
    }

    private void initWindowView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_video_tips, null);
        time = mView.findViewById(R.id.time);
        tipsContent = mView.findViewById(R.id.tips_content);
        setContentView(mView);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setClippingEnabled(false);

        mView.setOnClickListener(view -> {
            // Null or empty paths make the tap do nothing.
            if (url != null&&!url.equals("")){
                Intent in = new Intent(mContext, ADWebviewActivity.class);
                in.putExtra("url",url);
                mContext.startActivity(in);
            }
        });
    }

    /**
     * The text views exist once initWindowView has run in the constructor; the path is kept for
     * the tap handler.
     */
    public void setContent(String cont, String timeStr,String path){
        if (time !=null){
            time.setText(timeStr);
        }
        url = path;
        if (tipsContent !=null){
            tipsContent.setText(cont);
        }
    }
}
