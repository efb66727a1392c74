/*
 * Shows one video quiz question as a dialog, with a title, an optional picture and a list of
 * answers. The constructor takes the question, callbacks, display mode and host view. onCreateView
 * then picks a compact or a large layout and sizes the window itself. In the large layout, the
 * answer box is sized from either the screen or the host view. The answer adapter reports each
 * change in selection, and the dialog uses that to switch the commit button between its selected
 * and unselected backgrounds.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.adapter.VideoExamListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.VideoInfoEntity;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.util.List;

public class VideoExamDialogFragment extends DialogFragment {
    private Context mContext;
    private View mView;
    private RecyclerView answerList;
    private VideoExamListAdapter adapter;
    private VideoQuestionEntity.VideoQuestion videoExam;
    private TextView title;
    private TextView commit;
    private TextView skip;
    private ImageView examPic;
    public LinearLayout backGround;
    private ExamClickListener listener;
    private boolean isFullView = true;
    boolean isSelected = false;
    private TextView showBigPic;
    private View parentView;
    private LinearLayout answer_content_ll;
    private LinearLayout anwser_thum_ll;

    /**
     * The context, question and parent view are kept in fields because onCreateView inflates from
     * mContext and sizes from parentView.
     */
    public VideoExamDialogFragment(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamClickListener listener, boolean isFullView, View parentView) {
        mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.isFullView = isFullView;
        this.parentView = parentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.getAttributes().windowAnimations = R.style.pop_animation;
        if (getContext() != null && ScreenTools.getInstance().isPad(getContext())) {
            attributes.width = ScreenTools.getScreenWidth();
        } else {
            attributes.width = ScreenTools.getScreenHeight();
        }
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.RIGHT;
        attributes.dimAmount = 0.0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);

    }

    /**
     * The window is configured here, not in onStart, because the branch chosen below also decides
     * which layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On a phone outside full view, the compact layout fills the window and no big-picture
        // controls are bound, so showBigPic and both answer containers stay null.
        if (!isFullView && !ScreenTools.getInstance().isPad(mContext)) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_video_exam, null);
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            attributes.dimAmount = 0.0f;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(attributes);
        } else {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_video_exam_big, null);
            showBigPic = (TextView) mView.findViewById(R.id.show_big_pic);
            anwser_thum_ll = (LinearLayout) mView.findViewById(R.id.anwser_thum_ll);
            answer_content_ll = (LinearLayout) mView.findViewById(R.id.answer_content_ll);
            ViewGroup.LayoutParams layoutParams = answer_content_ll.getLayoutParams();

            if (isFullView && !ScreenTools.getInstance().isPad(mContext)) {
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.CENTER;
                attributes.dimAmount = 0.0f;
                attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(attributes);
                // Full view on a phone makes the answer box 81% of the screen height wide and 92%
                // of the screen width tall, cast down to int. For example, a screen height of 1000
                // gives a width of 810.
                layoutParams.width = (int) (ScreenTools.getScreenHeight() * 0.81);
                layoutParams.height = (int) (ScreenTools.getScreenWidth() * 0.92);
            } else {
                // The window takes the host view's current measured size, so parentView must
                // already be laid out; before layout its width and height are 0. A 1200 x 800
                // parent gives an answer box of 972 x 736.
                attributes.height = parentView.getHeight();
                attributes.width = parentView.getWidth();
                attributes.gravity = Gravity.CENTER;
                attributes.dimAmount = 0.0f;
                attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(attributes);
                layoutParams.width = (int) (parentView.getWidth() * 0.81);
                layoutParams.height = (int) (parentView.getHeight() * 0.92);
            }
            answer_content_ll.setLayoutParams(layoutParams);
            showBigPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        title = (TextView) mView.findViewById(R.id.title);
        commit = (TextView) mView.findViewById(R.id.answer_commit);
        skip = (TextView) mView.findViewById(R.id.answer_skip);
        examPic = (ImageView) mView.findViewById(R.id.anwser_thum);
        answerList = (RecyclerView) mView.findViewById(R.id.anwser_list);
        answerList.setLayoutManager(new LinearLayoutManager(mContext));
        boolean isSingle = false;
        // Question type "1" makes the adapter single-choice; any other value, including null,
        // allows multiple choices.
        if (videoExam.getType() != null && videoExam.getType().equals("1")) {
            isSingle = true;
        }
        adapter = new VideoExamListAdapter(mContext, videoExam.getAnswerList(), isSingle, isFullView, new VideoExamListAdapter.ExamItemLisenter() {
            @Override
            public void OnItemClick(List<VideoQuestionEntity.VideoAnswerInfo> list) {
                // isSelected is rebuilt from scratch on each callback. It is true when at least
                // one answer in the reported list is selected, and false for a null or empty list.
                isSelected = false;
                if (null != list && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect()) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                if (isSelected) {
                    commit.setBackground(mContext.getResources().getDrawable(R.drawable.shape_retry_bg));
                } else {
                    commit.setBackground(mContext.getResources().getDrawable(R.drawable.shape_unselect_bg));
                }
            }
        });
        answerList.setAdapter(adapter);
        if (videoExam != null) {
            title.setText(videoExam.getTitle());
            if (videoExam.getPicUrl() != null) {
                Glide.with(mContext).load(videoExam.getPicUrl()).into(examPic);
            } else {
                examPic.setVisibility(View.GONE);
                // anwser_thum_ll exists only in the large layout, so the compact layout just hides
                // the image.
                if (anwser_thum_ll != null) {
                    anwser_thum_ll.setVisibility(View.GONE);
                }
            }
        } else {
            examPic.setVisibility(View.GONE);
        }

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Touches outside do not dismiss the quiz, so it closes only through the dialog's own
        // controls.
        getDialog().setCanceledOnTouchOutside(false);
        return mView;
    }

    /**
     * Callbacks for the skip, correct-answer and wrong-answer outcomes, each given the exam item
     * concerned.
     */
    public interface ExamClickListener {
        void clickSkip(VideoInfoEntity.VideoExam videoExam);

        void answerRigth(VideoInfoEntity.VideoExam videoExam);

        void answerWrong(VideoInfoEntity.VideoExam videoExam);
    }
}
