/*
 * Shows a video list in a dialog that slides in from the right edge, and passes the user's picks
 * back to the host player activity. The list is passed in through the arguments bundle, read in
 * onCreateView, and handed to a VideoListAdapter that reports clicks to this fragment. Each click
 * goes to an optional outside listener first, then the adapter's list info is sent to the host
 * activity. onStart sizes and places the window once the dialog exists. getMediaInfo runs a
 * separate POST request whose result goes to the listener set through setOnMediaInfoListener.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.activity.TKCloudPlayerActivity;
import com.obnovex.cloudplayer.corelibrary.adapter.VideoListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.VideoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRightDialogFragment extends DialogFragment implements VideoListAdapter.ClickListener {
    public static final String EXTRA_LIST = "extra_list";
    public static final int REQEST_CODE = 1111;
    private ImageView imgClosed;
    private RecyclerView recyclerview;
    private TextView noData;
    public VideoListAdapter videoListAdapter;
    private VideoListFragment.OnMediaInfoListener listener;
    /**
     * Replaced in onCreateView by the list from the arguments.
     */
    private List<VideoEntity> videoList = new ArrayList<>();

    public static VideoRightDialogFragment newInstance(List<VideoEntity> videoEntityList) {

        Bundle args = new Bundle();
        // The cast only works when the given list's class is Serializable, as ArrayList is.
        args.putSerializable("videoList", (Serializable) videoEntityList);
        VideoRightDialogFragment fragment = new VideoRightDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an empty bundle with no "videoList" entry, so the list read in onCreateView comes
     * back null.
     */
    public static VideoRightDialogFragment newInstance() {

        Bundle args = new Bundle();

        VideoRightDialogFragment fragment = new VideoRightDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Optional, so onClick checks it for null before forwarding.
     */
    private VideoListAdapter.ClickListener videoClick;

    public void setVideoClick(VideoListAdapter.ClickListener videoClick) {
        this.videoClick = videoClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style and the missing title to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done here rather than in onCreateView because by onStart the dialog and its window exist
        // and can be resized.
        initWindow();
    }

    /**
     * 设置参数
     */
    private void initWindow() {
        Window window = getDialog().getWindow();

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attr = window.getAttributes();
        window.getAttributes().windowAnimations = R.style.pop_animation;  //添加动画。
        // Width is integer-divided: on a pad with a 2000 px wide screen it is 3*2000/10 = 600; on
        // a phone with a 1080 px tall screen it is 2*1080/5 = 432.
        if (getContext() != null && ScreenTools.getInstance().isPad(getContext())) {
            attr.width = (3 * ScreenTools.getScreenWidth()) / 10;
        } else {
            attr.width = (2 * ScreenTools.getScreenHeight()) / 5;
        }
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.RIGHT;   //设置dialog 在view中的位置

        // With the dim flag set and an amount of zero, the content behind the panel is not
        // darkened.
        attr.dimAmount = 0.0f;       //去背景遮盖
        attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attr);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*去掉Dialog默认的Title*/
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog, null);

        //获取界面的控件，并添加对应的点击事件
        imgClosed = (ImageView) view.findViewById(R.id.img_closed);
        imgClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置布局
        videoList = (List<VideoEntity>) getArguments().getSerializable("videoList");
        recyclerview = view.findViewById(R.id.rv_video_list);
        noData = view.findViewById(R.id.no_data);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoListAdapter = new VideoListAdapter(getContext(), videoList, this);
        recyclerview.setAdapter(videoListAdapter);
        //返回整个布局对象。
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onClick(VideoEntity entity, VideoEntity oldEntity) {
        // The outside listener is told first, so it sees the click before the host activity gets
        // the result.
        if (videoClick != null) {
            videoClick.onClick(entity, oldEntity);
        }
        // Only a non-empty list is sent, so the activity never gets an empty result.
        if (videoListAdapter.getListInfo() != null && videoListAdapter.getListInfo().size() > 0) {
            // The list goes under EXTRA_LIST and is passed straight to the host's onActivityResult
            // with REQEST_CODE and RESULT_OK; this only works when the host is a
            // TKCloudPlayerActivity.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_LIST, (Serializable) videoListAdapter.getListInfo());
            ((TKCloudPlayerActivity) getActivity()).onActivityResult(REQEST_CODE, Activity.RESULT_OK, intent);
        }
    }

    /**
     * The asset id is sent as the only POST parameter, and the parsed VideoInfoEntity is handed
     * on.
     */
    public void getMediaInfo(String assetId) {
        Map<String, String> params = new HashMap<>();
        params.put("assetId", assetId);

        HttpUtils.doHttpReqeust("POST", "https://newapi.vodservice.example/vod/clientapi/getMediaInfo", params, VideoInfoEntity.class, new HttpUtils.ObjectCallback<VideoInfoEntity>() {
            @Override
            public void onSuccess(VideoInfoEntity entity) {
                if (listener != null) {

                    // Nothing is delivered when no listener is set.
                    listener.onSuccess(entity, false);
                }
            }

            // A failed request calls no one, so listeners hear only of successes.
            @Override
            public void onFaileure(int errorCode, Exception ex) {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must be called before getMediaInfo for its result to reach anyone.
     */
    public void setOnMediaInfoListener(VideoListFragment.OnMediaInfoListener listener) {
        this.listener = listener;
    }
}
