/*
 * Checks under Robolectric that the clarity row of MoreFunctionDialogFragment's sheet passes a tap
 * to its ClickListener only when the sheet is created with data. For each case, clarityTaps builds
 * a themed activity and shows the sheet. It lets the main looper run, sends a touch down and up at
 * the row, and returns how many onClartyClick calls arrived.
 */
package com.obnovex.cloudplayer.corelibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovex.cloudplayer.corelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoreFunctionDialogFragmentTest {

    /** The clarity row of the "more" sheet takes a tap only when there are clarities to pick. */
    @Test
    public void clarityRowTakesTapsOnlyWithData() {
        assertEquals(0, clarityTaps(false));
        assertEquals(1, clarityTaps(true));
    }

    private int clarityTaps(boolean isHaveData) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unbuilt activity, before setup() creates it, so it takes effect
        // when the window is built.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        MoreFunctionDialogFragment sheet = MoreFunctionDialogFragment.newInstance(isHaveData);
        // A one-element array, because the anonymous listener may only change state reached
        // through an effectively final variable.
        int[] taps = {0};
        sheet.setFunctionClick(new MoreFunctionDialogFragment.ClickListener() {
            @Override
            public void onSpeedClick() {
            }

            @Override
            public void onClartyClick() {
                taps[0]++;
            }
        });
        sheet.show(activity.getSupportFragmentManager(), "more");
        // show() commits a fragment transaction that runs later on the main looper; idling here
        // runs it, so getView() below has a view.
        shadowOf(Looper.getMainLooper()).idle();
        View row = sheet.getView().findViewById(R.id.clarity_Ll);
        long now = SystemClock.uptimeMillis();
        // A real down and up pair goes through the view's enabled and clickable handling, unlike
        // performClick(), so a row that takes no taps yields 0.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return taps[0];
    }
}
