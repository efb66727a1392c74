/*
 * Inflates the start-of-playback loading layout into this LinearLayout and starts its frame
 * animation as soon as it is built. setBitrate shows the current rate in kilobytes per second
 * followed by a waiting hint.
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
public class TKLoadingStartView extends LinearLayout {

    private ImageView loadingStartIv;

    private TextView loadingStartTv;

    private Context mContext;

    public TKLoadingStartView(Context context) {
        this(context,null);
    }

    public TKLoadingStartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLoadingStartView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        inflate(mContext, R.layout.tk_layout_loading_start,this);
        loadingStartIv = (ImageView) findViewById(R.id.loading_start_iv);
        loadingStartTv = (TextView) findViewById(R.id.loading_start_tv);
        start();
    }

    /**
     * The ImageView in the layout must hold an AnimationDrawable, or the cast throws; it is called
     * once from initView and may be called again to restart.
     */
    public void start(){
        AnimationDrawable   animationDrawable = (AnimationDrawable) loadingStartIv.getDrawable();
        animationDrawable.start();
    }

    public void setBitrate(long bitrate){
        // Integer division by 1024 truncates, so 2097152 becomes "2048kb/s" and any rate below
        // 1024 shows as 0.
        long kb = bitrate/1024;
        String str = kb+"kb/s，请耐心等待…";
        loadingStartTv.setText(str);
    }
}
