/*
 * Builds a popup listing the clarity variants of a TKDataSource and lets the user switch between
 * them. The constructor inflates a small or big layout according to the screen mode.
 * setClarityData then fills the container with one TextView per URL key and finishes the window
 * setup, so it has to run before show, which in small mode uses the size measured there. A tap on
 * an entry passes its index to the ClarityChangeListener, recolors the entries, shows a toast and
 * dismisses the popup.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.TKDataSource;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenTools;
import com.obnovex.cloudplayer.corelibrary.utils.ScreenUtil;

public class TKClarityPopupView extends PopupWindow {
    private Context mContext;
    private View mView;
    private int popupWidth;
    private int popupHeight;
    private LinearLayout mClarityLl;
    private ClarityChangeListener clarityChangeListener;
    /**
     * Screen mode fixed at construction: 0 picks the small layout placed above an anchor, 1 the
     * big layout docked at the right edge, and every layout, padding and placement branch keys off
     * it.
     */
    private int mScreen;
    public TKClarityPopupView(Context context) {
        this(context, 0);

    }
    public interface ClarityChangeListener {
        void clarityChange(int index);
    }
    public TKClarityPopupView(Context context, int screen) {
        super(context);
        mContext = context;
        mScreen = screen;
        initView();
        initListener();

    }
    private void initView() {
        if (mScreen == 0) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_clarity_small, null);
        } else if (mScreen == 1) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_clarity_big, null);
        }
        mClarityLl = mView.findViewById(R.id.clarity_container_ll);
    }
    /**
     * Creates one entry per key in urlsMap, labelled through getClarity and tagged with its index,
     * and highlights the entry at currentUrlIndex.
     */
    public void setClarityData(final TKDataSource jzDataSource) {
        final int size = jzDataSource.urlsMap.size();
        for (int i = 0; i < size; i++) {
            String clarity = jzDataSource.getKeyFromDataSource(i);
            final TextView tv = new TextView(mContext);
            tv.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            tv.setGravity(Gravity.CENTER);
            if (mScreen == 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // In small mode the first index gets extra bottom padding and the last gets extra
                // top padding. With three keys the top/bottom padding in dp is 6/12, 6/6 and 12/6;
                // with a single key only the first-index branch applies.
                if (i == 0) {
                    tv.setPadding(ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 6), ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 12));
                } else if (i == size - 1) {
                    tv.setPadding(ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 12), ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 6));
                } else {
                    tv.setPadding(ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 6), ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 6));
                }
            } else if (mScreen == 1) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                tv.setPadding(ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 12), ScreenUtil.dp2px(mContext, 30), ScreenUtil.dp2px(mContext, 12));
            }
            tv.setText(getClarity(mContext, clarity));
            tv.setTag(i);
            // The current entry gets the highlight color; every other entry gets opaque white,
            // overriding the white set above.
            if (i == jzDataSource.currentUrlIndex) {
                tv.setTextColor(Color.parseColor("#FF3997F8"));
            } else {
                tv.setTextColor(Color.parseColor("#FFFFFFFF"));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing at all: no recolor, no toast and no
                    // dismiss.
                    if (clarityChangeListener != null) {
                        final int position = (int) tv.getTag();
                        clarityChangeListener.clarityChange(position);
                        // Recolors after the listener has run and reads currentUrlIndex again, so
                        // the highlight follows whatever index the data source holds once
                        // clarityChange returns, not the tapped position itself.
                        for (int j = 0; j < mClarityLl.getChildCount(); j++) {
                            if ((int) mClarityLl.getChildAt(j).getTag() == jzDataSource.currentUrlIndex) {
                                ((TextView) mClarityLl.getChildAt(j)).setTextColor(Color.parseColor("#FF3997F8"));
                            } else {
                                ((TextView) mClarityLl.getChildAt(j)).setTextColor(Color.parseColor("#FFFFFFFF"));
                            }
                        }
                        String s = mContext.getResources().getString(R.string.change_clarity);
                        // change_clarity is used as a format pattern, with the tapped entry's
                        // label as its argument.
                        Toast.makeText(mContext, String.format(s, tv.getText().toString()), Toast.LENGTH_LONG).show();
                        dismiss();
                    }


                }
            });
            // Inserting at position 0 reverses the order, so the last key ends up first in the
            // container and index 0 ends up last.
            mClarityLl.addView(tv, 0);
        }
        initWindowView();
    }

    private void initWindowView() {
        setContentView(mView);
        if (mScreen == 0) {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measuring with 0 for both specs (MeasureSpec.UNSPECIFIED) gives the content's
            // natural size, which show uses for its placement math.
            mView.measure(0, 0);
            popupWidth = mView.getMeasuredWidth();
            popupHeight = mView.getMeasuredHeight();
        } else if (mScreen == 1) {
            if (ScreenTools.getInstance().isPad(mContext)) {
                // Multiplies before dividing to keep integer precision: a 2000 px dimension gives
                // 2000 * 3 / 10 = 600 px.
                setWidth(ScreenTools.getScreenWidth() * 3 / 10);
            } else {
                setWidth(ScreenTools.getScreenHeight() * 3 / 10);
            }
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.pop_animation);
        }
        // A transparent background set together with outside touchability lets a tap outside the
        // window dismiss it. Disabling clipping allows the window to extend past the screen
        // bounds.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setClippingEnabled(false);
    }

    private void initListener() {

    }

    public void show(View anchor) {
        if (mScreen == 0) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Centers the popup horizontally over the anchor and raises it popupHeight plus 40 dp
            // above the anchor's top. For example, an anchor at x 500 that is 100 px wide, with a
            // 200 px popup, gives x = 500 + 50 - 100 = 450.
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight - ScreenUtil.dp2px(mContext, 40));
        } else if (mScreen == 1) {
            // In big mode the popup docks against the right edge of the anchor's window, whatever
            // the anchor's own position.
            showAtLocation(anchor, Gravity.RIGHT, 0, 0);
        }
    }

    public void setClarityChangeListener(ClarityChangeListener clarityChangeListener) {
        this.clarityChangeListener = clarityChangeListener;
    }

    /**
     * Maps the part of a key before the first _fgf_ to a localized quality label. For 720_fgf_x
     * the prefix 720 gives video_hd. A key without the separator is matched whole, and any
     * unlisted prefix, such as 480 or an empty key, falls back to video_fluent.
     */
    public static String getClarity(Context mContext, String text) {
        String st = mContext.getResources().getString(R.string.video_fluent);
        String[] verStr = text.split("_fgf_");
        switch (verStr[0]) {
            case "360":
                st = mContext.getResources().getString(R.string.video_fluent);
                break;
            case "540":
                st = mContext.getResources().getString(R.string.video_sd);
                break;
            case "720":
                st = mContext.getResources().getString(R.string.video_hd);
                break;
            case "1080":
                st = mContext.getResources().getString(R.string.video_fullhd);
                break;
            case "1440":
                st = mContext.getResources().getString(R.string.video_2k);
                break;
            case "2160":
                st = mContext.getResources().getString(R.string.video_4k);
                break;
        }
        return st;
    }
}
