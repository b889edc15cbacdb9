package com.jalrolix.maps.clusterAlgorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrolix.maps.R;

/**
 * Draws a text on a background into a bitmap, to be used as a marker icon. The content view holds
 * a TextView with the id R.id.text, which receives the text.
 */
public class IconGenerator {
    /**
     * Background colours of the styles, indexed by style - 1: 1 default (white), 2 white, 3 red,
     * 4 blue, 5 green, 6 purple, 7 orange.
     */
    private static final int[] STYLE_COLORS = {0xffffffff, 0xffffffff, 0xffcc3333, 0xff3366cc,
            0xff339933, 0xff8844aa, 0xffff8822};

    private Context mContext;
    private FrameLayout mContainer;
    private TextView mTextView = null;
    private int mTextAppearance = 0;

    public IconGenerator(Context context) {
        mContext = context;
        mContainer = new FrameLayout(context);
        TextView textView = new TextView(context);
        textView.setId(R.id.text);
        setContentView(textView);
    }

    /**
     * Set the background to the colour of a style, from 1 (default) to 7 (orange). Another value
     * gives the default style.
     */
    public void setStyle(int style) {
        if (style < 1 || style > STYLE_COLORS.length) {
            style = 1;
        }
        setBackground(new ColorDrawable(STYLE_COLORS[style - 1]));
    }

    /**
     * Set the text appearance of the text, kept for a content view set later.
     */
    public void setTextAppearance(int resId) {
        mTextAppearance = resId;
        if (mTextView != null) {
            mTextView.setTextAppearance(mContext, resId);
        }
    }

    /**
     * Set the view drawn on the background. Its TextView with the id R.id.text, which may be the
     * view itself, gets the text of makeIcon; without one no text is drawn.
     */
    public void setContentView(View contentView) {
        mContainer.removeAllViews();
        mContainer.addView(contentView);
        View textView = contentView.findViewById(R.id.text);
        mTextView = textView instanceof TextView ? (TextView) textView : null;
        if (mTextView != null && mTextAppearance != 0) {
            mTextView.setTextAppearance(mContext, mTextAppearance);
        }
    }

    @SuppressWarnings("deprecation")
    public void setBackground(Drawable background) {
        mContainer.setBackgroundDrawable(background);
    }

    /**
     * Draw the content view with the text on the background, at the size the content needs.
     *
     * @param text the text to show
     * @return a new ARGB_8888 bitmap of the icon
     */
    public Bitmap makeIcon(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(unspecified, unspecified);
        int width = mContainer.getMeasuredWidth();
        int height = mContainer.getMeasuredHeight();
        mContainer.layout(0, 0, width, height);

        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mContainer.draw(new Canvas(icon));
        return icon;
    }
}
