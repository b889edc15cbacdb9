package com.jalrolix.maps.clusterAlgorithm;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * A TextView as wide as it is high, its text in the middle. An oval background makes it a circle.
 */
public class SquareTextView extends TextView {
    /**
     * How far the text is moved right and down to sit in the middle of the square.
     */
    private int mShiftX = 0;
    private int mShiftY = 0;

    public SquareTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int side = Math.max(width, height);
        // The text was laid out for width x height; half of what the square adds goes each side.
        mShiftX = (side - width) / 2;
        mShiftY = (side - height) / 2;
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(mShiftX, mShiftY);
        super.onDraw(canvas);
    }
}
