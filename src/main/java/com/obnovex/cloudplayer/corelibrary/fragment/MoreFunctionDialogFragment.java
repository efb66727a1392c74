/*
 * A bottom-anchored dialog offers two choices, playback speed and clarity, and hands each tap to
 * the ClickListener given through setFunctionClick before closing itself. newInstance stores an
 * isHaveData flag in the arguments, and onCreateView reads it to grey out the clarity row and make
 * it unclickable. onStart sizes the window to 279 dp at the bottom edge. setData fills the two
 * labels, but only once onCreateView has created them.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.adapter.CoursewareListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;

/**
 * 更多功能选择窗体
 */

public class MoreFunctionDialogFragment extends DialogFragment implements CoursewareListAdapter.ClickListener {

    public final static String EXTRA_LIST = "extra_list";
    public static final int REQEST_CODE = 1111;
    private TextView speedTxt;
    private TextView clarityTxt;
    private LinearLayout speedLl;
    private LinearLayout clarityLl;
    private TextView cancleBtn;
    private ImageView hdImg;
    private TextView hdTxt;
    private ClickListener listener;

    /**
     * Stores the flag under the "isHaveData" key, which is the same key onCreateView reads back.
     */
    public static MoreFunctionDialogFragment newInstance(boolean isHaveData) {
        Bundle args = new Bundle();
        args.putBoolean("isHaveData", isHaveData);

        MoreFunctionDialogFragment dialogFragment = new MoreFunctionDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * The bundle is left empty, so getBoolean("isHaveData") in onCreateView returns the Bundle
     * default of false and the clarity row starts disabled.
     */
    public static MoreFunctionDialogFragment newInstance() {
        Bundle args = new Bundle();
        MoreFunctionDialogFragment dialogFragment = new MoreFunctionDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog object is built, for the no-title
        // theme to apply.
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
        // getDialog() only returns a dialog once it has been created, which is why this setup runs
        // from onStart.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Both references come from getAttributes(), so the animation set on lp is carried by the
        // setAttributes(attributes) call at the end.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dialog_animation;
        // The height is 279 dp turned into pixels; the width spans the screen and the gravity pins
        // the sheet to the bottom.
        attributes.height = ScreenUtil.dp2px(getActivity(), 279);
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_more_function, null);
        // Both factories set a bundle, so getArguments() is non-null here; creating the fragment
        // without a factory would fail on this line.
        boolean isHaveData = getArguments().getBoolean("isHaveData");
        speedTxt = (TextView) view.findViewById(R.id.speed_txt);
        clarityTxt = (TextView) view.findViewById(R.id.clarity_txt);
        cancleBtn = (TextView) view.findViewById(R.id.cancle_btn);
        hdTxt = (TextView) view.findViewById(R.id.hd_txt);
        speedLl = (LinearLayout) view.findViewById(R.id.speed_Ll);
        clarityLl = (LinearLayout) view.findViewById(R.id.clarity_Ll);
        hdImg = (ImageView) view.findViewById(R.id.hd_img);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // When there is no clarity data, the HD icon and text switch to their disabled look and
        // the current clarity label is hidden.
        if (!isHaveData) {
            hdImg.setImageResource(R.drawable.hd_disable);
            hdTxt.setTextColor(getResources().getColor(R.color.video_hd_disable));
            clarityTxt.setVisibility(View.GONE);
        }
        getDialog().setCanceledOnTouchOutside(true);
        speedLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the tap still closes the dialog.
                if (listener != null) {
                    listener.onSpeedClick();
                }
                dismiss();
            }
        });
        clarityLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClartyClick();
                }
                dismiss();
            }
        });
        // After setOnClickListener, which makes the row clickable again.
        clarityLl.setClickable(isHaveData);


        return view;
    }


    /**
     * This is the adapter callback required by the implemented interface, and its empty body means
     * adapter clicks change nothing here.
     */
    @Override
    public void onClick(CourseWareEntity entity, CourseWareEntity oldEntity) {

    }


    /**
     * 设置功能选择回调
     *
     * @param listener
     */
    public void setFunctionClick(ClickListener listener) {
        // The listener is held in a field and read on every row tap, so it can be set before or
        // after the dialog is shown.
        this.listener = listener;
    }

    /**
     * 设置文本值
     *
     * @param speed
     * @param clarity
     */
    public void setData(String speed, String clarity) {
        // The null checks make a call made before onCreateView do nothing, and the text is not
        // stored, so that value is lost rather than applied later.
        if (speedTxt != null) {
            // If the caller passes the localized video_speed string, the label shows "1.0X"
            // instead.
            if (getResources().getString(R.string.video_speed).equals(speed)) {
                speed = "1.0X";
            }
            speedTxt.setText(speed);
        }
        if (clarityTxt != null) {
            clarityTxt.setText(clarity);
        }

    }

    public interface ClickListener {
        /**
         * 速度选择点击事件
         */
        public void onSpeedClick();

        /**
         * 清晰度点击事件
         */
        public void onClartyClick();
    }
}
