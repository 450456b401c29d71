/*
 * Each onDraw works out a centred square from the view size, dims the four strips around it, draws
 * L-shaped corner marks, then advances and draws the laser. It then schedules a redraw of only the
 * frame area, so the sweep animates itself about every 40 ms.
 */
package com.lordator.happyzebra.activity.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lordator.happyzebra.R;

/**
 * Laid over the camera preview: a square frame in the middle, the rest dimmed, and a laser line
 * sweeping the frame, to help the user place the barcode.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 40L;
	private static final int CORNER = 40;
	private static final int LINE = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int laserTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The square is five eighths of the shorter side: a 1080 by 1920 view gives side 675 and a
		// frame from (202, 622) to (877, 1297).
		int side = Math.min(width, height) * 5 / 8;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		// This loop draws the horizontal arm of each corner, CORNER long and LINE thick, at both
		// ends; the next loop draws the vertical arms.
		for (int x : new int[] { frame.left, frame.right - CORNER }) {
			canvas.drawRect(x, frame.top, x + CORNER, frame.top + LINE, paint);
			canvas.drawRect(x, frame.bottom - LINE, x + CORNER, frame.bottom, paint);
		}
		for (int x : new int[] { frame.left, frame.right - LINE }) {
			canvas.drawRect(x, frame.top, x + LINE, frame.top + CORNER, paint);
			canvas.drawRect(x, frame.bottom - CORNER, x + LINE, frame.bottom, paint);
		}

		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		// The laser steps LINE pixels per frame and wraps inside the frame. With side 675 it goes
		// 6, 12, … 666, then (666 + 6) % 669 gives 3, so the 2-pixel line stays below the frame's
		// bottom.
		laserTop = side > LINE ? (laserTop + LINE) % (side - LINE) : 0;
		canvas.drawRect(frame.left + LINE, frame.top + laserTop, frame.right - LINE, frame.top + laserTop + 2, paint);
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Draws the viewfinder afresh. */
	public void drawViewfinder() {
		invalidate();
	}
}
