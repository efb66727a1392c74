/*
 * Shows a title and a description in two text views. The values are stored in fields first.
 * showValues copies them to the views whenever the views exist, so reFresh and onCreateView can
 * come in either order.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obnovex.cloudplayer.corelibrary.R;

/**
 * The playlist's title and description. reFresh may come before the view exists; the values are
 * kept and shown when it is created.
 */
public class VideoIntroFragment extends Fragment {

    private String title;
    private String describe;
    private TextView titleTv;
    private TextView describeTv;

    public static VideoIntroFragment newInstance() {
        return new VideoIntroFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_intro, container, false);
        titleTv = view.findViewById(R.id.intro_title);
        describeTv = view.findViewById(R.id.intro_describe);
        // Shows the values from an earlier reFresh; if there was none, both views stay empty.
        showValues();
        return view;
    }

    public void reFresh(String title, String describe) {
        this.title = title;
        this.describe = describe;
        // Before the view exists this only stores the values.
        showValues();
    }

    private void showValues() {
        // titleTv stands for both views; they are found together in onCreateView, so describeTv is
        // set whenever titleTv is.
        if (titleTv != null) {
            titleTv.setText(title);
            describeTv.setText(describe);
        }
    }
}
