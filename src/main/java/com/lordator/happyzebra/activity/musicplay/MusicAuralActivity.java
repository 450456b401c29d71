/*
 * Shows a popup panel with a left-hand and a right-hand checkbox, placed just above a menu item
 * whose screen position, width and scale arrive as intent extras. The boxes start from the
 * "leftHand" and "rightHand" extras. Each toggle sends a local broadcast with both current states.
 * Finishing returns both states as the activity result. A released touch that no view consumes
 * closes the popup.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordator.happyzebra.R;

public class MusicAuralActivity extends Activity {
    /** 原始的弹出窗口尺寸，单位：像素，使用时乘以scale */
    private static final int mOriginalPopupBottomPointHeight = 25, mOriginalPopupWidth = 166, mOriginalPopupHeight = 110, mOriginalCheckBoxWidth = 75, mOriginalCheckBoxHeight = 75;
    /** mOriginalPopupBottomPointX: bottom point center x relative to the popup window left edge. */
    private static final int mOriginalPopupBottomPointX = 122;

    private View mAuralView;
    private CheckBox mLeftHandCheckBox, mRightHandCheckBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_aural);
        
        mAuralView = findViewById(R.id.aural_view);
        mLeftHandCheckBox = (CheckBox) findViewById(R.id.btn_left_hand);
        mRightHandCheckBox = (CheckBox) findViewById(R.id.btn_right_hand);
        
        // Falls back to 2 when the caller gives no scale extra.
        final float scale = getIntent().getFloatExtra("scale", 2);
        
        final int menuLocationX = getIntent().getIntExtra("menuLocationX", 0);
        final int menuLocationY = getIntent().getIntExtra("menuLocationY", 0);
        final int menuWidth = getIntent().getIntExtra("menuWidth", 0);
        
        int viewWidth = (int) (mOriginalPopupWidth * scale);
        int viewHeight = (int) (mOriginalPopupHeight * scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        // Places the popup's bottom point over the menu's horizontal center. Example at scale 2,
        // menuLocationX 300, menuWidth 80: 300 - 244 + 40 = 96.
        params.leftMargin = menuLocationX - (int) (mOriginalPopupBottomPointX * scale) + menuWidth / 2;
        // The popup's bottom edge sits 3 pixels above the menu's top.
        params.topMargin = menuLocationY - viewHeight - 3;
        mAuralView.setLayoutParams(params);
        // Reserves the pointer strip at the bottom so content stays above it; at scale 2 that is
        // 50 pixels.
        mAuralView.setPadding(0, 0, 0, (int) (mOriginalPopupBottomPointHeight * scale));
        // A clickable panel consumes its own touches, so they never reach onTouchEvent and a tap
        // inside does not close the popup.
        mAuralView.setClickable(true);

        int checkboxWidth = (int) (mOriginalCheckBoxWidth * scale);
        int checkboxHeight = (int) (mOriginalCheckBoxHeight * scale);
        mLeftHandCheckBox.setLayoutParams(new LinearLayout.LayoutParams(checkboxWidth, checkboxHeight));
        mRightHandCheckBox.setLayoutParams(new LinearLayout.LayoutParams(checkboxWidth, checkboxHeight));
        
        boolean leftHandChecked = getIntent().getBooleanExtra("leftHand", false);
        boolean rightHandChecked = getIntent().getBooleanExtra("rightHand", false);
        mLeftHandCheckBox.setChecked(leftHandChecked);
        mRightHandCheckBox.setChecked(rightHandChecked);
        
        // A restored instance is finished immediately rather than shown again; finish() hands
        // back the checkboxes, so they hold the hands given to the popup first.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        
        View blankView = findViewById(R.id.blank_view);
        blankView.setLayoutParams(new LinearLayout.LayoutParams((int) (10 * scale), 1));
        
        // Listeners are attached only after the initial setChecked calls, so restoring the start
        // state sends no broadcast.
        mLeftHandCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRightHandCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap (ACTION_UP) closes; the touch still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive the states.
        Intent data = new Intent();
        data.putExtra("leftHand", mLeftHandCheckBox.isChecked());
        data.putExtra("rightHand", mRightHandCheckBox.isChecked());
        setResult(RESULT_OK, data);
        
        super.finish();
        
        // Suppresses the window transition, both in and out.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
    }
    
    /**
     * Shared by both boxes, it sends both states rather than only the changed one, so the receiver
     * always gets the full pair.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Intent intent = new Intent();
            intent.setAction("MusicPlayActivity_broadcast");
            intent.putExtra("from", "aural");
            intent.putExtra("left", mLeftHandCheckBox.isChecked());
            intent.putExtra("right", mRightHandCheckBox.isChecked());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };
    
    /**
     * Returns a bare intent; the caller adds the scale, menu location, width and hand extras that
     * onCreate reads.
     */
    public static Intent createIntent(Context fromActivity) {
        return new Intent(fromActivity, MusicAuralActivity.class);
    }

}
