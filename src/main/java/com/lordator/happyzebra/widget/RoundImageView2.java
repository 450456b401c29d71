/*
 * A RoundImageView that sets its corner radius to 180 in both constructors, whether it is built
 * from layout attributes or in code.
 */
package com.lordator.happyzebra.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView2 extends RoundImageView {

    public RoundImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRectRadius(180);
    }

    public RoundImageView2(Context context) {
        super(context);
        setRectRadius(180);
    }
}
