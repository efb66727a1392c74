/*
 * Shows a list of videos with thumbnail, title, play and viewer counts and duration, and marks the
 * one playing through each entity's select flag. A row click (after a network check) or
 * playNextVideo moves the flag, rebinds every row and calls the listener with the new and old
 * entities. The old entity comes from getSelectPosition, which falls back to row 0 when nothing is
 * flagged. The right-side flag only picks the title color of rows that are not playing.
 */
package com.obnovex.cloudplayer.corelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKBaseApplication;
import com.obnovex.cloudplayer.corelibrary.TKUtils;
import com.obnovex.cloudplayer.corelibrary.entity.VideoEntity;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private List<VideoEntity> mlist;
    private Context mContext;
    /**
     * Set while binding the playing row and whenever the selection moves. playNextVideo recomputes
     * it from the flags rather than reading it.
     */
    private int currentSelectIndex = 0;
    private ClickListener listener;
    /**
     * Defaults to true, and only the four-argument constructor can change it.
     */
    private boolean isRight = true;

    public VideoListAdapter(Context context, List<VideoEntity> list) {
        this.mContext = context;
        this.mlist = list;
    }

    public VideoListAdapter(Context context, List<VideoEntity> list, ClickListener l) {
        this.mContext = context;
        this.mlist = list;
        this.listener = l;
    }

    public VideoListAdapter(Context context, List<VideoEntity> list, ClickListener l, boolean isRight) {
        this.mContext = context;
        this.mlist = list;
        this.listener = l;
        this.isRight = isRight;
    }

    @NonNull
    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoListAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListAdapter.ViewHolder holder, int position) {
        VideoEntity bean = mlist.get(position);
        // A null or empty url leaves the thumbnail view untouched. A failed load shows the default
        // image.
        if (bean.getVideoPicUrl() != null && !bean.getVideoPicUrl().equals("")) {
            Glide.with(mContext).load(bean.getVideoPicUrl()).error(R.mipmap.image_default).into(holder.img_video_thum);
        }
        // The playing indicator is loaded through Glide for every row, though only the playing row
        // makes it visible.
        Glide.with(mContext).load(R.mipmap.playing).into(holder.palying);
        if (isRight) {
            holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.design_default_color_background));
        } else {
            holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.video_title));
        }

        if (bean.getVideoTitle() != null) {
            holder.tv_title.setText(bean.getVideoTitle());
        }
        if (bean.getPv() != null) {
            holder.tv_play_num.setText(bean.getPv());
        }
        if (bean.getUv() != null) {
            holder.tv_people_num.setText(bean.getUv());
        }
        if (bean.getDurationTime() != null) {
            holder.video_timelong.setText(bean.getDurationTime());
        }
        // The playing row swaps its duration for the indicator and takes the indicator title
        // color, replacing the color set above.
        if (bean.isSelect()) {
            holder.video_timelong.setVisibility(View.GONE);
            holder.palying.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.colorIndicator));
            currentSelectIndex = position;
        } else {
            holder.video_timelong.setVisibility(View.VISIBLE);
            holder.palying.setVisibility(View.GONE);
            if (isRight) {
                holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.design_default_color_background));
            } else {
                holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.video_title));
            }
        }
        // The click handler is set only when a listener exists.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network the click only shows a notice, and the flags and the
                    // listener are left alone.
                    if (!TKUtils.isNetworkAvailable(TKBaseApplication.myApplication.getApplicationContext())) {
                        Toast.makeText(TKBaseApplication.myApplication.getApplicationContext(), TKBaseApplication.myApplication.getApplicationContext().getString(R.string.video_no_network),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // As in playNextVideo, the old index comes from the flags, read before they are
                    // cleared. The listener is called even when the row already playing is
                    // clicked. In that case both arguments are the same entity.
                    int oldIndex = getSelectPosition(mlist);
                    if (mlist != null && mlist.size() > 0) {
                        for (int i = 0; i < mlist.size(); i++) {
                            mlist.get(i).setSelect(false);
                        }
                    }
                    //切换当前选中的video
                    currentSelectIndex = position;
                    mlist.get(currentSelectIndex).setSelect(true);
                    notifyDataSetChanged();
                    // Example: with row 2 playing, clicking row 4 calls onClick(row 4, row 2).
                    // With no row flagged, oldIndex is 0, so row 0 is reported as the old entity.
                    listener.onClick(bean, mlist.get(oldIndex));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title, tv_play_num, tv_people_num, video_timelong;
        private ImageView img_video_thum, palying;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_play_num = itemView.findViewById(R.id.tv_play_num);
            tv_people_num = itemView.findViewById(R.id.tv_people_num);
            img_video_thum = itemView.findViewById(R.id.img_avator);
            video_timelong = itemView.findViewById(R.id.video_timelong);
            palying = itemView.findViewById(R.id.video_playing);
        }
    }

    public List<VideoEntity> getListInfo() {
        return mlist;
    }

    /**
     * Moves the flag forward by one from the flagged row. Example: with five rows and row 2
     * flagged, row 3 gets flagged and onClick(row 3, row 2) is called. With row 4 flagged it shows
     * the last-video notice and changes nothing. With nothing flagged it starts from row 0 and
     * moves to row 1.
     */
    public void playNextVideo() {
        //播放下一个
        int oldIndex = getSelectPosition(mlist);
        currentSelectIndex = oldIndex;
        if (currentSelectIndex == mlist.size() - 1) {
            Toast.makeText(mContext, mContext.getString(R.string.video_lasted), Toast.LENGTH_SHORT).show();
            return;
        }
        currentSelectIndex = currentSelectIndex + 1;

        if (mlist != null && mlist.size() > 0) {
            for (int i = 0; i < mlist.size(); i++) {
                mlist.get(i).setSelect(false);
            }
        }
        mlist.get(currentSelectIndex).setSelect(true);
        notifyDataSetChanged();
        // Unlike the click path, this path works without a listener: the selection still moves and
        // the rows still rebind.
        if (listener != null) {
            listener.onClick(mlist.get(currentSelectIndex), mlist.get(oldIndex));
        }
    }

    /**
     * Returns the first flagged index, or 0 for a null list, an empty list or no flag at all, so
     * callers cannot tell row 0 flagged apart from nothing flagged.
     */
    private int getSelectPosition(List<VideoEntity> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelect()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Receives the newly selected entity and the one flagged before it. Both may be the same
     * entity.
     */
    public interface ClickListener {
        void onClick(VideoEntity entity, VideoEntity oldEntity);

    }
}
