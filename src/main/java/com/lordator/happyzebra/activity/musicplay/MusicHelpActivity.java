/*
 * Shows a full-screen help overlay whose ImageView callouts are scaled to the screen width. Each
 * callout is moved so its pointer tip lands on a screen point passed in as "<name>_x"/"<name>_y"
 * extras. The scaling and moving happen in a one-time global layout listener, because measured
 * view sizes exist only after the first layout pass. A touch anywhere on the container, or a tap
 * on help, closes the overlay; a tap on back also returns "backClicked" true.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordator.happyzebra.R;

public class MusicHelpActivity extends Activity {

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private float imageScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_help);

        if (savedInstanceState != null) {
            finish();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a width of 2048 pixels gives imageScale 2.0, and a width of 800 gives 0.78125.
        int width = dm.widthPixels;
        // 根据原始图片1024像素的宽度来得到放大的固定比例。
        imageScale = width / 1024f;

        final RelativeLayout container = (RelativeLayout) findViewById(R.id.container);

        // Runs after layout, when getWidth and getHeight hold measured sizes, which layoutView
        // multiplies by imageScale.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only ImageView children are scaled and moved; other children keep their layout
                // positions.
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof ImageView) {
                        layoutView(child);
                    }
                }

                ViewTreeObserver observer = container.getViewTreeObserver();
                // Removed before requestLayout triggers another pass. Otherwise each later layout
                // would multiply the already-scaled sizes again.
                observer.removeGlobalOnLayoutListener(onGlobalLayoutListener);

                // 强制重新layout每一个view
                container.requestLayout();
            }
        };

        container.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Any event, including the first ACTION_DOWN, finishes the overlay. Returning false leaves
        // the event unconsumed.
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this exit sets a result; other exits leave the default canceled result with
                // no data.
                Intent data = new Intent();
                data.putExtra("backClicked", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

    /**
     * Scales the params from the measured size, then positions the callout so that the point
     * getPointerXInView measures across it lands on the intent's location. Example: scaled height
     * 200, pointer offset 200, location (500, 900), pointer on bottom gives x 300, y 700.
     */
    private void layoutView(View child) {
        // Must run before getPointerXInView, which reads this scaled width.
        child.getLayoutParams().width = (int) (child.getWidth() * imageScale);
        child.getLayoutParams().height = (int) (child.getHeight() * imageScale);

        int[] location = getPointerLocation(child.getId());
        int x, y;
        // 下面两个分支处理指向所在控件底部或顶部的不同情况。如果指向底部则布局放在指向位置的上方
        if (isPointerOnBottom(child)) {
            x = location[0] - getPointerXInView(child);
            y = location[1] - child.getLayoutParams().height; // x ,y是布局的坐标
        } else {
            x = location[0] - getPointerXInView(child);
            y = location[1];
        }

        // setX and setY set the drawn position directly, on top of the layout placement.
        child.setX(x);
        child.setY(y);
    }

    /**
     * Maps each callout id to a fixed fraction of its scaled width where the pointer tip sits. An
     * unlisted id keeps 0, which puts the tip at the left edge.
     */
    private int getPointerXInView(View child) {
        float percentage = 0;
        int id = child.getId();
        if (id == R.id.help_adjust) {
            percentage = 704f / 1024;
        } else if (id == R.id.help_answer) {
            percentage = 0.09356725f;
        } else if (id == R.id.help_audio) {
            percentage = 0.65f;
        } else if (id == R.id.help_audition) {
            percentage = 120f / 416;
        } else if (id == R.id.help_back) {
            percentage = 40f / 215;
        } else if (id == R.id.help_bomb) {
            percentage = 20f / 195;
        } else if (id == R.id.help_hand) {
            percentage = 50f / 185;
        } else if (id == R.id.help_key) {
            percentage = 225f / 471;
        } else if (id == R.id.help_metronome) {
            percentage = 0.994709f;
        } else if (id == R.id.help_pause) {
            percentage = 165f / 335;
        } else if (id == R.id.help_practice) {
            percentage = 560f / 740;
        } else if (id == R.id.help_problem) {
            percentage = 32f / 244;
        } else if (id == R.id.help_record) {
            percentage = 5f / 320;
        } else if (id == R.id.help_speed) {
            percentage = 500f / 600;
        } else if (id == R.id.help_stop) {
            percentage = 305f / 535;
        } else if (id == R.id.help_timing) {
            percentage = 0.36942676f;
        } else if (id == R.id.help_trim) {
            percentage = 560f / 640;
        }

        // Example: help_adjust at width 1024 gives 0.6875 * 1024 = 704.
        return (int) (child.getLayoutParams().width * percentage);
    }

    /**
     * help_back is the only callout whose pointer is on its top edge, so it is placed below its
     * target point.
     */
    private boolean isPointerOnBottom(View child) {
        return child.getId() != R.id.help_back;
    }

    /**
     * A missing extra reads as 0, and an unlisted id returns (0, 0).
     */
    private int[] getPointerLocation(int id) {
        int location[] = new int[2];
        Intent intent = getIntent();
        if (id == R.id.help_adjust) {
            location[0] = intent.getIntExtra("help_adjust_x", 0);
            location[1] = intent.getIntExtra("help_adjust_y", 0);
        } else if (id == R.id.help_answer) {
            location[0] = intent.getIntExtra("help_answer_x", 0);
            location[1] = intent.getIntExtra("help_answer_y", 0);
        } else if (id == R.id.help_audio) {
            location[0] = intent.getIntExtra("help_audio_x", 0);
            location[1] = intent.getIntExtra("help_audio_y", 0);
        } else if (id == R.id.help_audition) {
            location[0] = intent.getIntExtra("help_audition_x", 0);
            location[1] = intent.getIntExtra("help_audition_y", 0);
        } else if (id == R.id.help_back) {
            location[0] = intent.getIntExtra("help_back_x", 0);
            location[1] = intent.getIntExtra("help_back_y", 0);
        } else if (id == R.id.help_bomb) {
            location[0] = intent.getIntExtra("help_bomb_x", 0);
            location[1] = intent.getIntExtra("help_bomb_y", 0);
        } else if (id == R.id.help_hand) {
            location[0] = intent.getIntExtra("help_hand_x", 0);
            location[1] = intent.getIntExtra("help_hand_y", 0);
        } else if (id == R.id.help_key) {
            location[0] = intent.getIntExtra("help_key_x", 0);
            location[1] = intent.getIntExtra("help_key_y", 0);
        } else if (id == R.id.help_metronome) {
            location[0] = intent.getIntExtra("help_metronome_x", 0);
            location[1] = intent.getIntExtra("help_metronome_y", 0);
        } else if (id == R.id.help_pause) {
            location[0] = intent.getIntExtra("help_pause_x", 0);
            location[1] = intent.getIntExtra("help_pause_y", 0);
        } else if (id == R.id.help_practice) {
            location[0] = intent.getIntExtra("help_practice_x", 0);
            location[1] = intent.getIntExtra("help_practice_y", 0);
        } else if (id == R.id.help_problem) {
            location[0] = intent.getIntExtra("help_problem_x", 0);
            location[1] = intent.getIntExtra("help_problem_y", 0);
        } else if (id == R.id.help_record) {
            location[0] = intent.getIntExtra("help_record_x", 0);
            location[1] = intent.getIntExtra("help_record_y", 0);
        } else if (id == R.id.help_speed) {
            location[0] = intent.getIntExtra("help_speed_x", 0);
            location[1] = intent.getIntExtra("help_speed_y", 0);
        } else if (id == R.id.help_stop) {
            location[0] = intent.getIntExtra("help_stop_x", 0);
            location[1] = intent.getIntExtra("help_stop_y", 0);
        } else if (id == R.id.help_timing) {
            location[0] = intent.getIntExtra("help_timing_x", 0);
            location[1] = intent.getIntExtra("help_timing_y", 0);
        } else if (id == R.id.help_trim) {
            location[0] = intent.getIntExtra("help_trim_x", 0);
            location[1] = intent.getIntExtra("help_trim_y", 0);
        }
        return location;
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the window transition, both in and out.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
    }

    public static Intent createIntent(Context fromActivity) {
        // Returns a bare intent; the caller adds the per-callout x and y extras.
        return new Intent(fromActivity, MusicHelpActivity.class);
    }

}
