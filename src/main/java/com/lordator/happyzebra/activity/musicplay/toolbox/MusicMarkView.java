/*
 * Draws translucent rectangle marks, a cursor rectangle and centred countdown text over its
 * content, with every coordinate given in an original size set through setOriginalSize. Callers
 * hand in the mark collections, cursor and countdown through the setters, which only store
 * references and never request a redraw, so the caller must invalidate the view afterwards. On
 * draw, a matrix scales that original space uniformly to fit the canvas and centres it. All marks
 * are then painted in one pass inside a saved canvas state.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;

public class MusicMarkView extends View {

    /**
     * Size of the coordinate space that all mark rectangles use; it must be set to a nonzero size
     * before the first onDraw, because the fitting matrix is computed from it.
     */
    private float mOriginalWidth;
    private float mOriginalHeight;

    /**
     * Built on the first onDraw and reused on every later draw: a uniform scale, then a
     * translation that centres the scaled space.
     */
    private Matrix mMatrix;

    /**
     * Error and warning marks are sets, so equal rectangles collapse to one and their order
     * follows set iteration; skip marks are a list, kept in order with duplicates drawn again.
     */
    private HashSet<RectF> mErrorMusicMarkList = null;
    private List<RectF> mSkipMusicMarkList = null;
    private HashSet<RectF> mWarningMusicMarkList = null;

    private RectF mCountdownMark;
    private Rect mCursorMark;

    private String mCountdownText;

    private Paint mErrorMusicMarkPaint;
    private Paint mSkipMusicMarkPaint;
    private Paint mWarningMusicMarkPaint;
    private Paint mCursorMarkPaint;
    private Paint mCountdownMarkPaint;

    public MusicMarkView(Context context) {
        super(context);
        init();
    }

    public MusicMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public MusicMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // No offscreen layer is requested, so marks are drawn straight onto the canvas passed to
        // onDraw.
        setLayerType(LAYER_TYPE_NONE, null);
    }

    public void setOriginalSize(int width, int height) {
        mOriginalWidth = width;
        mOriginalHeight = height;
    }

    /**
     * The countdown is drawn only when both the rectangle and non-empty text are present, so
     * setting either one alone shows nothing.
     */
    public void setCountdownMark(String countdownText, RectF markRect) {
        mCountdownText = countdownText;
        mCountdownMark = markRect;
    }

    public void clearCountdownMark() {
        mCountdownText = null;
        mCountdownMark = null;
    }

    public void setCursorMark(Rect markRect) {
        mCursorMark = markRect;
    }

    public Rect getCursorMask() {
        return mCursorMark;
    }

    public void setErrorMusicMarks(HashSet<RectF> markList) {
        mErrorMusicMarkList = markList;
    }

    public void setSkipMusicMarks(List<RectF> markList) {
        mSkipMusicMarkList = markList;
    }

    public void setWarningMusicMarks(HashSet<RectF> markList) {
        mWarningMusicMarkList = markList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mMatrix == null) {
            // Example: original 1000x500 on an 800x800 canvas gives scale min(0.8, 1.6) = 0.8, dx
            // = round((800 - 800) * 0.5) = 0 and dy = round((800 - 400) * 0.5) = 200, so the
            // content sits vertically centred.
            float scale = Math.min(canvas.getWidth() / mOriginalWidth, canvas.getHeight() / mOriginalHeight);
            float dx = (float) Math.round((canvas.getWidth() - mOriginalWidth * scale) * 0.5f);
            float dy = (float) Math.round((canvas.getHeight() - mOriginalHeight * scale) * 0.5f);
            mMatrix = new Matrix();
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(dx, dy);
        }

        // Restoring to the saved count afterwards keeps the matrix from applying to anything drawn
        // on this canvas later.
        int count = canvas.getSaveCount();
        canvas.save();
        canvas.concat(mMatrix);

        // Kinds are painted in the order error, skip, warning, cursor, countdown, so each later
        // kind covers the earlier ones where they overlap; a null collection is skipped.
        if (mErrorMusicMarkList != null) {
            for (RectF markRect : mErrorMusicMarkList) {
                Paint paint = getErrorMusicMarkPaint();
                canvas.drawRect(markRect, paint);
            }
        }

        if (mSkipMusicMarkList != null) {
            for (RectF markRect : mSkipMusicMarkList) {
                Paint paint = getSkipMusicMarkPaint();
                canvas.drawRect(markRect, paint);
            }
        }

        if (mWarningMusicMarkList != null) {
            for (RectF markRect : mWarningMusicMarkList) {
                Paint paint = getWarningMusicMarkPaint();
                canvas.drawRect(markRect, paint);
            }
        }

        if (mCursorMark != null) {
            Paint paint = getCursorMarkPaint();
            canvas.drawRect(mCursorMark, paint);
        }

        if (mCountdownMark != null && !TextUtils.isEmpty(mCountdownText)) {
            Paint paint = getCountdownMarkPaint();
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            float x, y;
            x = mCountdownMark.centerX();
            // Vertically centres the font's top-to-bottom extent in the rectangle. Example:
            // rectangle top 0, bottom 100, fontMetrics.top -40, bottom 10 gives 0 + (100 - 50) / 2
            // + 40 = 65 as the baseline.
            y = (int) ((mCountdownMark.top + (mCountdownMark.bottom - mCountdownMark.top - fontMetrics.bottom + fontMetrics.top) / 2.0f - fontMetrics.top));

            canvas.drawText(mCountdownText, x, y, paint);
        }

        canvas.restoreToCount(count);
    }

    /**
     * Each paint is created on first use and kept in its field, so every later draw reuses the
     * same object; centre alignment makes centerX the middle of the text.
     */
    private Paint getCountdownMarkPaint() {
        if (mCountdownMarkPaint == null) {
            mCountdownMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCountdownMarkPaint.setColor(Color.RED);
            mCountdownMarkPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mCountdownMarkPaint.setTextSize(sp2px(getContext(), 34));
            mCountdownMarkPaint.setTextAlign(Paint.Align.CENTER);
        }
        return mCountdownMarkPaint;
    }

    private Paint getCursorMarkPaint() {
        if (mCursorMarkPaint == null) {
            mCursorMarkPaint = new Paint();
            mCursorMarkPaint.setAntiAlias(true);
            // Colour strings use the #AARRGGBB form, so the first hex pair sets the alpha.
            mCursorMarkPaint.setColor(Color.parseColor("#DDFF3030"));
        }
        return mCursorMarkPaint;
    }

    private Paint getWarningMusicMarkPaint() {
        if (mWarningMusicMarkPaint == null) {
            mWarningMusicMarkPaint = new Paint();
            mWarningMusicMarkPaint.setAntiAlias(true);
            mWarningMusicMarkPaint.setColor(Color.parseColor("#AAFFFF00"));
        }
        return mWarningMusicMarkPaint;
    }

    private Paint getSkipMusicMarkPaint() {
        if (mSkipMusicMarkPaint == null) {
            mSkipMusicMarkPaint = new Paint();
            mSkipMusicMarkPaint.setAntiAlias(true);
            mSkipMusicMarkPaint.setColor(Color.parseColor("#AAEBDEB2"));
        }
        return mSkipMusicMarkPaint;
    }

    private Paint getErrorMusicMarkPaint() {
        if (mErrorMusicMarkPaint == null) {
            mErrorMusicMarkPaint = new Paint();
            mErrorMusicMarkPaint.setAntiAlias(true);
            mErrorMusicMarkPaint.setColor(Color.parseColor("#85FF3030"));
        }
        return mErrorMusicMarkPaint;
    }

    /**
     * Converts scaled pixels using the display's scaledDensity and rounds to nearest by adding 0.5
     * before truncating: 34 at density 2.0 gives 68.5, which truncates to 68.
     */
    private int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
