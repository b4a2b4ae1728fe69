/*
 * Renders a tree of Yoga nodes from an ElephantContent as a hierarchy of Android views. setContent
 * clears earlier views, then createViews walks the node tree, obtaining, styling and binding a
 * view for each node whose model has a registered binder. A nested ElephantChildLayout becomes the
 * parent for its subtree, while nodes without views are flattened into the current group.
 * Measuring runs Yoga's layout in dp from the measure spec and then measures view-backed nodes
 * with exact pixel specs; onLayout converts node offsets to pixel bounds. Hooks supply command
 * handling, image loading and visibility logging.
 */
package com.google.android.libraries.youtube.rendering.elements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.facebook.yoga.YogaNode;

import unnamed.AccessibilityData;
import unnamed.BackgroundStyle;
import unnamed.BorderStyle;
import unnamed.Checks;
import unnamed.CommandEvent;
import unnamed.DefaultElephantHooks;
import unnamed.ElementBackgroundDrawable;
import unnamed.ElementBinder;
import unnamed.ElementCommand;
import unnamed.ElementMeasureFunction;
import unnamed.ElementModel;
import unnamed.ElementNodeData;
import unnamed.ElementProperties;
import unnamed.ElementRegistry;
import unnamed.ElementViewDecorator;
import unnamed.ElementViewHolder;
import unnamed.ElementViewState;
import unnamed.ElephantContent;
import unnamed.ElephantException;
import unnamed.ElephantHooks;
import unnamed.ResourceCompat;
import unnamed.TouchFeedback;

public class ElephantLayout extends ViewGroup {
    /**
     * Read only through getHooks, so command handling, image loading and draw logging need it
     * assigned first.
     */
    public ElephantHooks hooks;
    public final ElephantHooks defaultHooks = new DefaultElephantHooks(this);
    private ElephantContent content;
    /**
     * Reused on every draw as the output of getGlobalVisibleRect, so drawing allocates no new
     * rectangle.
     */
    private final Rect visibleRect = new Rect();
    /**
     * True once draw logging has run for the current content; setContent and reattachment set it
     * back to false so the next visible draw logs again.
     */
    private boolean hasDrawn = false;

    public ElephantLayout(Context context) {
        // Both shorter constructors chain down to the three-argument one with a null attribute set
        // and a zero default style attribute.
        this(context, null);
    }

    public ElephantLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElephantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ElephantLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final ElephantHooks getHooks() {
        // Every hook access in this class goes through here, with the message passed to
        // Checks.checkNotNull for the null case.
        return (ElephantHooks) Checks.checkNotNull(hooks, "hooks must be set before setting up content, layout, or drawing.");
    }

    /**
     * Old views are recycled and removed before the new content is stored. Passing null leaves the
     * layout empty, and onMeasure then reports 0 by 0.
     */
    public final void setContent(ElephantContent content) {
        if (this.content != null) {
            clearContent();
        }
        this.content = content;
        hasDrawn = false;
        if (this.content != null) {
            createViews(this, this.content.rootNode);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the per-attach flag is cleared: the next visible draw logs event type 1 again,
        // while event type 2 stays guarded by the content's own shown flag.
        if (content != null) {
            hasDrawn = false;
        }
    }

    /**
     * A non-null command is dispatched right away as a CommandEvent to the hooks' command handler;
     * a null command does nothing.
     */
    public final void bindAction(View view, ElementCommand action) {
        if (action != null) {
            getHooks().getCommandHandler().handle(new CommandEvent(view, action));
        }
    }

    /**
     * A null image view is ignored; otherwise loading is left to the hooks' image loader.
     */
    public final void loadImage(ImageView imageView) {
        if (imageView != null) {
            getHooks().getImageLoader().load(imageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (content == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Yoga works in dp, so the root size is scaled by density and rounded to the nearest
        // pixel. For example, a root 100 dp wide at density 2.625 gives 262.5 + 0.5, which becomes
        // 263 px.
        measureContent(widthMeasureSpec, heightMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        YogaNode yogaNode = content.rootNode;
        setMeasuredDimension((int) (yogaNode.mWidth * density + 0.5f), (int) (yogaNode.mHeight * density + 0.5f));
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first. Logging happens only when content is set, nothing has been
        // logged since the last reset, and some part of the view is visible on screen.
        super.dispatchDraw(canvas);
        if (!hasDrawn && content != null && getGlobalVisibleRect(visibleRect)) {
            // getAndSet makes event type 2 fire once per content object, even if that content is
            // shown again later, while event type 1 fires once per setContent or attach.
            if (!content.shown.getAndSet(true)) {
                getHooks().logEvent(2, content.loggingData);
            }
            getHooks().logEvent(1, content.loggingData);
            hasDrawn = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (content != null) {
            YogaNode yogaNode = content.rootNode;
            float density = getResources().getDisplayMetrics().density;
            float width = yogaNode.mWidth;
            int height = (int) (yogaNode.mHeight * density + 0.5f);
            int newWidth = right - left;
            // The bounds given by the parent may differ from the rounded Yoga size, for example a
            // measured width of 263 px laid out at 300 px. In that case Yoga runs again with exact
            // specs of the real bounds before children are placed.
            if ((int) (width * density + 0.5f) != newWidth || height != bottom - top) {
                measureContent(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            }
            // The root node's own offsets are passed as the origin, so every direct child is
            // shifted by them.
            layoutChildren(this, yogaNode.mLeft, yogaNode.mTop, density);
        }
    }

    /**
     * Positions each child that has a Yoga node at the parent origin plus its node offset and those
     * of its ancestors below the group's own node (children flattened into this group), in dp, then
     * converts to pixels. Children without a node are not laid out.
     */
    private final void layoutChildren(ViewGroup parent, float parentLeft, float parentTop, float density) {
        // The accumulation below stops at this node, which is the root for this layout or the node
        // tagged on a nested child layout.
        YogaNode groupNode = parent == this ? content.rootNode : ElementViewHolder.getYogaNode(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            YogaNode yogaNode = ElementViewHolder.getYogaNode(childView);
            if (yogaNode != null) {
                float left = yogaNode.mLeft + parentLeft;
                float top = yogaNode.mTop + parentTop;
                // Nodes between the child and the group have no view of their own, so their
                // offsets are added in. For example, a child at (4, 6) inside a view-less node at
                // (10, 20) ends at (14, 26) dp plus the origin, which is (28, 52) px at density 2.
                for (YogaNode ancestor = yogaNode.getParent(); ancestor != null && ancestor != groupNode; ancestor = ancestor.getParent()) {
                    left += ancestor.mLeft;
                    top += ancestor.mTop;
                }
                int childLeft = (int) ((left * density) + 0.5f);
                int childTop = (int) ((top * density) + 0.5f);
                // Width and height are rounded on their own and added to the rounded position, so
                // the right and bottom edges are not rounded from the node's edges in dp.
                childView.layout(childLeft, childTop, childLeft + ((int) ((yogaNode.mWidth * density) + 0.5f)), childTop + ((int) ((yogaNode.mHeight * density) + 0.5f)));
                // Child layouts position their own children relative to themselves.
                if (childView instanceof ElephantChildLayout) {
                    layoutChildren((ElephantChildLayout) childView, 0.0f, 0.0f, density);
                }
            }
        }
    }

    /**
     * The spec sizes are turned into dp, for example 1080 px at density 3 gives 360 dp; with no
     * content this method does nothing.
     */
    private final void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        if (content != null) {
            float density = getResources().getDisplayMetrics().density;
            float desiredWidth = MeasureSpec.getSize(widthMeasureSpec) / density;
            float desiredHeight = MeasureSpec.getSize(heightMeasureSpec) / density;
            YogaNode rootNode = content.rootNode;
            // Flags each view-backed node before Yoga runs; measureViews afterwards measures every
            // node that is still flagged.
            resetNodeMeasure(rootNode);
            // Without an exact spec the dimension is left unconstrained.
            float widthLimit = 1.0E21f;
            // Only EXACTLY specs bound the Yoga layout.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                widthLimit = desiredWidth;
            }
            float heightLimit = 1.0E21f;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                heightLimit = desiredHeight;
            }
            // Yoga computes positions and sizes in dp for the whole tree from the root, calling
            // the measure functions of leaf nodes as it needs them.
            rootNode.calculateLayout(widthLimit, heightLimit);
            // Measures the attached views so their contents match the sizes Yoga chose.
            measureViews(content.rootNode, density);
        }
    }

    /**
     * Recurses depth first over all nodes; nodes with no view keep their flag as it is. Every
     * node's data must be an ElementNodeData, or the cast throws.
     */
    private static void resetNodeMeasure(YogaNode node) {
        ElementNodeData renderingData = (ElementNodeData) node.mData;
        if (!renderingData.needsMeasure && renderingData.getView() != null) {
            renderingData.needsMeasure = true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            resetNodeMeasure(node.getChildAt(i));
        }
    }

    /**
     * A NaN dimension from Yoga becomes an UNSPECIFIED spec of 0, and any other value becomes an
     * EXACTLY spec of the rounded pixel size, for example 40.2 dp at density 2 gives 80.4 + 0.5,
     * which becomes 80 px. The flag is cleared before measuring, and children are visited even
     * when this node was not measured.
     */
    private static void measureViews(YogaNode node, float density) {
        ElementNodeData renderingData = (ElementNodeData) node.mData;
        View view = renderingData.getView();
        if (renderingData.needsMeasure && view != null) {
            float width = node.mWidth;
            int widthSpec = Float.isNaN(width) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec((int) (width * density + 0.5f), MeasureSpec.EXACTLY);
            float height = node.mHeight;
            int heightSpec = Float.isNaN(height) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec((int) (height * density + 0.5f), MeasureSpec.EXACTLY);
            renderingData.needsMeasure = false;
            view.measure(widthSpec, heightSpec);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            measureViews(node.getChildAt(i), density);
        }
    }

    /**
     * Builds views for node and its subtree into group. A node gets a view only when a binder is
     * registered for its model's exact class and an element model exists. Otherwise its children
     * go straight into the same group, which is why layoutChildren adds up the offsets of
     * view-less ancestors.
     */
    private final void createViews(ViewGroup group, YogaNode node) {
        ViewGroup parentGroup = group;
        if (node != null) {
            ElephantContent content = this.content;
            if (content != null) {
                ElementRegistry registry = content.elementRegistry;
                Object data = node.mData;
                ElementBinder binder;
                if (data instanceof ElementNodeData) {
                    // The lookup uses the model's runtime class, so a subclass needs its own
                    // registry entry.
                    binder = (ElementBinder) registry.binders.get(((ElementNodeData) data).model.getClass());
                } else {
                    binder = null;
                }
                ElementModel element;
                if (binder != null) {
                    element = ElementRegistry.getElement(node);
                } else {
                    element = null;
                }
                View view;
                if (element != null) {
                    view = ElementViewHolder.obtain(getContext(), binder.viewType, this, binder).view;
                    // Tags the node on the view; layoutChildren skips views that carry no node.
                    ElementViewHolder.setYogaNode(view, node);
                    ElementProperties properties = element.properties;
                    if (properties == null) {
                        properties = ElementProperties.DEFAULT_INSTANCE;
                    }
                    ElementViewState.reset(view);
                    // Presence bits of bitField0 decide which optional fields apply, and bit 2
                    // here means a background. Without one, only alpha is set back to 1 and no
                    // background is assigned.
                    if ((properties.bitField0 & 2) == 2) {
                        BackgroundStyle backgroundStyle = properties.background;
                        if (backgroundStyle == null) {
                            backgroundStyle = BackgroundStyle.DEFAULT_INSTANCE;
                        }
                        ElementBackgroundDrawable backgroundDrawable = ElementBackgroundDrawable.create();
                        // Within the background, bit 2 is alpha, bit 1 is the fill colour and bit
                        // 4 is the border.
                        if ((backgroundStyle.bitField0 & 2) == 2) {
                            view.setAlpha(backgroundStyle.alpha);
                        }
                        if ((backgroundStyle.bitField0 & 1) != 0) {
                            backgroundDrawable.setColor(backgroundStyle.color);
                        }
                        if ((backgroundStyle.bitField0 & 4) == 4) {
                            BorderStyle border = backgroundStyle.border;
                            if (border == null) {
                                border = BorderStyle.DEFAULT_INSTANCE;
                            }
                            if ((border.bitField0 & 4) == 4) {
                                // Corner radius and stroke width are in dp and scaled by density
                                // without rounding, for example 4 dp at density 2.5 gives 10.0 px.
                                backgroundDrawable.setCornerRadius(border.cornerRadius * view.getResources().getDisplayMetrics().density);
                            }
                            int borderBits = border.bitField0;
                            // A stroke needs both its width bit 2 and its colour bit 1; either
                            // alone draws no border.
                            if ((borderBits & 2) == 2 && (borderBits & 1) != 0) {
                                backgroundDrawable.setStroke(border.strokeWidth * view.getResources().getDisplayMetrics().density, border.strokeColor);
                            }
                        }
                        view.setBackground(backgroundDrawable);
                    } else {
                        view.setAlpha(1.0f);
                    }
                    ElementProperties descriptionProperties = element.properties;
                    String description;
                    // Bit 0x10 marks accessibility data. A hint and a label are joined hint first,
                    // so hint "Button" and label "Play" give "Button Play"; with neither, the
                    // description is cleared to null.
                    if (((descriptionProperties == null ? ElementProperties.DEFAULT_INSTANCE : descriptionProperties).bitField0 & 0x10) == 0x10) {
                        ElementProperties accessibilityProperties = element.properties;
                        AccessibilityData accessibility = (accessibilityProperties == null ? ElementProperties.DEFAULT_INSTANCE : accessibilityProperties).accessibility;
                        if (accessibility == null) {
                            accessibility = AccessibilityData.DEFAULT_INSTANCE;
                        }
                        int accessibilityBits = accessibility.bitField0;
                        boolean hasLabel = (accessibilityBits & 2) == 2;
                        boolean hasHint = (accessibilityBits & 1) != 0;
                        if (hasLabel && hasHint) {
                            description = accessibility.hint + " " + accessibility.label;
                        } else if (hasLabel) {
                            description = accessibility.label;
                        } else if (hasHint) {
                            description = accessibility.hint;
                        } else {
                            description = null;
                        }
                    } else {
                        description = null;
                    }
                    view.setContentDescription(description);
                    // Binding runs after the generic background and description are applied, so
                    // whatever the binder sets on the view comes last.
                    ElementViewDecorator.decorate(element, view, group);
                    binder.bind(view, ((ElementNodeData) node.mData).model, this, this.content.elementRegistry);
                    Object nodeData = node.mData;
                    if (nodeData instanceof ElementNodeData) {
                        ElementProperties feedbackProperties = ((ElementNodeData) nodeData).element.properties;
                        if (feedbackProperties == null) {
                            feedbackProperties = ElementProperties.DEFAULT_INSTANCE;
                        }
                        // Bit 0x20 marks touch feedback; within it, bit 1 is the ripple colour,
                        // bit 2 the radius and bit 4 the bounded flag.
                        if ((feedbackProperties.bitField0 & 0x20) == 0x20) {
                            TouchFeedback feedback = feedbackProperties.touchFeedback;
                            if (feedback == null) {
                                feedback = TouchFeedback.DEFAULT_INSTANCE;
                            }
                            int feedbackBits = feedback.bitField0;
                            // Skip feedback with an explicit zero color or a non-positive radius.
                            if (((feedbackBits & 1) == 0 || feedback.rippleColor != 0) && ((feedbackBits & 2) != 2 || feedback.rippleRadius > 0)) {
                                // Before Lollipop no ripple is built. The feedback becomes a
                                // highlight colour on an ElementBackgroundDrawable, and a view
                                // whose background is some other drawable gets no feedback.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    Drawable background = view.getBackground();
                                    if (background == null || background instanceof ElementBackgroundDrawable) {
                                        ElementBackgroundDrawable highlightDrawable;
                                        if (background != null) {
                                            highlightDrawable = (ElementBackgroundDrawable) background;
                                        } else {
                                            highlightDrawable = ElementBackgroundDrawable.create();
                                        }
                                        if ((feedback.bitField0 & 1) != 0) {
                                            highlightDrawable.setHighlightColor(feedback.rippleColor);
                                        } else if (highlightDrawable.highlightColor == null) {
                                            highlightDrawable.setHighlightColor(1087163596);
                                        }
                                        view.setBackground(highlightDrawable);
                                    }
                                } else {
                                    int rippleColor;
                                    if ((feedback.bitField0 & 1) != 0) {
                                        rippleColor = feedback.rippleColor;
                                    } else {
                                        // Without a feedback colour, the ripple takes the theme's
                                        // colorControlHighlight.
                                        TypedValue value = new TypedValue();
                                        Context context = view.getContext();
                                        context.getTheme()
                                                .resolveAttribute(android.R.attr.colorControlHighlight, value, true);
                                        rippleColor = ResourceCompat.getColor(context, value.resourceId);
                                    }
                                    // Ripples are bounded unless bit 4 is set with bounded false.
                                    boolean bounded = (feedback.bitField0 & 4) != 4 || feedback.bounded;
                                    Drawable background = view.getBackground();
                                    // An unbounded ripple is layered over the existing background.
                                    boolean layered = background != null && !bounded;
                                    ElementBackgroundDrawable mask;
                                    // A bounded ripple keeps the background as its content and is
                                    // clipped by a white mask that copies the background's corner
                                    // radius when it is above half a pixel.
                                    if (bounded) {
                                        mask = ElementBackgroundDrawable.create();
                                        mask.setColor(Color.WHITE);
                                        if (background instanceof ElementBackgroundDrawable) {
                                            float cornerRadius = ((ElementBackgroundDrawable) background).cornerRadius;
                                            if (cornerRadius > 0.5f) {
                                                mask.setCornerRadius(cornerRadius);
                                            }
                                        }
                                    } else {
                                        mask = null;
                                    }
                                    RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(rippleColor),
                                            !layered ? background : null, mask);
                                    // RippleDrawable.setRadius exists only from Android M, so on
                                    // Lollipop the radius field is ignored; the dp value is
                                    // rounded to pixels.
                                    if ((feedback.bitField0 & 2) == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
                                        ripple.setRadius((int) (feedback.rippleRadius * displayMetrics.density + 0.5f));
                                    }
                                    // The ripple was built with no content in this case, so the
                                    // old background is kept underneath it.
                                    if (layered) {
                                        view.setBackground(new LayerDrawable(new Drawable[]{background, ripple}));
                                    } else {
                                        view.setBackground(ripple);
                                    }
                                }
                            }
                        }
                    }
                    // The view is added only after styling and binding; a node with no element
                    // adds nothing.
                    group.addView(view);
                } else {
                    view = null;
                }
                // Descendants of a nested child layout go into it, and all others go into the
                // current group.
                if (view instanceof ElephantChildLayout) {
                    parentGroup = (ElephantChildLayout) view;
                }
                if (node.getChildCount() > 0) {
                    // A node with children is sized by Yoga from those children, so any measure
                    // function is removed.
                    node.setMeasureFunction(null);
                    for (int i = 0; i < node.getChildCount(); i++) {
                        createViews(parentGroup, node.getChildAt(i));
                    }
                } else if (binder != null && binder.usesMeasureFunction()) {
                    // Leaf views are measured by Yoga through the view itself.
                    ((ElementNodeData) node.mData).setView(view);
                    // With the view stored just above in the node data, resetNodeMeasure and
                    // measureViews can find it; dirty makes Yoga call the measure function on the
                    // next layout pass.
                    node.setMeasureFunction(ElementMeasureFunction.INSTANCE);
                    node.dirty();
                }
            }
        }
    }

    public final void clearContent() {
        // Walks backwards so removeViewAt never shifts a child that has not been visited yet; only
        // direct children are recycled here, and hasDrawn is left for setContent to reset.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ElementViewHolder.recycle(getChildAt(i));
            removeViewAt(i);
        }
        content = null;
    }

    public static ElephantLayout findAncestor(ViewParent view) {
        // Starts with the given parent itself and climbs until an ElephantLayout is found;
        // reaching the top of the hierarchy throws ElephantException instead of returning null.
        while (view != null) {
            if (view instanceof ElephantLayout) {
                return (ElephantLayout) view;
            }
            view = view.getParent();
        }
        throw new ElephantException("Expected ElephantLayout ancestor.");
    }
}
