/*
 * Shows an ad countdown, either as the formatted time alone or as the time placed inside a longer
 * ad label. It also keeps an ad layout helper and the parent's start margin in step with the
 * configuration's layout direction. Each constructor creates the helper and then calls reset,
 * which clears the helper and shows the empty text state. Callers then push new times through
 * updateTimerText.
 */
package com.google.android.libraries.youtube.ads.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.libraries.youtube.common.ui.YouTubeTextView;

import unnamed.AdTimerLayoutHelper;
import unnamed.DurationFormatter;

public class AdTimerTextView extends YouTubeTextView {
    /**
     * Any non-zero value selects the other label string resource for text that is not time-only.
     */
    public int adStyle;
    public AdTimerLayoutHelper adHelper;
    /**
     * When true, only the formatted seconds are shown and the label resources are skipped.
     */
    public boolean timeOnly;
    private Context context;
    /**
     * The last direction applied to the parent margin and the helper; each update compares against
     * it so the layout work runs only when the direction changes.
     */
    private int layoutDirection;

    public AdTimerTextView(Context context) {
        super(context);
        initViews(context);
        reset();
    }

    public AdTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        reset();
    }

    public AdTimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        reset();
    }

    public AdTimerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        reset();
    }

    private final void initViews(Context context) {
        this.context = context;
        // Starting at LTR means the first non-negative update only touches the parent margin when
        // the configuration direction is not LTR.
        layoutDirection = View.LAYOUT_DIRECTION_LTR;
        adHelper = new AdTimerLayoutHelper(this);
    }

    public final void reset() {
        adHelper.reset();
        updateTimerText(-1);
    }

    /**
     * A negative time means there is no countdown: time-only mode shows empty text, otherwise the
     * label is filled with two empty strings. The direction check runs only for non-negative
     * times. Rounding examples: 1500 ms shows 2 seconds, 1000 ms shows 1, and 0 shows 0.
     */
    public final void updateTimerText(int timerMs) {
        Resources resources = getResources();
        int adStringId = adStyle != 0 ? 2131886327 : 2131886326;
        if (timerMs >= 0) {
            // Round up to whole seconds.
            int seconds = (timerMs + 1000 - 1) / 1000;
            if (timeOnly) {
                setText(DurationFormatter.format(seconds));
            } else {
                setText(resources.getString(adStringId, resources.getString(2131886328), DurationFormatter.format(seconds)));
            }
            Configuration configuration = context.getResources().getConfiguration();
            if (layoutDirection != configuration.getLayoutDirection()) {
                layoutDirection = configuration.getLayoutDirection();
                if (getParent() instanceof View) {
                    View parentView = (View) getParent();
                    ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        // The start margin is a raw pixel value and is applied only to a parent
                        // that has margin layout params; setting the params again makes the parent
                        // request a new layout.
                        marginParams.setMarginStart(layoutDirection != View.LAYOUT_DIRECTION_LTR ? 90 : 0);
                        parentView.setLayoutParams(marginParams);
                    }
                }
                // The helper receives the new direction and is re-run with its own current state
                // even when the parent had no margin params to change.
                adHelper.layoutDirection = layoutDirection;
                adHelper.update(adHelper.state, true);
            }
        } else if (timeOnly) {
            setText("");
        } else {
            setText(resources.getString(adStringId, "", ""));
        }
    }
}
