/*
 * Shows a quiz question over the video player and reports whether it was answered right, wrong or
 * skipped. Each constructor, setContent and setIsFullView rebuilds the whole content through
 * initWindowView, which chooses among three layouts by isFullView and by whether the device is a
 * tablet. The answer adapter reports selection changes back, and those changes enable the commit
 * button. Commit grades the selections, opens a TKExamResultPopupView whose callbacks relay to the
 * ExamClickListener, and dismisses this popup. Skip reports clickSkip directly and dismisses.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.activity.PicShowActivity;
import com.obnovex.cloudplayer.corelibrary.adapter.VideoExamListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.VideoQuestionEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.util.List;

public class TKExamPopupView extends PopupWindow {
    private View mView;
    private Context mContext;
    private TextView title;
    private TextView commit;
    private TextView skip;
    private ImageView examPic;
    private VideoQuestionEntity.VideoQuestion videoExam;
    /**
     * Defaults to true, so the constructors that take no flag build a full-screen layout and never
     * size against parentView.
     */
    private boolean isFullView = true;
    ExamClickListener listener;
    private RecyclerView answerList;
    /**
     * Assigned only in the big-layout branch of initWindowView, together with showBigPic; that is
     * why both are null-checked before use further down.
     */
    private RelativeLayout anwser_thum_ll;
    private LinearLayout answer_content_ll;
    private VideoExamListAdapter adapter;

    private TKVd parentView;
    /**
     * The result popup created by the latest commit; each commit replaces it.
     */
    public TKExamResultPopupView pop;

    public TKExamPopupView(Context context) {
        super(context);
        mContext = context;
        initWindowView();
    }

    public TKExamPopupView(Context context, boolean isFullView, TKVd parentView) {
        super(context);
        mContext = context;
        this.isFullView = isFullView;
        this.parentView = parentView;
        initWindowView();
    }

    public TKExamPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamClickListener listener, boolean isFullView) {
        super(context);
        mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.isFullView = isFullView;
        initWindowView();
    }

    public TKExamPopupView(Context context, VideoQuestionEntity.VideoQuestion videoExam, ExamClickListener listener, boolean isFullView, TKVd parentView) {
        super(context);
        mContext = context;
        this.videoExam = videoExam;
        this.listener = listener;
        this.isFullView = isFullView;
        this.parentView = parentView;
        initWindowView();
    }

    /**
     * Replaces the question and rebuilds the view from scratch, which also creates a new adapter
     * for the new answers.
     */
    public void setContent(VideoQuestionEntity.VideoQuestion videoExam) {
        this.videoExam = videoExam;
        initWindowView();
    }

    public void setListener(ExamClickListener listener) {
        this.listener = listener;
    }


    public void setIsFullView(boolean isFullView) {
        this.isFullView = isFullView;
        initWindowView();
    }


    public void show(View view) {
        // On a tablet in non-full mode the popup is placed against parentView and the passed view
        // is ignored. Every other case centers the popup in the window of the given view.
        if (!isFullView && ScreenTools.getInstance().isPad(mContext)) {
            int[] locationOnScreen = new int[2];
            parentView.getLocationOnScreen(locationOnScreen);
            // initWindowView sized the popup to parentView, so the offsets from its screen location
            // are 0 unless the parent's size has changed since then.
            showAtLocation(parentView, Gravity.NO_GRAVITY, locationOnScreen[0] + (parentView.getWidth() - getWidth()) / 2, locationOnScreen[1] + (parentView.getHeight() - getHeight()) / 2);
        } else {
            showAtLocation(view, Gravity.CENTER, 0, 0);
        }

    }

    private TextView showBigPic;

    boolean isSelected =false;
    private void initWindowView() {
        // A full-screen phone uses the phone big layout and any tablet, full-screen or not, uses
        // the big layout. A phone in non-full mode uses the compact layout, which has no enlarge
        // button.
        if (isFullView || ScreenTools.getInstance().isPad(mContext)) {
            if (isFullView && !ScreenTools.getInstance().isPad(mContext)) {
                mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_video_exam_phone_big, null);
            } else {
                mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_video_exam_big, null);
            }
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            showBigPic = (TextView) mView.findViewById(R.id.show_big_pic);
            anwser_thum_ll = (RelativeLayout) mView.findViewById(R.id.anwser_thum_ll);
            answer_content_ll = (LinearLayout) mView.findViewById(R.id.answer_content_ll);
            ViewGroup.LayoutParams layoutParams = answer_content_ll.getLayoutParams();
            // The answer panel is sized as a fraction of the popup. On a full-screen phone the
            // screen height serves as the popup width and the screen width as its height, and the
            // panel takes 65% and 84% of those swapped values.
            if (isFullView && !ScreenTools.getInstance().isPad(mContext)) {
                setWidth(ScreenTools.getScreenHeight());
                setHeight(ScreenTools.getScreenWidth());
                layoutParams.width = (int) (ScreenTools.getScreenHeight() * 0.65);
                layoutParams.height = (int) (ScreenTools.getScreenWidth() * 0.84);
            } else if (isFullView && ScreenTools.getInstance().isPad(mContext)) {
                setWidth(ScreenTools.getScreenWidth());
                setHeight(ScreenTools.getScreenHeight());
                layoutParams.width = (int) (ScreenTools.getScreenWidth() * 0.56);
                layoutParams.height = (int) (ScreenTools.getScreenHeight() * 0.64);
            } else {
                // Non-full on a tablet sizes to parentView, which must be set and already laid
                // out; otherwise getWidth and getHeight return 0. A 1000 x 600 parent gives a
                // panel of 810 x 552.
                setWidth(parentView.getWidth());
                setHeight(parentView.getHeight());
                layoutParams.width = (int) (parentView.getWidth() * 0.81);
                layoutParams.height = (int) (parentView.getHeight() * 0.92);
            }
            answer_content_ll.setLayoutParams(layoutParams);
            showBigPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PicShowActivity.class);
                    if (videoExam.getPicUrl() != null) {
                        intent.putExtra("url", videoExam.getPicUrl());
                    }
                    mContext.startActivity(intent);
                }
            });
        } else {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_video_exam, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        title = (TextView) mView.findViewById(R.id.title);
        commit = (TextView) mView.findViewById(R.id.answer_commit);
        skip = (TextView) mView.findViewById(R.id.answer_skip);
        examPic = (ImageView) mView.findViewById(R.id.anwser_thum);
        answerList = (RecyclerView) mView.findViewById(R.id.anwser_list);
        answerList.setLayoutManager(new LinearLayoutManager(mContext));
        boolean isExamSingle = false;
        // Only type "1" counts as single choice; a missing or different type is passed to the
        // adapter with the single-choice flag off.
        if (videoExam != null && videoExam.getType() != null && videoExam.getType().equals("1")) {
            isExamSingle = true;
        }
        // The skip button is shown only when isJumpOver is "1".
        if (videoExam != null && videoExam.getIsJumpOver() != null && videoExam.getIsJumpOver().equals("1")) {
            skip.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.GONE);
        }
        if (videoExam != null) {

            // The adapter calls back with its list on every selection change. isSelected becomes
            // true as soon as any item is selected, the commit background is switched to match,
            // and commit ignores taps while isSelected is false.
            adapter = new VideoExamListAdapter(mContext, videoExam.getAnswerList(), isExamSingle, isFullView, list -> {
                isSelected = false;
                if (list != null && list.size() > 0) {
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
            });
            answerList.setAdapter(adapter);
            // With a non-empty type name, the title is the formatted exam_choice_kh string
            // followed directly by the question title. Otherwise the bare title is used, and the
            // text is left unchanged when the title is null.
            if (videoExam.getTypeName() != null && !videoExam.getTypeName().equals("") && videoExam.getTitle() != null) {
                String examKh = mContext.getResources().getString(R.string.exam_choice_kh);
                title.setText(String.format(examKh, videoExam.getTypeName()) + videoExam.getTitle());
            } else if (videoExam.getTitle() != null) {
                title.setText(videoExam.getTitle());
            }
            if (videoExam.getPicUrl() != null && !videoExam.getPicUrl().equals("")) {
                Glide.with(mContext)
                        .load(videoExam.getPicUrl())
                        .error(R.drawable.img_exam)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On a tablet a failed load hides the enlarge button and crops the
                                // error image to fill the thumbnail.
                                if (ScreenTools.getInstance().isPad(mContext)) {
                                    if (showBigPic != null) {
                                        showBigPic.setVisibility(View.GONE);
                                        examPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                }
                                // Returning false from both callbacks leaves Glide to put the
                                // error drawable or the loaded image into examPic as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(examPic);
            } else {
                // Without a picture URL the thumbnail is hidden, and so is its container in the
                // big layouts.
                examPic.setVisibility(View.GONE);
                if (anwser_thum_ll != null) {
                    anwser_thum_ll.setVisibility(View.GONE);
                }
            }
        } else {
            examPic.setVisibility(View.GONE);
            if (anwser_thum_ll != null) {
                anwser_thum_ll.setVisibility(View.GONE);
            }
        }
        commit.setOnClickListener(v -> {
            if (!isSelected){
                return;
            }
            List<VideoQuestionEntity.VideoAnswerInfo> listInfo = adapter.getListInfo();

            // Starts as right and turns wrong at the first option whose state disagrees with its
            // key: an isTrue "1" option must be selected and an isTrue "2" option must not. With A
            // marked 1 and B marked 2, selecting only A is right and selecting both is wrong; an
            // empty list counts as right.
            boolean isRight = true;
            if (listInfo != null && listInfo.size() > 0) {
                for (int i = 0; i < listInfo.size(); i++) {
                    if (listInfo.get(i).getIsTrue().equals("1") && listInfo.get(i).isSelect()
                            || listInfo.get(i).getIsTrue().equals("2") && !listInfo.get(i).isSelect()) {
                    } else {
                        isRight = false;
                        break;
                    }
                }
            }
            // Both result callbacks forward to the listener when one is set and then clear
            // isSelected, so the next question starts with commit disabled.
            pop = new TKExamResultPopupView(mContext, videoExam, new TKExamResultPopupView.ExamResultsClickListener() {
                @Override
                public void answerRigth(VideoQuestionEntity.VideoQuestion videoExam) {
                    if (listener != null) {
                        listener.answerRigth(videoExam);
                    }
                    isSelected =false;
                }

                @Override
                public void answerWrong(VideoQuestionEntity.VideoQuestion videoExam) {
                    if (listener != null) {
                        listener.answerWrong(videoExam);
                    }
                    isSelected =false;
                }
            }, isFullView, parentView, isRight);
            // 显示答案后，清空用户已经选中的答案
            if (adapter != null) {
                adapter.reSetSelect(adapter.getListInfo());
            }
            // The result popup is shown with parentView as its anchor, and only then is this popup
            // dismissed.
            pop.show(parentView);
            dismiss();
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickSkip(videoExam);
                }
                // Skipping clears isSelected before dismissing, just as the result callbacks do
                // after a commit.
                isSelected =false;
                dismiss();
            }
        });

        // Tapping the thumbnail opens PicShowActivity the same way the enlarge button does,
        // passing the URL as the "url" extra when it is present.
        examPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PicShowActivity.class);
                if (videoExam.getPicUrl() != null) {
                    intent.putExtra("url", videoExam.getPicUrl());
                }
                mContext.startActivity(intent);
            }
        });
        setContentView(mView);
        setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches do not dismiss this popup, so it closes only through commit, skip or an
        // explicit dismiss call.
        setOutsideTouchable(false);
        setClippingEnabled(false);
    }

    public interface ExamClickListener {
        void clickSkip(VideoQuestionEntity.VideoQuestion videoExam);

        void answerRigth(VideoQuestionEntity.VideoQuestion videoExam);

        void answerWrong(VideoQuestionEntity.VideoQuestion videoExam);
    }
}
