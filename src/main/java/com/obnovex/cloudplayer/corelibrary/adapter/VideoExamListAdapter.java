/*
 * Shows the answer options of a video question and tracks which ones are chosen through each
 * option's select flag. The single-choice flag picks the check icon set and the click rule. The
 * full-view flag, together with ScreenTools' pad check, picks the row layout. Each click updates
 * the flags, rebinds every row and passes the whole list to the optional listener, so the caller
 * reads the chosen options from the flags.
 */
package com.obnovex.cloudplayer.corelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.util.List;

public class VideoExamListAdapter extends RecyclerView.Adapter<VideoExamListAdapter.ViewHolder> {
    private List<VideoQuestionEntity.VideoAnswerInfo> mlist;
    private Context mContext;
    private boolean isSingleChoice;
    /**
     * Used only when views are created: true on a non-pad screen selects the full-screen phone
     * layout.
     */
    private boolean isFullView;
    private ExamItemLisenter listener;

    public VideoExamListAdapter(Context context, List<VideoQuestionEntity.VideoAnswerInfo> list, boolean isSingle) {
        this.mContext = context;
        this.mlist = list;
        this.isSingleChoice = isSingle;
    }

    public VideoExamListAdapter(Context context, List<VideoQuestionEntity.VideoAnswerInfo> list, boolean isSingle, boolean isFull) {
        this.mContext = context;
        this.mlist = list;
        this.isSingleChoice = isSingle;
        this.isFullView = isFull;
    }

    public VideoExamListAdapter(Context context, List<VideoQuestionEntity.VideoAnswerInfo> list, boolean isSingle, boolean isFull, ExamItemLisenter l) {
        this.mContext = context;
        this.mlist = list;
        this.isSingleChoice = isSingle;
        this.isFullView = isFull;
        this.listener = l;
    }

    @NonNull
    @Override
    public VideoExamListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isFullView && !ScreenTools.getInstance().isPad(mContext)) {
            return new VideoExamListAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_anwser_full_phone, parent, false));
        } else {
            return new VideoExamListAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_anwser, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull VideoExamListAdapter.ViewHolder holder, int position) {
        VideoQuestionEntity.VideoAnswerInfo bean = mlist.get(position);
        // Single and multiple choice each use their own pair of selected and default drawables,
        // and the option's flag decides which one of the pair shows.
        if (isSingleChoice) {
            if (bean.isSelect()) {
                holder.check_state.setImageResource(R.drawable.choice_selected);
            } else {
                holder.check_state.setImageResource(R.drawable.choice_default);
            }
        } else {
            if (bean.isSelect()) {
                holder.check_state.setImageResource(R.drawable.multiple_choice_selected);
            } else {
                holder.check_state.setImageResource(R.drawable.multiple_choice_default);
            }
        }
        if (bean.getAnswer() != null) {
            holder.anwser_text.setText(bean.getAnswer());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In single choice every flag is cleared first, so the toggle below always sets
                // the clicked option, and clicking the chosen option keeps it chosen. Example:
                // with options A, B, C and B chosen, clicking A leaves only A chosen, and clicking
                // B again leaves only B chosen. In multiple choice a click just toggles that one
                // option.
                if (isSingleChoice) {
                    //单选
                    reSetSelect(mlist);
                }
                bean.setSelect(!bean.isSelect());
                notifyDataSetChanged();
                if(listener != null){
                    // The listener receives the adapter's own list, after the flags have changed.
                    listener.OnItemClick(mlist);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    public List<VideoQuestionEntity.VideoAnswerInfo> getListInfo() {
        return mlist;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView anwser_text;
        private ImageView check_state;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            anwser_text = itemView.findViewById(R.id.anwser_text);
            check_state = itemView.findViewById(R.id.check_state);
        }
    }

    /**
     * Accepts any list, though the click handler passes the adapter's own. A null or empty list
     * does nothing, and this method does not rebind.
     */
    public void reSetSelect(List<VideoQuestionEntity.VideoAnswerInfo> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(false);
            }
        }
    }

    public interface ExamItemLisenter {
        void OnItemClick(List<VideoQuestionEntity.VideoAnswerInfo> list);
    }
}
