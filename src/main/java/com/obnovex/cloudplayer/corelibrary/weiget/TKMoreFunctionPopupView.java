/*
 * Shows a full-size popup built from the more-function layout, with a list area and a skip button
 * whose visibility follows the question's jump-over flag. Every constructor, setContent and
 * setIsFullView run initWindowView again, which re-inflates the layout and replaces all view
 * references. The stored question decides the skip button on each rebuild. ExamClickListener
 * declares the right, wrong and skip callbacks, each receiving the question.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.adapter.VideoExamListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;

public class TKMoreFunctionPopupView extends PopupWindow
{
    private boolean isSelected = false;
    private View mView;
    private TextView title;
    private TextView commit;
    private TextView skip;
    private ImageView examPic;
    private RecyclerView answerList;
    private VideoExamListAdapter adapter;
    private Context mContext;
    private VideoQuestionEntity.VideoQuestion videoExam;
    private ExamClickListener listener;
    private TKVd parentView;
    private RelativeLayout anwser_thum_ll;

    public TKMoreFunctionPopupView(Context context)
    {
        super(context);
        this.mContext = context;
        initWindowView();
    }

    public TKMoreFunctionPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamClickListener listener, boolean isFullView)
    {
        super(context);
        this.mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        initWindowView();
    }

    public TKMoreFunctionPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamClickListener listener, boolean isFullView, TKVd parentView)
    {
        super(context);
        this.mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.parentView = parentView;
        initWindowView();
    }

    public TKMoreFunctionPopupView(Context context, boolean isFullView, TKVd parentView)
    {
        super(context);
        this.mContext = context;
        this.parentView = parentView;

        initWindowView();
    }

    /**
     * Rebuilds the whole view for the new question. PopupWindow ignores setContentView while it is
     * showing, so this belongs before show.
     */
    public void setContent(VideoQuestionEntity.VideoQuestion videoExam)
    {
        this.videoExam = videoExam;
        initWindowView();
    }

    public void setListener(ExamClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Rebuilds the view from the stored question and context.
     */
    public void setIsFullView(boolean isFullView)
    {
        initWindowView();
    }

    /**
     * The window matches its parent, so centring on the passed view's window fills it.
     */
    public void show(View parentView)
    {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    private void initWindowView()
    {
        // A fresh inflation each call means views from an earlier call are dropped, along with any
        // state set on them.
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_more_function, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        title = (TextView) mView.findViewById(R.id.title);
        commit = (TextView) mView.findViewById(R.id.answer_commit);
        skip = (TextView) mView.findViewById(R.id.answer_skip);
        examPic = (ImageView) mView.findViewById(R.id.anwser_thum);
        answerList = (RecyclerView) mView.findViewById(R.id.anwser_list);
        answerList.setLayoutManager(new LinearLayoutManager(mContext));
        if (videoExam != null)
        {
            if (videoExam.getType() != null && videoExam.getType().equals("1"))
            {
            } else
            {
            }
        }
        // The skip button shows only when the flag is exactly the string "1"; a null question, a
        // null flag or any other value hides it.
        if (videoExam != null && videoExam.getIsJumpOver() != null && videoExam.getIsJumpOver().equals("1"))
        {
            skip.setVisibility(View.VISIBLE);
        } else
        {
            skip.setVisibility(View.GONE);
        }

        setContentView(mView);

    }

    /**
     * Each callback receives the question currently held by the popup.
     */
    public interface ExamClickListener
    {
        void answerRigth(VideoQuestionEntity.VideoQuestion videoExam);

        void answerWrong(VideoQuestionEntity.VideoQuestion videoExam);
        void clickSkip(VideoQuestionEntity.VideoQuestion videoExam);

    }

}
