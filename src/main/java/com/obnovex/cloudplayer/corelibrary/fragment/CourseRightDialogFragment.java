/*
 * Shows the courseware slides in a dialog pinned to the right edge over the player. newInstance
 * shares the caller's list. onStart sizes and places the window each time the dialog starts.
 * onCreateView builds the adapter with whatever listener is stored by then. scrollToPosition only
 * acts once the view exists.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.adapter.CoursewareListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The slide list as a right-side panel over the full-screen player. Picks go to the listener set
 * through setCourseClick.
 */
public class CourseRightDialogFragment extends DialogFragment {

    public CoursewareListAdapter courseListAdapter;
    private RecyclerView recyclerview;
    private List<CourseWareEntity> list = new ArrayList<>();
    private boolean isEncode;
    private CoursewareListAdapter.ClickListener courseClick;

    public static CourseRightDialogFragment newInstance(List<CourseWareEntity> list, boolean isEncode) {
        CourseRightDialogFragment fragment = new CourseRightDialogFragment();
        // Keeps the caller's list object itself, so later changes to it show after
        // notifyDataSetChanged on courseListAdapter.
        fragment.list = list;
        fragment.isEncode = isEncode;
        return fragment;
    }

    // called after show(): the view, which takes it, is made later
    public void setCourseClick(CoursewareListAdapter.ClickListener courseClick) {
        // Must come before onCreateView runs; the adapter is given the value stored at that
        // moment, so a later call does not reach it.
        this.courseClick = courseClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same panel as VideoRightDialogFragment: full height on the right, no dimming.
        Window window = getDialog().getWindow();
        // Removes the decor padding so the panel reaches the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Keeps the status bar hidden while the panel is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Transparent so that only the layout's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.windowAnimations = R.style.pop_animation;
        if (ScreenTools.getInstance().isPad(getContext())) {
            // Pads take 3/10 of the screen width: a 2560 px width gives 768 px.
            attr.width = (3 * ScreenTools.getScreenWidth()) / 10;
        } else {
            // Phones use 2/5 of the screen height instead: a 1080 px height gives 432 px.
            attr.width = (2 * ScreenTools.getScreenHeight()) / 5;
        }
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.RIGHT;
        // No dimming, so the video behind stays fully visible.
        attr.dimAmount = 0.0f;
        window.setAttributes(attr);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so root layout params from the XML are dropped and the
        // window attributes decide the size.
        View view = inflater.inflate(R.layout.fragment_course_dialog, null);
        view.findViewById(R.id.img_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerview = view.findViewById(R.id.rv_course_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pad rows on every device.
        courseListAdapter = new CoursewareListAdapter(getContext(), list, courseClick, false);
        courseListAdapter.setIsEncode(isEncode);
        recyclerview.setAdapter(courseListAdapter);
        // A touch outside the panel dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    public void scrollToPosition(int position) {
        // recyclerview is null until onCreateView, so an earlier call is dropped.
        if (recyclerview != null) {
            recyclerview.scrollToPosition(position);
        }
    }
}
