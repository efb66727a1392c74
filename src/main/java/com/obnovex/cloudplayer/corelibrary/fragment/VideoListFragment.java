/*
 * Shows a scrolling list of videos and passes the user's choices to a host listener. The fragment
 * keeps one list instance that it shares with the adapter, and reFresh replaces that list's
 * contents in place. It can also fetch a single media item's details over HTTP and hand the parsed
 * result to an OnMediaInfoListener.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.adapter.VideoListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.VideoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements VideoListAdapter.ClickListener{

    private RecyclerView recyclerview;
    private VideoListAdapter videoListAdapter;
    private List<VideoEntity> list = new ArrayList<>();
    private String companyId;
    private String packageId;
    private TextView noData;
    private VideoListAdapter.ClickListener videoClick;
    private OnMediaInfoListener listener;
    private boolean isRight = true;

    /**
     * This overload stores no isRight entry, so onCreateView's getBoolean returns false and
     * replaces the field's default of true.
     */
    public static VideoListFragment newInstance(String companyId, String packageId){
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("companyId", companyId);
        bundle.putString("packageId", packageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static VideoListFragment newInstance(String companyId, String packageId, boolean isRight){
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("companyId", companyId);
        bundle.putString("packageId", packageId);
        bundle.putBoolean("isRight", isRight);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setVideoClick (VideoListAdapter.ClickListener videoClick){
        this.videoClick = videoClick;
    }

    private int selectedIndex = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when no activity is attached, and then no views or adapter are created.
        View view = null;
        if (getActivity() != null){
            view = LayoutInflater.from(getActivity()).inflate(R.layout.video_list_fragment, container,false);
            if (getArguments() != null){
                companyId = getArguments().getString("companyId");
                packageId = getArguments().getString("packageId");
                isRight = getArguments().getBoolean("isRight");
            }

            recyclerview = (RecyclerView)view.findViewById(R.id.rv_video_list);
            noData = (TextView)view.findViewById(R.id.no_data);
            recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter gets the same list instance the fragment keeps, so changing that list
            // and calling notifyDataSetChanged is enough to update the rows.
            videoListAdapter = new VideoListAdapter(getContext(), list,this, isRight);
            recyclerview.setAdapter(videoListAdapter);
        }


        return view;
    }

    @Override
    public void onClick(VideoEntity entity, VideoEntity oldEntity) {
        if (entity == null || entity.getAssetId() == null){//不能点击
            return;
        }
        // Rows without an asset id stop above; the rest go to the host with the previous entity as
        // well.
        if(videoClick != null){
            videoClick.onClick(entity, oldEntity);
        }
    }

    /**
     * An empty input only shows the no-data view and leaves the earlier items on screen. A
     * non-empty input replaces the contents and hides the no-data view. The null checks allow
     * calls before the views exist.
     */
    public void reFresh(List<VideoEntity> list){
        if(list.size() == 0){
            if(noData != null){
                noData.setVisibility(View.VISIBLE);
            }
        }else {
            this.list.clear();
            this.list.addAll(list);
            if (videoListAdapter != null) videoListAdapter.notifyDataSetChanged();
            if(noData != null){
                noData.setVisibility(View.GONE);
            }
        }
    }

    public void playNextVideo(){
        if (videoListAdapter != null)videoListAdapter.playNextVideo();
    }

    /**
     * Requests the media item by id, passing the company as a query parameter and "v2" to
     * HttpUtils, and parses the reply into VideoInfoEntity. On success, isFirst is passed through
     * unchanged to the listener. Failures are dropped, so the listener hears nothing back.
     */
    public void getMediaInfo(String companyId, String mediaId, boolean isFirst){

        HttpUtils.doHttpReqeust("GET", "https://newapi.mediahost.example/vod/clientapi/media/" + mediaId + "?company_id=" + companyId, null, "v2", VideoInfoEntity.class, new HttpUtils.ObjectCallback<VideoInfoEntity>() {
            @Override
            public void onSuccess(VideoInfoEntity videoInfoEntity) {
                if (listener != null)
                    listener.onSuccess(videoInfoEntity, isFirst);
            }

            @Override
            public void onFaileure(int errno, Exception e) {

            }
        });
    }

    public void setOnMediaInfoListener(OnMediaInfoListener listener) {
        this.listener = listener;
    }

    public interface OnMediaInfoListener{
        void onSuccess(VideoInfoEntity videoInfoEntity, boolean isFirst);
    }
}
