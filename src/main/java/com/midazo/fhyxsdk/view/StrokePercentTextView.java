/*
 * Draws outlined text by holding a second, unattached TextView built from the same attributes,
 * whose paint strokes glyph outlines in a fixed color at 2 sp. That inner view is drawn onto this
 * view's canvas before the normal fill, so the fill sits on top of the outline. Measure, layout,
 * layout params, text and percent-based size are all mirrored onto the inner view, keeping both
 * glyph runs aligned.
 */
package com.midazo.fhyxsdk.view;

import app.util.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Textview which can support stroke and percent size by baseMode
 */
public class StrokePercentTextView extends PercentTextView {

    /**
     * Never added to a view hierarchy; it is only measured, laid out and drawn by hand from this
     * view.
     */
    private final TextView strokeView;

    public StrokePercentTextView(Context context) {
        this(context, null);
    }

    public StrokePercentTextView(Context context, AttributeSet attrs) {
        // Defaults to the platform text view style, where the parent's two-argument constructor
        // passes 0.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokePercentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same attrs and style, so text, gravity source and size start identical to this view.
        this.strokeView = new TextView(context, attrs, defStyleAttr);
        setupStroke(context);
    }

    /**
     * prepare stroke textview
     *
     * @param context
     */
    public void setupStroke(Context context) {
        TextPaint outlinePaint = strokeView.getPaint();
        // 2 sp converted to pixels, so the outline scales with the user's font scale.
        outlinePaint.setStrokeWidth(DensityUtil.spToPx(context, 2.0F));
        outlinePaint.setStyle(Paint.Style.STROKE);
        // set color for stroke
        strokeView.setTextColor(Color.parseColor("#6a171a"));
        // Gravity is copied once here; later setGravity calls on this view are not mirrored.
        strokeView.setGravity(getGravity());
        // Only the outline is drawn from the copy: its background, never updated with this view's
        // state, would cover this view's own.
        strokeView.setBackground(null);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Outline first, then the fill drawn over it; reversing the order would hide the fill
        // under the stroke.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Same bounds as this view, so both texts line up when drawn on the same canvas.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final CharSequence strokeViewText = strokeView.getText();
        // The superclass constructor can call setText before strokeView is assigned, so the first
        // measure copies over any text that was missed.
        if (strokeViewText == null || !strokeViewText.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs so its layout matches this view's.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null during the superclass constructor, which can set text before this field is
        // assigned.
        if (null != strokeView) {
            strokeView.setText(text, type);
        }
        super.setText(text, type);
    }

    @Override
    public void applyPercentSize() {
        super.applyPercentSize();
        // Uses appliedSize even when super returned early, so the outline always matches the
        // current fill size.
        strokeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appliedSize);
    }
}
