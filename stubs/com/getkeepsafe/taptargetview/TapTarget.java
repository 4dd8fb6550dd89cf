// Stand-in for TapTargetView's TapTarget (its only served release is built on AndroidX): one step
// of a tour, with the place it points at, its texts and how they are drawn.
package com.getkeepsafe.taptargetview;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class TapTarget {
    final CharSequence title;
    final CharSequence description;
    View view;
    Toolbar toolbar;
    int menuItemId;
    Rect bounds;

    /** Colours are colour resource ids; 0 means the stand-in's default. */
    int outerCircleColor, targetCircleColor, titleTextColor, descriptionTextColor, dimColor;
    float outerCircleAlpha = 0.96f;
    int titleTextSize = 20, descriptionTextSize = 18, targetRadius = 44;
    Typeface typeface;
    boolean drawShadow, cancelable = true, transparentTarget;
    Drawable icon;

    private TapTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        TapTarget target = new TapTarget(title, description);
        target.view = view;
        return target;
    }

    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
        TapTarget target = new TapTarget(title, description);
        target.toolbar = toolbar;
        target.menuItemId = menuItemId;
        return target;
    }

    public static TapTarget forBounds(Rect bounds, CharSequence title, CharSequence description) {
        TapTarget target = new TapTarget(title, description);
        target.bounds = bounds;
        return target;
    }

    /** Where the target is on the screen: the view's place, the menu item's view or the bounds. */
    Rect screenBounds() {
        View shown = view;
        if (toolbar != null) {
            shown = toolbar.findViewById(menuItemId);
            if (shown == null) {
                shown = toolbar;
            }
        }
        if (shown == null) {
            return new Rect(bounds);
        }
        int[] place = new int[2];
        shown.getLocationOnScreen(place);
        return new Rect(place[0], place[1], place[0] + shown.getWidth(), place[1] + shown.getHeight());
    }

    public TapTarget outerCircleColor(int color) {
        outerCircleColor = color;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget targetCircleColor(int color) {
        targetCircleColor = color;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public TapTarget titleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public TapTarget descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    public TapTarget descriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    /** Sets the title's and the description's colour at once. */
    public TapTarget textColor(int color) {
        titleTextColor = color;
        descriptionTextColor = color;
        return this;
    }

    public TapTarget textTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Dims the screen behind the tour with 30% of this colour. */
    public TapTarget dimColor(int color) {
        dimColor = color;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Accepted as given; the stand-in always draws the icon in its own colours. */
    public TapTarget tintTarget(boolean tint) {
        return this;
    }

    /** Leaves the target circle clear, so the target itself shows through. */
    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    public TapTarget icon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public TapTarget targetRadius(int dp) {
        targetRadius = dp;
        return this;
    }
}
