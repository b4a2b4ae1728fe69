/*
 * An edit text that overlays a clear button and an optional end icon button on its end side. The
 * buttons come from a layout inflated into the parent FrameLayout on the first measure pass. Until
 * then, setClearVisible and updateEndButton do nothing, and onMeasure applies the current text
 * state and end icon once the buttons exist. Each measure reserves the overlay's width as a blank
 * end compound drawable so typed text stops before the buttons.
 */
package com.google.android.libraries.youtube.ads.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.ClearClickListener;
import unnamed.ClearableTextWatcher;
import unnamed.CompatEditText;
import unnamed.DrawableTinting;
import unnamed.EndIconActionListener;
import unnamed.EndIconClickListener;
import unnamed.ResourceCompat;
import unnamed.TextViewDrawables;
import unnamed.ViewCompatUtils;
import unnamed.ViewUtils;

public class ClearableEditText extends CompatEditText {
    /**
     * Click target for the end icon; it is attached only if it is non-null when updateEndButton
     * runs.
     */
    public EndIconActionListener actionListener;
    public Context context;
    /**
     * Shown in the end button when non-null, and the button is hidden when it is null; changes
     * take effect on the next updateEndButton call.
     */
    public Drawable endIcon;
    private Drawable clearDrawable;
    /**
     * The inflated button overlay; it stays null until a measure pass finds a FrameLayout parent.
     */
    private View container;
    private ImageView clearButton;
    private ImageView endButton;

    public ClearableEditText(Context context) {
        super(context);
        initialize(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private final void initialize(Context context) {
        this.context = context;
        Drawable clearDrawable = ResourceCompat.getDrawable(context, 2130838866);
        // Tinted once here with the hint colour current at construction time.
        this.clearDrawable = tintDrawable(clearDrawable);
        addTextChangedListener(new ClearableTextWatcher(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent is not a FrameLayout the overlay stays null, so the error is logged and
        // the check repeats on every measure pass.
        if (container == null) {
            ViewParent parentView = getParent();
            if (!(parentView instanceof FrameLayout)) {
                Log.e("ClearableEditText", "Can't init image view. Must be a direct child of FrameLayout.");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            ViewGroup parentLayout = (ViewGroup) parentView;
            container = LayoutInflater.from(context).inflate(2130969767, parentLayout, false);
            clearButton = (ImageView) container.findViewById(2131692664);
            endButton = (ImageView) container.findViewById(2131692665);
            // The overlay is added after this view in the FrameLayout, so it draws on top of the
            // text.
            parentLayout.addView(container);
            clearButton.setImageDrawable(clearDrawable);
            clearButton.setOnClickListener(new ClearClickListener(this));
            // Brings the clear button in line with any text already present before inflation.
            setClearVisible(getText().length() > 0);
            updateEndButton();
        }
        // Reserve room at the end of the text for the overlaid buttons.
        int containerWidth = container.getMeasuredWidth();
        // The blank drawable is one pixel tall and as wide as the overlay's latest measured width.
        // It is set before super.onMeasure so the text area is measured with the space already
        // reserved.
        ColorDrawable drawable = new ColorDrawable();
        drawable.setBounds(0, 0, containerWidth, 1);
        Drawable[] drawables = TextViewDrawables.getCompoundDrawablesRelative(this);
        TextViewDrawables.setCompoundDrawablesRelative(this, drawables[0], drawables[1], drawable, drawables[3]);
        // A minimum height set elsewhere is kept; otherwise it becomes the larger of the two
        // buttons' minimum heights.
        if (getMinimumHeight() <= 0) {
            setMinimumHeight(Math.max(ViewCompatUtils.getMinimumHeight(clearButton), ViewCompatUtils.getMinimumHeight(endButton)));
        }
        // Both buttons copy this field's padding so their icons line up with the text inside the
        // same box.
        ViewCompatUtils.setPaddingRelative(clearButton, ViewCompatUtils.getPaddingStart(this), getPaddingTop(), ViewCompatUtils.getPaddingEnd(this), getPaddingBottom());
        ViewCompatUtils.setPaddingRelative(endButton, ViewCompatUtils.getPaddingStart(this), getPaddingTop(), ViewCompatUtils.getPaddingEnd(this), getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void updateEndButton() {
        if (endButton != null) {
            ViewUtils.setVisible(endButton, endIcon != null);
            endButton.setImageDrawable(endIcon);
            // With a null listener the button keeps whatever click listener it had before.
            if (actionListener != null) {
                endButton.setOnClickListener(new EndIconClickListener(this));
            }
        }
    }

    public final void setClearVisible(boolean visible) {
        if (clearButton != null) {
            if (!visible) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final Drawable tintDrawable(Drawable drawable) {
        // mutate keeps the tint from changing other users of the same drawable loaded from
        // resources; the wrapped drawable gets bounds of its intrinsic size so it can be drawn
        // directly.
        drawable.mutate();
        Drawable wrapped = DrawableTinting.wrap(drawable);
        DrawableTinting.setTint(wrapped, getCurrentHintTextColor());
        wrapped.setBounds(0, 0, wrapped.getIntrinsicWidth(), wrapped.getIntrinsicHeight());
        return wrapped;
    }
}
