/*
 * setStyle stores the colours and width and asks for a redraw. onDraw then runs TextView's own
 * drawing up to twice: first as an outline in the stroke colour, then filled with the gradient on
 * top, so the outline shows mainly outside the fill. Both passes share the TextView's Paint, so
 * its style and shader must be reset between passes.
 */
package com.lordator.happyzebra.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text drawn with an outline ("stroke") under a vertical colour gradient. Colours are "#rrggbb"
 * strings; an empty string leaves that part of the style off and the text keeps its own colour.
 */
public class SGTextView extends TextView {
    /**
     * Empty by default, so the view draws like a plain TextView until setStyle is called.
     */
    private String strokeColor = "";
    private String startColor = "";
    private String endColor = "";
    private float strokeWidth;

    public SGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the outline colour and width, the gradient's top and bottom colours and the text size
     * in sp.
     */
    public void setStyle(String strokeColor, String startColor, String endColor, float strokeWidth,
            int textSize) {
        this.strokeColor = strokeColor;
        this.startColor = startColor;
        this.endColor = endColor;
        this.strokeWidth = strokeWidth;
        // setTextSize relays out only when the size changes; invalidate makes the new colours show
        // even when it does not.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        invalidate();
    }

    public void setShadowLayer(float radius, float dx, float dy, String color) {
        // An empty colour leaves any earlier shadow in place.
        if (!TextUtils.isEmpty(color)) {
            setShadowLayer(radius, dx, dy, Color.parseColor(color));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        if (!TextUtils.isEmpty(strokeColor)) {
            // A shader overrides the text colour, so the outline pass paints with a one-colour
            // gradient.
            int stroke = Color.parseColor(strokeColor);
            // The gradient runs from y 0 to the view's height, so it spans the whole view rather
            // than just one text line.
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), stroke, stroke, Shader.TileMode.CLAMP));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            // Fill style is restored before the second pass; otherwise the fill would be stroked
            // as well.
            paint.setStyle(Paint.Style.FILL);
        }
        if (!TextUtils.isEmpty(startColor) && !TextUtils.isEmpty(endColor)) {
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor(startColor),
                    Color.parseColor(endColor), Shader.TileMode.CLAMP));
        } else {
            // Clearing the shader lets the text's own colour show; without this, the outline
            // shader would stay on the paint.
            paint.setShader(null);
        }
        super.onDraw(canvas);
    }
}
