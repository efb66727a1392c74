/*
 * Shows the result of an answered in-video question as a popup, choosing its layout and window
 * size from the full-view flag and from whether ScreenTools reports a pad. The constructors store
 * the question, the listener, the flags and an optional TKVd, then call initWindowView.
 * initWindowView builds everything at once, including the swap to the wrong-answer image and text
 * when isRight is false. The commit button dismisses the popup and reports the stored outcome to
 * ExamResultsClickListener. show then places the window centred in the screen, or over the stored
 * TKVd on a pad in embedded playback.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

public class TKExamResultPopupView extends PopupWindow
{
    public LinearLayout backGround;
    private View mView;
    private TextView answerText;
    private TextView commit;
    private ImageView examResultPic;
    private Context mContext;
    private VideoQuestionEntity.VideoQuestion videoExam;
    private ExamResultsClickListener listener;
    /**
     * Defaults to true, so the one-argument constructor builds the big full-view layout.
     */
    private boolean isFullView = true;
    /**
     * Defaults to true; only the six-argument constructor can select the wrong-answer image, text
     * and button label.
     */
    private boolean isRight = true;
    /**
     * Only read on a pad when not in full view, where it supplies both the window size and the
     * screen position; only the constructors taking a TKVd set it.
     */
    private TKVd parentView;

    public TKExamResultPopupView(Context context)
    {
        super(context);
        this.mContext = context;
        initWindowView();
    }

    public TKExamResultPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamResultsClickListener listener, boolean isFullView)
    {
        super(context);
        this.mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.isFullView = isFullView;
        initWindowView();
    }

    public TKExamResultPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamResultsClickListener listener, boolean isFullView, TKVd parentView)
    {
        super(context);
        this.mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.isFullView = isFullView;
        this.parentView = parentView;
        initWindowView();
    }

    public TKExamResultPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamResultsClickListener listener, boolean isFullView, TKVd parentVeiw, boolean isRight)
    {
        super(context);
        this.mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.isFullView = isFullView;
        this.parentView = parentVeiw;
        this.isRight = isRight;
        initWindowView();
    }

    /**
     * On a pad in embedded playback the popup is placed over the stored TKVd, not the passed view.
     * The popup was sized to that TKVd, so with a 800x450 player the offsets from its screen
     * location are (800-800)/2 = 0 and (450-450)/2 = 0.
     */
    public void show(View parentView)
    {
        // Uses the same condition as the layout choice in initWindowView, so a popup sized to the
        // screen is centred in the window of the passed view.
        if (isFullView || !ScreenTools.getInstance().isPad(mContext))
        {
            showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } else
        {
            // 平板非全屏播放时，在播放器中居中展示
            int anchorPosition[] = new int[2];
            this.parentView.getLocationOnScreen(anchorPosition);
            showAtLocation(this.parentView, Gravity.NO_GRAVITY, anchorPosition[0] + (this.parentView.getWidth() - getWidth()) / 2, anchorPosition[1] + (this.parentView.getHeight() - getHeight()) / 2);
        }
    }

    private void initWindowView()
    {
        // A phone in embedded playback gets the small layout filling its parent; every other case
        // gets the big layout with an explicit pixel size.
        if(!isFullView&&!ScreenTools.getInstance().isPad(mContext)){
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_video_exam_result, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_video_exam_result_big, null);
            if(!isFullView&&ScreenTools.getInstance().isPad(mContext)){
                // Needs a non-null, already laid-out TKVd, because getWidth and getHeight return 0
                // before layout and would give a zero-sized window.
                setWidth(parentView.getWidth());
                setHeight(parentView.getHeight());
            }else if(isFullView&&ScreenTools.getInstance().isPad(mContext)){
                setWidth(ScreenTools.getScreenWidth());
                setHeight(ScreenTools.getScreenHeight());
            }else{
                // Width and height are taken crosswise: if getScreenWidth returns 1080 and
                // getScreenHeight returns 2340, the window is 2340 wide and 1080 high.
                setWidth(ScreenTools.getScreenHeight());
                setHeight(ScreenTools.getScreenWidth());
            }
        }

        examResultPic = (ImageView) mView.findViewById(R.id.result_pic);
        commit = (TextView) mView.findViewById(R.id.answer_commit);
        answerText = (TextView) mView.findViewById(R.id.answer_result_text);
        // The layout shows the right-answer state by default, so only the wrong case overwrites
        // the picture, result text and button label.
        if(!isRight){
            examResultPic.setImageResource(R.drawable.answerno);
            answerText.setText(mContext.getResources().getString(R.string.video_answer_wrong));
            commit.setText(mContext.getResources().getString(R.string.video_once_play));
        }
        commit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses first, then reports the outcome fixed at construction along with the
                // stored question, which stays null for the one-argument constructor.
                TKExamResultPopupView.this.dismiss();
                if (listener != null)
                {
                    if(isRight){
                        listener.answerRigth(videoExam);
                    }else{
                        listener.answerWrong(videoExam);
                    }

                }
            }
        });


        setContentView(mView);
        // A transparent background lets only the inflated layout show; outside touches do not
        // dismiss it, and disabling clipping lets the window extend past the screen edges.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);
        setClippingEnabled(false);
    }

    public interface ExamResultsClickListener
    {
        /**
         * Each callback receives the question this popup was built with.
         */
        void answerRigth(VideoQuestionEntity.VideoQuestion videoExam);
        void answerWrong(VideoQuestionEntity.VideoQuestion videoExam);
    }
}
