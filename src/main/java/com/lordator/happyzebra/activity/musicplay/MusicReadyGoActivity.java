/*
 * Shows a "Ready" then "GO" label as two chained fade animations and then closes itself with
 * RESULT_OK and a fade transition. onCreate starts the first animation. Its end listener starts
 * the second, and the second's end listener posts a one-second delayed runnable that sets
 * mExitFlag and calls finish. Because finish is overridden to act only once mExitFlag is set,
 * earlier finish calls, including the default back-press handling, leave the activity open until
 * the sequence completes.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.lordator.happyzebra.R;

public class MusicReadyGoActivity extends Activity {

	/**
	 * With CLEAR_TOP and SINGLE_TOP, an instance already on top of the task is reused instead of a
	 * second countdown being stacked on it.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MusicReadyGoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private TextView mLabelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_readygo);
		
		if (savedInstanceState != null) {
			finish();
		}

		mLabelView = (TextView) findViewById(R.id.readygo_label_view);
		startFirstAnimation();
	}

	/**
	 * Gate read by finish(); it is set only in the delayed runnable after the GO animation, so it
	 * stays false for the whole countdown.
	 */
	private boolean mExitFlag;

	private void startFirstAnimation() {
		mLabelView.setText("Ready!");
		Animation animation = getFirstAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mLabelView.setText("Ready");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startSecondAnimation();
			}
		});
		mLabelView.startAnimation(animation);
	}

	private void startSecondAnimation() {
		Animation animation = getSecondAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mLabelView.setText("GO");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Holds "GO" on screen for 1000 ms after its fade-in, so the full run is about
				// 3000 + 500 + 1000 = 4500 ms before the activity closes.
				mLabelView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mLabelView.setVisibility(View.GONE);
						mExitFlag = true;
						finish();
					}
				}, 1000);
			}
		});
		mLabelView.startAnimation(animation);
	}

	/**
	 * The in-fade runs from 0 to 500 ms and the out-fade starts at its 2000 ms offset and lasts
	 * 1000 ms, so "Ready" is fully visible from 500 to 2000 ms and the set ends at about 3000 ms.
	 */
	private Animation getFirstAnimation() {
		AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimationIn.setDuration(500);
		alphaAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());

		AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimationOut.setDuration(1000);
		alphaAnimationOut.setStartOffset(2000);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimationIn);
		animationSet.addAnimation(alphaAnimationOut);
		return animationSet;
	}

	/**
	 * Fade-in only, with no fade-out, so the label stays visible until the delayed runnable hides
	 * it.
	 */
	private Animation getSecondAnimation() {
		AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimationIn.setDuration(500);
		alphaAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());
		return alphaAnimationIn;
	}

	/**
	 * Calls made while mExitFlag is false do nothing, so the activity cannot close before the GO
	 * step's runnable has run.
	 */
	@Override
	public void finish() {
		if (mExitFlag) {
			setResult(RESULT_OK);
			super.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
