/*
 * Shows a full-width, bottom-anchored dialog that lists the available video clarities and lets the
 * user pick one. A caller creates it with newInstance, registers a ClarityChangeListener and calls
 * setClarityData with a TKDataSource. setClarityData adds one label per URL key and highlights the
 * entry at currentUrlIndex. Tapping an entry reports its index to the listener, recolors every
 * entry from the data source's currentUrlIndex, shows a toast and dismisses the dialog.
 * setClarityData needs the container from onCreateView, so it can only run after the view has been
 * created.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKDataSource;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;

import java.io.Serializable;
import java.util.List;

public class ClarityDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mView;
    private LinearLayout mClarityLl;
    private TextView cancleBtn;
    private ClarityChangeListener clarityChangeListener;
    private String speed = "1X";

    /**
     * Stores the list under "videoList"; the cast throws ClassCastException if the given List
     * implementation is not Serializable.
     */
    public static ClarityDialogFragment newInstance(List<CourseWareEntity> list) {
        Bundle args = new Bundle();
        args.putSerializable("videoList", (Serializable) list);
        ClarityDialogFragment fragment = new ClarityDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as the one-argument factory, plus an "isEncode" flag in the arguments.
     */
    public static ClarityDialogFragment newInstance(List<CourseWareEntity> list, boolean isEncode) {
        Bundle args = new Bundle();
        args.putSerializable("videoList", (Serializable) list);
        args.putBoolean("isEncode", isEncode);
        ClarityDialogFragment fragment = new ClarityDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ClarityDialogFragment newInstance() {
        Bundle args = new Bundle();
        ClarityDialogFragment fragment = new ClarityDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the MyDialog theme with no title bar before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }
    @Override
    public void onStart() {
        super.onStart();
        initWindow();
    }

    /**
     * Makes the dialog span the full width at the bottom of the screen with wrapped height, a
     * transparent background, no decor padding and the dialog_animation transition.
     */
    private void initWindow() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        params = window.getAttributes();
        params.windowAnimations = R.style.dialog_animation;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflating with a null parent means the root's XML layout params are not applied; the
        // window attributes set in initWindow decide the dialog's size.
        mView = inflater.inflate(R.layout.fragment_clarity, null);
        mClarityLl = (LinearLayout) mView.findViewById(R.id.clarity_container_ll);
        cancleBtn = (TextView) mView.findViewById(R.id.cancle_btn);
        cancleBtn.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, so other clicks are ignored.
        if (v.getId() == R.id.cancle_btn) {
            dismiss();
        }
    }


    /**
     * 设置清晰度数据
     */
    public void setClarityData(TKDataSource jzDataSource) {
        // With an empty urlsMap no rows are added and only the cancel button shows. Rows are
        // appended without clearing the container, so a second call adds a second full set.
        int jzDataSourceSize = jzDataSource.urlsMap.size();
        for (int i = 0; i < jzDataSourceSize; i++) {
            String key = jzDataSource.getKeyFromDataSource(i);
            final TextView tv = new TextView(getActivity());
            tv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (i == 0) {
                tv.setPadding(ScreenUtil.dp2px(getActivity(), 35),
                        ScreenUtil.dp2px(getActivity(), 15),
                        ScreenUtil.dp2px(getActivity(), 35),
                        ScreenUtil.dp2px(getActivity(), 15));
            } else if (i == jzDataSourceSize - 1) {
                tv.setPadding(ScreenUtil.dp2px(getActivity(), 35),
                        ScreenUtil.dp2px(getActivity(), 15),
                        ScreenUtil.dp2px(getActivity(), 35),
                        ScreenUtil.dp2px(getActivity(), 15));
            } else {
                tv.setPadding(ScreenUtil.dp2px(getActivity(), 35),
                        ScreenUtil.dp2px(getActivity(), 15),
                        ScreenUtil.dp2px(getActivity(), 35),
                        ScreenUtil.dp2px(getActivity(), 15));
            }

            // The label comes from the part of the key before "_fgf_", with the resolution
            // appended, for example "720_fgf_..." gives the HD string followed by "(720P)".
            tv.setText(getClarityTxt(getActivity(),key));
            // The tag keeps the data-source index because insertion at position 0 reverses the
            // display order.
            tv.setTag(i);
            // Highlights the entry the data source currently plays and leaves the others black.
            if (i == jzDataSource.currentUrlIndex) {
                tv.setTextColor(Color.parseColor("#FF3997F8"));
            } else {
                tv.setTextColor(Color.parseColor("#000000"));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing: the dialog stays open and the
                    // colors are unchanged.
                    if (clarityChangeListener == null) return;
                    int index = (int) tv.getTag();

                    // The listener runs before the recolor loop, so the new highlight follows
                    // whatever currentUrlIndex the listener leaves in the data source.
                    clarityChangeListener.clarityChange(index);
                    for (int i = 0; i < mClarityLl.getChildCount(); i++) {
                        // The casts assume every child of the container is a TextView tagged with
                        // an Integer, as this method adds them.
                        TextView child = (TextView) mClarityLl.getChildAt(i);
                        if ((int) child.getTag() == jzDataSource.currentUrlIndex) {
                            child.setTextColor(Color.parseColor("#FF3997F8"));
                        } else {
                            child.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    String changeTip = getResources().getString(R.string.change_clarity);
                    // change_clarity is used as a format string and is filled with the tapped
                    // entry's label.
                    Toast.makeText(getActivity(), String.format(changeTip, tv.getText().toString()), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });
            // Each row is inserted at the front, so for keys 0, 1 and 2 the rows read 2, 1, 0 from
            // top to bottom.
            mClarityLl.addView(tv, 0);
        }
    }

    /**
     * Maps the resolution prefix of a key, the text before "_fgf_", to a localized clarity name. A
     * key without the separator is matched as a whole, and any prefix outside 360, 540, 720, 1080,
     * 1440 and 2160, including an empty key, falls back to the fluent string.
     */
    public static String getClarity(Context context, String key) {
        String clarity = context.getResources().getString(R.string.video_fluent);
        String[] keys = key.split("_fgf_");
        switch (keys[0]) {
            case "360":
                clarity = context.getResources().getString(R.string.video_fluent);
                break;
            case "540":
                clarity = context.getResources().getString(R.string.video_sd);
                break;
            case "720":
                clarity = context.getResources().getString(R.string.video_hd);
                break;
            case "1080":
                clarity = context.getResources().getString(R.string.video_fullhd);
                break;
            case "1440":
                clarity = context.getResources().getString(R.string.video_2k);
                break;
            case "2160":
                clarity = context.getResources().getString(R.string.video_4k);
                break;
        }
        return clarity;
    }
    /**
     * Same mapping as getClarity, but a matched prefix also gets the pixel height in parentheses,
     * for example "1080" gives the full-HD string plus "(1080P)". An unmatched prefix returns the
     * plain fluent string with no suffix.
     */
    private String getClarityTxt(Context context, String key) {
        String clarity = context.getResources().getString(R.string.video_fluent);
        String[] keys = key.split("_fgf_");
        switch (keys[0]) {
            case "360":
                clarity = context.getResources().getString(R.string.video_fluent) + "(360P)";
                break;
            case "540":
                clarity = context.getResources().getString(R.string.video_sd) + "(540P)";
                break;
            case "720":
                clarity = context.getResources().getString(R.string.video_hd) + "(720P)";
                break;
            case "1080":
                clarity = context.getResources().getString(R.string.video_fullhd) + "(1080P)";
                break;
            case "1440":
                clarity = context.getResources().getString(R.string.video_2k) + "(1440P)";
                break;
            case "2160":
                clarity = context.getResources().getString(R.string.video_4k) + "(2160P)";
                break;
        }
        return clarity;
    }


    /**
     * Receives the data-source index of the tapped entry, taken from its tag rather than its
     * position on screen.
     */
    public static interface ClarityChangeListener {
        void clarityChange(int index);
    }

    /**
     * Must be set before the user taps an entry; otherwise taps on clarity rows are ignored.
     */
    public void setClarityChangeListener(ClarityChangeListener clarityChangeListener) {
        this.clarityChangeListener = clarityChangeListener;
    }
}
