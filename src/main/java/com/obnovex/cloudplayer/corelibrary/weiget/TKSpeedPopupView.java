/*
 * Offers five playback speeds in a popup, either as a small panel above an anchor view (screen
 * type 0) or as a full-height panel on the right (screen type 1). The constructor inflates the
 * matching layout, wires the five speed TextViews to onClick, and then sizes the window, in that
 * order, since each step needs views found by the previous one. setCurrentSpeed highlights the
 * entry whose label matches the given speed. A tap highlights the chosen entry, sends its float
 * value to SpeedChangeListener and dismisses the popup.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;

/**
 * 倍速
 */
public class TKSpeedPopupView extends PopupWindow implements View.OnClickListener {

    private View mView;

    private TextView m05Tv, m1Tv, m125Tv, m15Tv, m2Tv;

    private Context mContext;

    private int popupWidth;
    private int popupHeight;

    private LinearLayout mSpeedContainer;

    /**
     * Compared against each entry's label text in setCurrentSpeed, so it must use the same format
     * as the layout labels.
     */
    private String speed = "1X";

    // 0：小弹窗，1：右侧全高弹窗
    private int mScreen = 0;

    /**
     * Any screen type other than 0 or 1 inflates no layout, so the later findViewById calls need
     * one of those two values.
     */
    public TKSpeedPopupView(Context context, int screenType) {
        super(context);
        this.mContext = context;
        mScreen = screenType;
        initView();
        initListener();
        initWindowView();
    }

    public TKSpeedPopupView(Context context) {
        this(context,0);
    }

    private void initView(){
        if (mScreen == 1){
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_speed_big,null);
        }else if (mScreen == 0){
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_speed_small,null);
        }

        m05Tv = (TextView) mView.findViewById(R.id.speed_0_5_tv);
        m1Tv = (TextView) mView.findViewById(R.id.speed_1_tv);
        m125Tv = (TextView) mView.findViewById(R.id.speed_1_25_tv);
        m15Tv = (TextView) mView.findViewById(R.id.speed_1_5_tv);
        m2Tv = (TextView) mView.findViewById(R.id.speed_2_tv);
        mSpeedContainer = (LinearLayout) mView.findViewById(R.id.speed_container_ll);
    }

    private void initListener(){
        m05Tv.setOnClickListener(this);
        m1Tv.setOnClickListener(this);
        m125Tv.setOnClickListener(this);
        m15Tv.setOnClickListener(this);
        m2Tv.setOnClickListener(this);
    }

    private void initWindowView(){
        setContentView(mView);
        if (mScreen == 1){
            Log.d("goyw","ScreenTools.getScreenWidth() * 3 / 10 "+ScreenTools.getScreenWidth()*3/10);
            // Integer arithmetic: a pad 2000 pixels wide gives a 600-pixel panel; other devices
            // use three tenths of the screen height, so 1080 gives 324.
            if (ScreenTools.getInstance().isPad(mContext)){
                setWidth(ScreenTools.getScreenWidth()*3/10);
            }else{
                setWidth(ScreenTools.getScreenHeight()*3/10);
            }
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.pop_animation);
        }else if (mScreen == 0){
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Measuring with unspecified specs gives the layout's natural size before the window
            // is shown; show needs that size to place the panel.
            mView.measure(0,0);
            popupWidth = mView.getMeasuredWidth();
            popupHeight = mView.getMeasuredHeight();
        }

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setClippingEnabled(false);
    }

    /**
     * Type 0 worked example: an anchor at x=300 that is 100 wide, with a 160-wide popup, gives x =
     * 300 + 50 - 80 = 270. With the anchor at y=900, a 200-high popup and dp2px(40) = 120, the
     * popup sits at y = 900 - 200 - 120 = 580.
     */
    public void show(View parentView){
        if (mScreen == 1){
            showAtLocation(parentView, Gravity.RIGHT,0,0);
        }else if (mScreen == 0){
            int anchorPosition[] = new int[2];
            parentView.getLocationOnScreen(anchorPosition);
            showAtLocation(parentView, Gravity.NO_GRAVITY,
                    anchorPosition[0] + parentView.getWidth() / 2 - popupWidth / 2,
                    anchorPosition[1] - popupHeight- ScreenUtil.dp2px(mContext,40));
        }
    }

    private SpeedChangeListener speedChangeListener;
    public void setSpeedChangeListener(SpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }
    /**
     * The speed label resource counts as "1.0X". Every child of the speed container is cast to
     * TextView, and a child is highlighted only when its text equals the speed exactly.
     */
    public void setCurrentSpeed(String speed){
        this.speed = speed;
        if(mContext.getResources().getString(R.string.video_speed).equals(speed)){
            this.speed = "1.0X";
        }
        Log.d("goyw","speed"+this.speed);
        for (int i = 0; i < mSpeedContainer.getChildCount(); i++){
            TextView tv = (TextView) mSpeedContainer.getChildAt(i);
            if (this.speed.equals(tv.getText().toString()))
            {
                tv.setTextColor(Color.parseColor("#FF3997F8"));
            } else
            {
                tv.setTextColor(Color.parseColor("#FFFFFFFF"));
            }
        }
    }
    public interface SpeedChangeListener{
        void speedChange(float speed);
    }
    @Override
    public void onClick(View v){
        // Without a listener a tap does nothing and the popup stays open. Otherwise all five
        // entries are reset to white before the tapped one gets the indicator colour, so only one
        // stays highlighted.
        if (null != speedChangeListener){
            m05Tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
            m1Tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
            m125Tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
            m15Tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
            m2Tv.setTextColor(mContext.getResources().getColor(android.R.color.white));

            int id = v.getId();
            if (id == R.id.speed_0_5_tv) {
                m05Tv.setTextColor(mContext.getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(0.5f);
            } else if (id == R.id.speed_1_tv) {
                m1Tv.setTextColor(mContext.getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(1);
            } else if (id == R.id.speed_1_25_tv) {
                m125Tv.setTextColor(mContext.getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(1.25f);
            } else if (id == R.id.speed_1_5_tv) {
                m15Tv.setTextColor(mContext.getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(1.5f);
            } else if (id == R.id.speed_2_tv) {
                m2Tv.setTextColor(mContext.getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(2);
            }
            // Dismisses after reporting.
            dismiss();
        }
    }
}
