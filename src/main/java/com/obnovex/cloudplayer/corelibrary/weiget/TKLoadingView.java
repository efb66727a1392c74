/*
 * Inflates the loading layout into this LinearLayout, starts its frame animation right after
 * construction, and shows a rate in kilobytes per second through setBitrate.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovex.cloudplayer.corelibrary.R;

/**
 * Loading
 */
public class TKLoadingView extends LinearLayout {

    private ImageView loadingIv;

    private TextView loadingTv;

    private Context mContext;

    public TKLoadingView(Context context) {
        this(context,null);
    }

    public TKLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLoadingView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        inflate(mContext,R.layout.tk_layout_loading,this);
        loadingIv = (ImageView) findViewById(R.id.loading_iv);
        loadingTv = (TextView) findViewById(R.id.loading_tv);
        start();
    }

    /**
     * The loading ImageView's drawable must be an AnimationDrawable, or the cast throws.
     */
    public void start(){
        AnimationDrawable   animationDrawable = (AnimationDrawable) loadingIv.getDrawable();
        animationDrawable.start();
    }

    public void setBitrate(long bitrate){
        // Truncating division by 1024: a rate of 1536 shows as "1kb/s…".
        long kb = bitrate/1024;
        String str = kb+"kb/s…";
        loadingTv.setText(str);
    }
}
