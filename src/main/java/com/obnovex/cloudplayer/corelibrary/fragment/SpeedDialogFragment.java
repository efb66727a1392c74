/*
 * A bottom-anchored dialog lists five playback rates (0.5, 1, 1.25, 1.5 and 2) plus a cancel
 * button. All taps go through one onClick, which highlights the chosen row in colorIndicator,
 * passes the rate as a float to the SpeedChangeListener and dismisses. setCurrentSpeed highlights
 * the row whose label matches a text such as "1.25X"; it writes to the views directly, so it needs
 * onCreateView to have run first. onStart sizes the window to 349 dp at the bottom edge.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 倍速选择窗体
 */

public class SpeedDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView m05Tv;
    private TextView m1Tv;
    private TextView m125Tv;
    private TextView m15Tv;
    private TextView m2Tv;
    private TextView cancleBtn;
    private View mView;
    /**
     * Holds the last label given to setCurrentSpeed, after the video_speed text has been mapped to
     * "1.0X"; only that method reads it.
     */
    private String speed = "1X";
    /**
     * 倍速切换回调
     */
    private SpeedChangeListener speedChangeListener;

    /**
     * The cast requires the list itself to be Serializable, for example an ArrayList; any other
     * List type throws ClassCastException here.
     */
    public static SpeedDialogFragment newInstance(List<CourseWareEntity> list) {
        Bundle args = new Bundle();
        args.putSerializable("videoList", (Serializable) list);
        SpeedDialogFragment dialogFragment = new SpeedDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Same as the list factory, with an extra isEncode flag added to the arguments.
     */
    public static SpeedDialogFragment newInstance(List<CourseWareEntity> list, boolean isEncode) {
        Bundle args = new Bundle();
        args.putSerializable("videoList", (Serializable) list);
        args.putBoolean("isEncode", isEncode);
        SpeedDialogFragment dialogFragment = new SpeedDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static SpeedDialogFragment newInstance() {
        Bundle args = new Bundle();
        SpeedDialogFragment dialogFragment = new SpeedDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        initWindow();
    }

    /**
     * 初始化界面
     */
    private void initWindow() {

        // This window setup runs from onStart because getDialog() is only available after the
        // dialog has been created.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //软键盘不会自动弹出
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dialog_animation;
        // The height is 349 dp in pixels, taller than the more-function sheet because it holds
        // five rate rows plus cancel.
        attributes.height = ScreenUtil.dp2px(getActivity(), 349);
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog receives its content view, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(R.layout.fragment_speed, null);
        m05Tv = (TextView) mView.findViewById(R.id.speed_0_5_tv);
        m1Tv = (TextView) mView.findViewById(R.id.speed_1_tv);
        m125Tv = (TextView) mView.findViewById(R.id.speed_1_25_tv);
        m15Tv = (TextView) mView.findViewById(R.id.speed_1_5_tv);
        m2Tv = (TextView) mView.findViewById(R.id.speed_2_tv);
        cancleBtn = (TextView) mView.findViewById(R.id.cancle_btn);

        // All six views share this fragment as their click listener, and onClick tells them apart
        // by view id.
        m05Tv.setOnClickListener(this);
        m1Tv.setOnClickListener(this);
        m125Tv.setOnClickListener(this);
        m15Tv.setOnClickListener(this);
        m2Tv.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

        return mView;
    }

    /**
     * 切换倍速
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel does not return early, so with a listener set the code below still runs. No rate
        // branch matches, so all five rows turn black and dismiss is called a second time.
        if (id == R.id.cancle_btn) {
            dismiss();
        }
        // Without a listener, a rate tap does nothing at all: no highlight and no dismissal.
        if (speedChangeListener != null) {
            //更改颜色表示被点击
            m05Tv.setTextColor(getResources().getColor(android.R.color.black));
            m1Tv.setTextColor(getResources().getColor(android.R.color.black));
            m125Tv.setTextColor(getResources().getColor(android.R.color.black));
            m15Tv.setTextColor(getResources().getColor(android.R.color.black));
            m2Tv.setTextColor(getResources().getColor(android.R.color.black));

            if (id == R.id.speed_0_5_tv) {
                m05Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(0.5f);

            } else if (id == R.id.speed_1_tv) {
                m1Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
                // The int literals 1 and 2 widen to float, so the listener receives 1.0f and 2.0f.
                speedChangeListener.speedChange(1);

            } else if (id == R.id.speed_1_25_tv) {
                m125Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(1.25f);

            } else if (id == R.id.speed_1_5_tv) {
                m15Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(1.5f);
            } else if (id == R.id.speed_2_tv) {
                m2Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
                speedChangeListener.speedChange(2);
            }
            // The dialog closes after any tap once a listener is set, including cancel.
            dismiss();
        }
    }

    public void setSpeedChangeListener(SpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    /**
     * 设置当前倍速
     *
     * @param speed 倍速文本
     */
    public void setCurrentSpeed(String speed) {
        // Matching is exact text comparison. For example, "1.25X" highlights the 1.25 row, but
        // "1X" (this field's initial value) or "2X" match no branch and leave all five rows black.
        this.speed = speed;
        if (getResources().getString(R.string.video_speed).equals(speed)) {
            this.speed = "1.0X";
        }
        //更改颜色表示当前倍速
        m05Tv.setTextColor(getResources().getColor(android.R.color.black));
        m1Tv.setTextColor(getResources().getColor(android.R.color.black));
        m125Tv.setTextColor(getResources().getColor(android.R.color.black));
        m15Tv.setTextColor(getResources().getColor(android.R.color.black));
        m2Tv.setTextColor(getResources().getColor(android.R.color.black));
        if (this.speed.equals("1.0X")) {
            m1Tv.setTextColor(getResources().getColor(R.color.colorIndicator));

        } else if (this.speed.equals("0.5X")) {
            m05Tv.setTextColor(getResources().getColor(R.color.colorIndicator));

        } else if (this.speed.equals("1.25X")) {
            m125Tv.setTextColor(getResources().getColor(R.color.colorIndicator));

        } else if (this.speed.equals("1.5X")) {
            m15Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
        } else if (this.speed.equals("2.0X")) {
            m2Tv.setTextColor(getResources().getColor(R.color.colorIndicator));
        }

    }


    /**
     * 倍速切换时回调
     */
    public interface SpeedChangeListener {
        /**
         * Receives the chosen rate as a multiplier, one of 0.5, 1, 1.25, 1.5 or 2.
         */
        public void speedChange(float speed);
    }
}
