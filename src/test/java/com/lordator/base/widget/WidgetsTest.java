/*
 * Robolectric tests that lay out and draw the base widgets into bitmaps under native graphics,
 * then check pixels and child geometry. They cover SimpleSeekBar's colors, progress clamping and
 * saved state, ScalingLayout's padding and fit scaling, and RoundImageView2's circular clip.
 * draw() gives a view an exact size, lays it out at the origin and renders it into an ARGB bitmap
 * whose pixels the tests read.
 */
package com.lordator.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordator.happyzebra.widget.RoundImageView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The base widgets laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	/**
	 * A plain Activity is enough as a context and as a window for setContentView.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Bitmap draw(View view, int width, int height) {
		// EXACTLY specs force the given size whatever the view would ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing through View.draw renders the background and children as on screen.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void seekBarDrawsItsAttributesAndKeepsThemThroughSavedState() {
		SimpleSeekBar bar = new SimpleSeekBar(activity);
		bar.setReachedBarColor(Color.RED);
		bar.setUnreachedBarColor(Color.BLUE);
		bar.setReachedBarHeight(6);
		bar.setUnreachedBarHeight(6);
		bar.setMax(200);
		bar.setProgress(50);
		bar.setId(7);
		// 220 wide with the default 20 px white thumb: the track is 200 px, so progress 50 of 200 puts the thumb at 50..70.
		Bitmap drawn = draw(bar, 220, 40);
		assertEquals(Color.RED, drawn.getPixel(30, 20));
		assertEquals(Color.WHITE, drawn.getPixel(60, 20));
		assertEquals(Color.BLUE, drawn.getPixel(150, 20));

		SparseArray<Parcelable> saved = new SparseArray<>();
		// Saved state is keyed by view id, which is why both bars use id 7.
		bar.saveHierarchyState(saved);
		SimpleSeekBar restored = new SimpleSeekBar(activity);
		restored.setId(7);
		restored.restoreHierarchyState(saved);
		drawn = draw(restored, 220, 40);
		// The restored bar draws its thumb and reached color at the same places, so progress, max
		// and colors survived.
		assertEquals(Color.WHITE, drawn.getPixel(60, 20));
		assertEquals(Color.RED, drawn.getPixel(30, 20));
	}

	@Test
	public void seekBarProgressStaysWithinZeroAndMax() {
		SimpleSeekBar bar = new SimpleSeekBar(activity);
		bar.setMax(200);
		bar.setProgress(150);
		// Lowering the max below the current progress clamps the progress: 150 becomes 100.
		bar.setMax(100);
		assertEquals(100, bar.getProgress());

		// Drawing first gives the bar its 220 px width, which touch positions are mapped against.
		draw(bar, 220, 40);
		bar.setProgress(50);
		// a drag that runs past either end of the track stops at that end
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 110, 20, 0));
		// x=300 is beyond the right end, so progress stops at the max of 100.
		bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 20, 0));
		assertEquals(100, bar.getProgress());
		// x=-50 is beyond the left end, so progress stops at 0.
		bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, -50, 20, 0));
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void scalingLayoutPlacesItsChildInsideThePaddingAndScalesItToFit() {
		ScalingLayout layout = new ScalingLayout(activity);
		layout.setPadding(10, 10, 10, 10);
		View child = new View(activity);
		layout.addView(child, new ViewGroup.LayoutParams(400, 100));
		// The 220 by 120 container minus 10 px of padding on each side leaves 200 by 100 for the
		// child.
		activity.setContentView(layout, new ViewGroup.LayoutParams(220, 120));
		// Running the looper lets the layout pass run.
		ShadowLooper.idleMainLooper();
		assertEquals(10, child.getLeft());
		assertEquals(10, child.getTop());
		// The child keeps its requested 400 by 100 size and is only scaled when drawn.
		assertEquals(400, child.getWidth());
		assertEquals(100, child.getHeight());
		// The scale fits both sides with one factor. Width gives 200/400 = 0.5 and height gives
		// 100/100 = 1, so the smaller, 0.5, is used for both axes.
		assertEquals(0.5f, child.getScaleX(), 0f);
		assertEquals(0.5f, child.getScaleY(), 0f);

		// a child that sizes itself is measured at its own size, not the container's
		ScalingLayout wrapping = new ScalingLayout(activity);
		View natural = new View(activity);
		natural.setMinimumWidth(400);
		natural.setMinimumHeight(100);
		wrapping.addView(natural, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// With no padding, 200 across for a 400 px natural width gives a scale of 0.5.
		activity.setContentView(wrapping, new ViewGroup.LayoutParams(200, 100));
		ShadowLooper.idleMainLooper();
		assertEquals(400, natural.getWidth());
		assertEquals(0.5f, natural.getScaleX(), 0f);
	}

	@Test
	public void roundImageView2ClipsToACircle() {
		RoundImageView2 image = new RoundImageView2(activity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageDrawable(new ColorDrawable(Color.RED));
		// The red drawable stretched over 100 by 100 is clipped to a circle of radius 50.
		Bitmap drawn = draw(image, 100, 100);
		assertEquals(Color.RED, drawn.getPixel(50, 50));
		// (50,2) is 48 px from the centre, so it lies inside the circle.
		assertEquals(Color.RED, drawn.getPixel(50, 2));
		// (5,5) is about 64 px from the centre, outside the circle, so that corner pixel is fully
		// transparent.
		assertEquals(0, Color.alpha(drawn.getPixel(5, 5)));
	}
}
