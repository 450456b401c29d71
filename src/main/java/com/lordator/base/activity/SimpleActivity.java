/*
 * Activity shell that sets a fixed base layout with a toolbar header, a header shadow, and
 * content, loader and message areas, then sends setContentView into the content area. When the
 * loader is enabled, finishLoader ends loading by fading out the loader and revealing either the
 * content or an error message. A String or resource message always selects the error path.
 */
package com.lordator.base.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordator.base.R;

public class SimpleActivity extends BaseActivity {
	private ViewGroup mHeaderShadowContainer;
	private Toolbar mHeaderContainer;
	private ViewGroup mLoaderContainer;
	private ViewGroup mMessageContainer;
	private ViewGroup mContentContainer;
	private LayoutInflater mInflater;

	private boolean mLoaderEnable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Calls super because this class's own setContentView fills mContentContainer, which is
		// only found after this base layout is set.
		super.setContentView(R.layout.activity_base);
		mHeaderContainer = (Toolbar) findViewById(R.id.toolbar);
		super.setSupportActionBar(mHeaderContainer);

		mInflater = LayoutInflater.from(this);

		mHeaderShadowContainer = (ViewGroup) findViewById(R.id.headerShadowContainer);
		mContentContainer = (ViewGroup) findViewById(R.id.contentContainer);
		mLoaderContainer = (ViewGroup) findViewById(R.id.loaderContainer);
		mMessageContainer = (ViewGroup) findViewById(R.id.messageContainer);
	}

	@Deprecated
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

	@Deprecated
	@Override
	public void setSupportActionBar(@Nullable Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
	}

	/**
	 * Appends to whatever the toolbar already holds. Unlike the View overload, it neither clears
	 * the toolbar nor makes it visible.
	 */
	public void setSupportActionBar(int resId) {
		final View view = mInflater.inflate(resId, mHeaderContainer, false);
		mHeaderContainer.addView(view);
	}

	public void setSupportActionBar(View view) {
		mHeaderContainer.removeAllViews();
		mHeaderContainer.setVisibility(View.VISIBLE);
		mHeaderContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setContentView(int resId) {
		// Removes old content first, so each call replaces it. Attaching during inflation gives
		// the inflated root the container's layout params.
		mContentContainer.removeAllViews();
		mInflater.inflate(resId, mContentContainer, true);
	}

	@Override
	public void setContentView(View view) {
		mContentContainer.removeAllViews();
		mContentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * With the flag false, finishLoader does nothing, and the loader and content areas keep their
	 * visibility.
	 */
	public void setLoaderEnable(boolean enable) {
		mLoaderEnable = enable;
		if (enable) {
			mLoaderContainer.setVisibility(View.VISIBLE);
		} else {
			mLoaderContainer.setVisibility(View.GONE);
		}
	}

	public void finishLoader() {
		finishLoader(true, null);
	}

	public void finishLoader(boolean result) {
		finishLoader(result, null);
	}

	/**
	 * Any message means failure. A null or empty one is shown as the error_msg string.
	 */
	public void finishLoader(String msg) {
		finishLoader(false, msg);
	}

	public void finishLoader(int resId) {
		finishLoader(getResources().getString(resId));
	}

	public void finishLoader(boolean result, String msg) {
		// Skipped while the activity is finishing, so no fade starts on a closing window.
		if (mLoaderEnable && !isFinishing()) {
			if (result) {
				showContentWithAnima();
			} else // load error
			{
				showMessageWithAnima(TextUtils.isEmpty(msg) ? getResources()
						.getString(R.string.error_msg) : msg);
			}
		}
	}

	public void setHeaderShadowEnable(boolean enable) {
		if (enable) {
			mHeaderShadowContainer.setVisibility(View.VISIBLE);
		} else {
			mHeaderShadowContainer.setVisibility(View.GONE);
		}
	}

	private void showMessageWithAnima(String msg) {
		final int duration = getResources().getInteger(
				android.R.integer.config_longAnimTime);

		// The text is written only when the message area moves from GONE to visible. An area that
		// is already VISIBLE or INVISIBLE keeps its old text.
		if (mMessageContainer.getVisibility() == View.GONE) {
			mMessageContainer.setVisibility(View.VISIBLE);
			TextView errorMessageText = (TextView) mMessageContainer
					.findViewById(R.id.base_activity_msg); // load error
			errorMessageText.setText(msg);
		}

		if (mLoaderContainer.getVisibility() == View.VISIBLE) {

			// Reset to fully opaque, so the fade starts from 1 even if the loader was left partly
			// faded.
			mLoaderContainer.setAlpha(1);
			final ObjectAnimator fadeOutAnima = ObjectAnimator.ofFloat(
					mLoaderContainer, "alpha", 1, 0);
			fadeOutAnima.setDuration(duration);
			fadeOutAnima.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Once the loader is GONE, later finishLoader calls skip the fade, which only
					// runs on a VISIBLE loader.
					mLoaderContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			fadeOutAnima.start();
		}
	}

	private void showContentWithAnima() {
		final int duration = getResources().getInteger(
				android.R.integer.config_longAnimTime);

		// Only GONE content is revealed; INVISIBLE content stays hidden.
		if (mContentContainer.getVisibility() == View.GONE) {
			mContentContainer.setVisibility(View.VISIBLE);
		}

		if (mLoaderContainer.getVisibility() == View.VISIBLE) {

			mLoaderContainer.setAlpha(1);
			final ObjectAnimator fadeOutAnima = ObjectAnimator.ofFloat(
					mLoaderContainer, "alpha", 1, 0);
			fadeOutAnima.setDuration(duration);
			fadeOutAnima.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mLoaderContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			fadeOutAnima.start();
		}
	}

}
