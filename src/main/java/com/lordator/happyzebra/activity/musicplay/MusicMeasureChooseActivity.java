/*
 * Hosts a MusicMeasureChooseView popup placed above a menu item from intent extras. The view
 * reports a chosen range back through onRangeConfirmed, which returns start and end as the result
 * and closes. A released touch that no view consumes closes the popup without setting a result.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.musicplay.toolbox.MusicMeasureChooseView;

public class MusicMeasureChooseActivity extends Activity {

    private MusicMeasureChooseView mMeasureChooseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_measure_choose);

        if (savedInstanceState != null) {
            finish();
        }

        mMeasureChooseView = (MusicMeasureChooseView) findViewById(R.id.measure_chooser_view);
        final float scale = getIntent().getFloatExtra("scale", 2);
        // The scale is set before getViewBottomPointX and getViewHeight are read below.
        mMeasureChooseView.setViewScale(scale);
        // Gives the view a reference to call onRangeConfirmed on.
        mMeasureChooseView.setActivity(this);

        final int menuLocationX = getIntent().getIntExtra("menuLocationX", 0);
        final int menuLocationY = getIntent().getIntExtra("menuLocationY", 0);
        final int menuWidth = getIntent().getIntExtra("menuWidth", 0);

        // Edits the inflated params in place, before the first layout. The placement follows the
        // hand popup's rule: bottom point over the menu center, bottom edge 3 pixels above the
        // menu.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMeasureChooseView
                .getLayoutParams();
        params.leftMargin = menuLocationX - mMeasureChooseView.getViewBottomPointX() + menuWidth / 2;
        params.topMargin = menuLocationY - mMeasureChooseView.getViewHeight() - 3;
    }

    /**
     * Called by the chooser view; the result must be set before finish.
     */
    public void onRangeConfirmed(int start, int end) {
        Intent data = new Intent();
        data.putExtra("start", start);
        data.putExtra("end", end);
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a finished tap closes.
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
    }

    public static Intent createIntent(Context fromActivity) {
        return new Intent(fromActivity, MusicMeasureChooseActivity.class);
    }

}
