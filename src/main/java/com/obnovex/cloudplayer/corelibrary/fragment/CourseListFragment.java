package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.adapter.CoursewareListAdapter;
import com.obnovex.cloudplayer.corelibrary.entity.CourseWareEntity;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The slide list, below the player on phones (text or picture rows) and in left_container on
 * pads. Picks go to the listener set through setCourseClick.
 */
public class CourseListFragment extends Fragment {

    public CoursewareListAdapter courseListAdapter;
    private RecyclerView recyclerview;
    /**
     * The list newInstance was given. reFresh fills this same object, so the caller's list and the
     * adapter see the slides too.
     */
    private List<CourseWareEntity> list = new ArrayList<>();
    private boolean isEncode;
    private CoursewareListAdapter.ClickListener courseClick;

    public static CourseListFragment newInstance(List<CourseWareEntity> list) {
        CourseListFragment fragment = new CourseListFragment();
        fragment.list = list;
        return fragment;
    }

    public void setCourseClick(CoursewareListAdapter.ClickListener courseClick) {
        this.courseClick = courseClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_list, container, false);
        recyclerview = view.findViewById(R.id.rv_course_list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        courseListAdapter = new CoursewareListAdapter(getContext(), list, courseClick, !ScreenTools.getInstance().isPad(getContext()));
        courseListAdapter.setIsEncode(isEncode);
        recyclerview.setAdapter(courseListAdapter);
        return view;
    }

    /**
     * May run before the view exists; the adapter is then built over the filled list.
     */
    public void reFresh(List<CourseWareEntity> list, boolean isEncode) {
        this.isEncode = isEncode;
        if (this.list != list) {
            this.list.clear();
            this.list.addAll(list);
        }
        if (courseListAdapter != null) {
            courseListAdapter.setIsEncode(isEncode);
            courseListAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToPosition(int position) {
        if (recyclerview != null) {
            recyclerview.scrollToPosition(position);
        }
    }
}
