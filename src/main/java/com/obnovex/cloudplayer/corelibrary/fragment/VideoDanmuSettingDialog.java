/*
 * A full-height side panel at the right edge adjusts bullet-comment display: show area, opacity
 * and text size. Each MySeekBar reports to the OnSettingListener only when the finger lifts, in
 * onStopTrackingTouch. The opacity and size values are also echoed into label TextViews, and
 * onResume refreshes those labels from the bars' current progress. The panel width depends on
 * whether ScreenTools reports a tablet, and on phones the section titles get adjusted top margins.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.entity.VideoEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;
import com.obnovex.cloudplayer.corelibrary.weiget.MySeekBar;

import java.io.Serializable;
import java.util.List;

/**
 * 弹幕设置窗体
 */

public class VideoDanmuSettingDialog extends DialogFragment {


    /**
     * These bars are filled in onCreateView and keep their progress only while the view exists;
     * the initial values come from the setProgress calls there.
     */
    private MySeekBar show_area_seekbar;
    private MySeekBar color_trans_seekbar;
    private MySeekBar text_size_seekbar;
    private TextView textSizeTilte;
    private TextView colorTransTitle;
    private TextView danmuTitle;
    private TextView areaTitle;

    private TextView color_value;
    private TextView size_value;

    /**
     * 弹幕设置改变监听事件
     */
    private OnSettingListener listener;

    /**
     * The list is stored under "videoList"; the cast requires a Serializable list such as an
     * ArrayList.
     */
    public static VideoDanmuSettingDialog newInstance(List<VideoEntity> list) {
        Bundle args = new Bundle();
        args.putSerializable("videoList", (Serializable) list);
        VideoDanmuSettingDialog dialogFragment = new VideoDanmuSettingDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static VideoDanmuSettingDialog newInstance() {
        Bundle args = new Bundle();
        VideoDanmuSettingDialog dialogFragment = new VideoDanmuSettingDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses the DanmuSettingDialog style rather than the MyDialog style used by the bottom
        // sheets.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DanmuSettingDialog);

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

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The slide animation is set on the same attributes object that setAttributes applies
        // below.
        lp.windowAnimations = R.style.pop_animation;
        // 如果是平板
        if (this.getContext() != null && ScreenTools.getInstance().isPad(this.getContext())) {

            // On a tablet the width is 3/10 of the screen width, e.g. 2000 px gives 600.
            // Multiplying before dividing keeps integer math from truncating the fraction to 0.
            attributes.width = ScreenTools.getScreenWidth() * 3 / 10;
        } else { // 如果是手机
            // On a phone the width is 2/5 of the screen height, e.g. 1080 gives 432; a landscape
            // player is assumed by using height here.
            attributes.width = ScreenTools.getScreenHeight() * 2 / 5;
        }
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.RIGHT;
        // The dim flag is set but the amount is zero, so content behind the panel stays undimmed.
        attributes.dimAmount = 0f;      //背景变暗程度
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_danmusetting_dialog, null);
        show_area_seekbar = (MySeekBar) view.findViewById(R.id.show_area_seekbar);
        color_trans_seekbar = (MySeekBar) view.findViewById(R.id.color_trans_seekbar);
        text_size_seekbar = (MySeekBar) view.findViewById(R.id.text_size_seekbar);
        textSizeTilte = (TextView) view.findViewById(R.id.text_size_tilte);
        colorTransTitle = (TextView) view.findViewById(R.id.color_trans_tilte);
        danmuTitle = (TextView) view.findViewById(R.id.danmu_tilte);
        areaTitle = (TextView) view.findViewById(R.id.area_tilte);
        // The starting state is size step 1, which the listener maps to 16 (standard), and opacity
        // 100, matching the labels onResume writes.
        text_size_seekbar.setProgress(1);
        color_trans_seekbar.setProgress(100);

        color_value = (TextView) view.findViewById(R.id.color_value);
        size_value = (TextView) view.findViewById(R.id.size_value);

        // On phones the margins are edited in place on each title's existing LayoutParams, before
        // the view is returned, so they apply at first layout: 30 dp above size, opacity and area,
        // and none above the top title.
        if (!ScreenTools.getInstance().isPad(getActivity())) {
            LinearLayout.LayoutParams sizeTvParams = (LinearLayout.LayoutParams) textSizeTilte.getLayoutParams();
            sizeTvParams.topMargin = ScreenUtil.dp2px(getActivity(), 30);
            LinearLayout.LayoutParams colorTvParams = (LinearLayout.LayoutParams) colorTransTitle.getLayoutParams();
            colorTvParams.topMargin = ScreenUtil.dp2px(getActivity(), 30);
            LinearLayout.LayoutParams danTvParams = (LinearLayout.LayoutParams) danmuTitle.getLayoutParams();
            danTvParams.topMargin = 0;
            LinearLayout.LayoutParams aeTvParams = (LinearLayout.LayoutParams) areaTitle.getLayoutParams();
            aeTvParams.topMargin = ScreenUtil.dp2px(getActivity(), 30);
        }
        // Tick marks are placed as fractions of the track: three for the show area, and four for
        // text size, matching the size steps 0 to 3 handled below.
        show_area_seekbar.setTickPositons(new float[]{0.0f, 0.5f, 1.0f});
        text_size_seekbar.setTickPositons(new float[]{0.0f, 0.33f, 0.66f, 1.0f});
        getDialog().setCanceledOnTouchOutside(true);
        show_area_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The area is sent as raw progress, and only on release, so dragging alone sends
            // nothing.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onDanmuAreaChange(seekBar.getProgress());
                }
            }
        });
        color_trans_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onColorTranChange(seekBar.getProgress());
                }
                // The percentage label updates even when no listener is set.
                color_value.setText(seekBar.getProgress() + "%");
            }
        });
        text_size_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the step to a font size as progress*2+14: 0→14, 1→16, 2→18, 3→20.
                if (listener != null) {
                    // 转换成详细大小
                    listener.onTextSizeChange((seekBar.getProgress() * 2) + 14);
                }
                // Any progress outside 0 to 3 leaves the size label unchanged.
                if (seekBar.getProgress() == 0) {
                    size_value.setText(getString(R.string.textsizesmall));
                } else if (seekBar.getProgress() == 1) {
                    size_value.setText(getString(R.string.textsizestandard));
                } else if (seekBar.getProgress() == 2) {
                    size_value.setText(getString(R.string.textsizeslarge));
                } else if (seekBar.getProgress() == 3) {
                    size_value.setText(getString(R.string.textsizessuperlarge));
                }
            }
        });

        return view;
    }

    /**
     * 设置弹幕设置修改监听回调
     *
     * @param listener
     */
    public void setOnSettingChangerListener(OnSettingListener listener) {
        // The listener is stored and read on each release, so setting it after the dialog is shown
        // still takes effect for later drags.
        this.listener = listener;
    }

    /**
     * 弹幕设置修改监听
     */
    public interface OnSettingListener {

        /**
         * 弹幕显示区域修改
         *
         * @param progress 显示区域进度
         */
        public void onDanmuAreaChange(int progress);

        /**
         * 弹幕透明度修改
         *
         * @param progress 透明度0～100
         */
        public void onColorTranChange(int progress);

        /**
         * 字体大小修改
         *
         * @param progress 字体大小14（小) 16（正常）18（大) 20（超大）
         */
        public void onTextSizeChange(int progress);
    }

    @Override
    public void onResume() {
        // This repeats the label logic from the release handlers so the labels show the starting
        // progress (100% and standard) before any drag. The null checks cover a resume without
        // views.
        if (color_trans_seekbar != null && color_value != null) {
            color_value.setText(color_trans_seekbar.getProgress() + "%");
        }
        if (text_size_seekbar != null && size_value != null) {
            if (text_size_seekbar.getProgress() == 0) {
                size_value.setText(getString(R.string.textsizesmall));
            } else if (text_size_seekbar.getProgress() == 1) {
                size_value.setText(getString(R.string.textsizestandard));
            } else if (text_size_seekbar.getProgress() == 2) {
                size_value.setText(getString(R.string.textsizeslarge));
            } else if (text_size_seekbar.getProgress() == 3) {
                size_value.setText(getString(R.string.textsizessuperlarge));
            }
        }
        // super.onResume is called after the labels are written.
        super.onResume();
    }
}
