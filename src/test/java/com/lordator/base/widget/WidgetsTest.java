package com.lordator.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.widget.RoundImageView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The base widgets as XML inflates them: built from an attribute set, laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Bitmap draw(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void seekBarDrawsItsAttributesAndKeepsThemThroughSavedState() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.reached_bar_color, "#ff0000").addAttribute(R.attr.unreached_bar_color, "#0000ff")
				.addAttribute(R.attr.thumb_normal_color, "#00ff00").addAttribute(R.attr.thumb_size, "20px")
				.addAttribute(R.attr.reached_bar_height, "6px").addAttribute(R.attr.unreached_bar_height, "6px")
				.addAttribute(R.attr.max, "200").addAttribute(R.attr.progress, "50").build();
		SimpleSeekBar bar = new SimpleSeekBar(activity, attrs);
		bar.setId(7);
		// 220 wide with a 20 px thumb: the track is 200 px, so progress 50 of 200 puts the thumb at 50..70.
		Bitmap drawn = draw(bar, 220, 40);
		assertEquals(Color.RED, drawn.getPixel(30, 20));
		assertEquals(Color.GREEN, drawn.getPixel(60, 20));
		assertEquals(Color.BLUE, drawn.getPixel(150, 20));

		SparseArray<Parcelable> saved = new SparseArray<>();
		bar.saveHierarchyState(saved);
		SimpleSeekBar restored = new SimpleSeekBar(activity);
		restored.setId(7);
		restored.restoreHierarchyState(saved);
		drawn = draw(restored, 220, 40);
		assertEquals(Color.GREEN, drawn.getPixel(60, 20));
		assertEquals(Color.RED, drawn.getPixel(30, 20));
	}

	@Test
	public void scalingLayoutPlacesItsChildInsideThePaddingAndScalesItToFit() {
		ScalingLayout layout = new ScalingLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.padding, "10px").build());
		View child = new View(activity);
		layout.addView(child, new ViewGroup.LayoutParams(400, 100));
		activity.setContentView(layout, new ViewGroup.LayoutParams(220, 120));
		ShadowLooper.idleMainLooper();
		assertEquals(10, child.getLeft());
		assertEquals(10, child.getTop());
		assertEquals(400, child.getWidth());
		assertEquals(100, child.getHeight());
		assertEquals(0.5f, child.getScaleX(), 0f);
		assertEquals(0.5f, child.getScaleY(), 0f);
	}

	@Test
	public void roundImageView2ClipsToACircle() {
		RoundImageView2 image = new RoundImageView2(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.scaleType, "fitXY").build());
		image.setImageDrawable(new ColorDrawable(Color.RED));
		Bitmap drawn = draw(image, 100, 100);
		assertEquals(Color.RED, drawn.getPixel(50, 50));
		assertEquals(Color.RED, drawn.getPixel(50, 2));
		assertEquals(0, Color.alpha(drawn.getPixel(5, 5)));
	}
}
