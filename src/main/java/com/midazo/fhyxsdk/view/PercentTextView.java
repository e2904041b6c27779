/*
 * A TextView that sets its text size in pixels as a percentage of its own height or width. The
 * base axis and percentage come from the textSizePercent attribute, parsed once at construction as
 * a letter followed by a number and a percent sign. After every layout pass, applyPercentSize
 * recomputes the size from the current dimensions. setPercent replaces both values and reapplies
 * at once. appliedSize remembers the last size set, so an unchanged result skips setTextSize.
 */
package com.midazo.fhyxsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.midazo.fhyxsdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android TextView the textSize  could be defined by percent
 */
public class PercentTextView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * Base axis constants; any baseMode other than BASE_HEIGHT is treated as width by
     * applyPercentSize.
     */
    public static final int BASE_HEIGHT = 0;
    public static final int BASE_WIDTH = 1;

    /**
     * Match once for textSizePercent attribute
     */
    private static final Pattern PERCENT_PATTERN = Pattern.compile("([W|H])([0-9.]+)%");

    // log tag name
    private final String tag = getClass().getSimpleName();
    private int baseMode = BASE_HEIGHT;
    private float percent = 50f; // default size is 50%
    /**
     * Last pixel size passed to setTextSize. Subclasses read it after super.applyPercentSize. It
     * starts at 0, so a zero result before the first layout is skipped.
     */
    public float appliedSize = 0f;

    public PercentTextView(@NonNull Context context) {
        this(context, null);
    }

    public PercentTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // attrs may be null when built from code. The string is read before recycle because the
        // TypedArray must not be used afterwards.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentTextView);
        String textPercent = array.getString(R.styleable.PercentTextView_textSizePercent);
        array.recycle();

        if (!TextUtils.isEmpty(textPercent)) {
            Matcher matcher = PERCENT_PATTERN.matcher(textPercent);
            // find rather than matches, so the pattern may sit anywhere in the value; "W12.5%"
            // gives width mode and 12.5.
            if (matcher.find()) {
                try {
                    // Any letter other than W leaves the default height mode.
                    if ("W".equals(matcher.group(1))) {
                        baseMode = BASE_WIDTH;
                    }
                    // Text like "1.2.3" passes the pattern but throws NumberFormatException here,
                    // leaving percent at 50 while a W base has already been applied.
                    percent = Float.parseFloat(matcher.group(2));
                } catch (RuntimeException e) {
                    Log.e(tag, "parse attribute 'textPercent' error.", e);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super so getWidth and getHeight hold the new bounds.
        applyPercentSize();
    }

    /**
     * Apply textSize by percent on the widget
     */
    public void applyPercentSize() {
        // Before the first layout both dimensions are 0, giving length 0, which equals the initial
        // appliedSize and returns early.
        float base = baseMode == BASE_HEIGHT ? getHeight() : getWidth();
        // Example: height 200 px at 50 percent gives 200 * 50 / 100 = 100 px.
        float length = percent * base / 100f;
        // setTextSize requests a new layout when the size changes, so skipping equal values stops
        // each onLayout from scheduling another.
        if (appliedSize == length) {
            return;
        }
        this.appliedSize = length;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, length);
    }

    /**
     * percent is an int here, so fractional percentages only come from the attribute.
     */
    public void setPercent(int baseMode, int percent) {
        this.baseMode = baseMode;
        this.percent = percent;
        applyPercentSize();
    }
}
