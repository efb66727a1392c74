/*
 * Full-screen picture viewer. It builds its single ImageView in code, with a black background and
 * the picture scaled to fit inside without cropping, and Glide loads the "url" extra into it.
 */
package com.obnovex.cloudplayer.corelibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the picture of the "url" extra over the whole screen; a tap closes it.
 */
public class PicShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping anywhere on the view closes the activity.
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
    }
}
