// Stand-in for TapTargetView's TapTargetSequence (its only served release is built on AndroidX):
// shows the targets one after another in a view laid over the activity's window, without animation.
package com.getkeepsafe.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapTargetSequence {

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity mActivity;
    private final List<TapTarget> mTargets = new ArrayList<>();
    private Listener mListener;
    private int mCurrent;
    private Overlay mOverlay;

    public TapTargetSequence(Activity activity) {
        mActivity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        mTargets.addAll(Arrays.asList(targets));
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        // An empty sequence returns here without any callback, whereas TapTargetView's sequence
        // reports onSequenceFinish to the listener at once.
        if (mTargets.isEmpty()) {
            return;
        }
        mCurrent = 0;
        mOverlay = new Overlay(mActivity);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mOverlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void next() {
        TapTarget done = mTargets.get(mCurrent++);
        if (mListener != null) {
            // This stub has no continue-on-cancel mode, so a step is only ever reported as
            // clicked.
            mListener.onSequenceStep(done, true);
        }
        if (mCurrent < mTargets.size()) {
            mOverlay.invalidate();
        } else {
            end();
            if (mListener != null) {
                mListener.onSequenceFinish();
            }
        }
    }

    private void end() {
        ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
    }

    /** Draws the current target and takes every touch while the tour is on. */
    private class Overlay extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mCenterX, mCenterY, mRadius;

        Overlay(Context context) {
            super(context);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        private float px(int unit, float value) {
            return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
        }

        private int color(int resId, int fallback) {
            return resId == 0 ? fallback : ContextCompat.getColor(getContext(), resId);
        }

        private StaticLayout text(CharSequence text, int colorRes, int sp, TapTarget target) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color(colorRes, Color.WHITE));
            paint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, sp));
            paint.setTypeface(target.typeface);
            return new StaticLayout(text, paint, getWidth() - 2 * (int) px(TypedValue.COMPLEX_UNIT_DIP, 24),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }

        /** Finds the current target's centre and radius in this view. */
        private TapTarget locate() {
            TapTarget target = mTargets.get(mCurrent);
            int[] place = new int[2];
            getLocationOnScreen(place);
            Rect bounds = target.screenBounds();
            bounds.offset(-place[0], -place[1]);
            mCenterX = bounds.exactCenterX();
            mCenterY = bounds.exactCenterY();
            mRadius = px(TypedValue.COMPLEX_UNIT_DIP, target.targetRadius);
            return target;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            TapTarget target = locate();
            float margin = px(TypedValue.COMPLEX_UNIT_DIP, 24);

            if (target.dimColor != 0) {
                int dim = color(target.dimColor, Color.BLACK);
                canvas.drawColor(Color.argb(77, Color.red(dim), Color.green(dim), Color.blue(dim)));
            }

            StaticLayout title = text(target.title, target.titleTextColor, target.titleTextSize, target);
            StaticLayout description = text(target.description, target.descriptionTextColor, target.descriptionTextSize, target);
            float textHeight = title.getHeight() + description.getHeight();
            // The texts go above a target in the lower half of the screen, below one in the upper half.
            float textTop = mCenterY > getHeight() / 2f ? mCenterY - mRadius - margin - textHeight : mCenterY + mRadius + margin;
            float textBottom = textTop + textHeight;
            float farX = Math.max(Math.abs(mCenterX - margin), Math.abs(getWidth() - margin - mCenterX));
            float farY = Math.max(Math.abs(textTop - mCenterY), Math.abs(textBottom - mCenterY));

            mPaint.setColor(color(target.outerCircleColor, Color.rgb(63, 81, 181)));
            mPaint.setAlpha((int) (target.outerCircleAlpha * 255));
            if (target.drawShadow) {
                mPaint.setShadowLayer(px(TypedValue.COMPLEX_UNIT_DIP, 8), 0, 0, Color.argb(100, 0, 0, 0));
            }
            canvas.drawCircle(mCenterX, mCenterY, (float) Math.hypot(farX, farY) + margin, mPaint);
            mPaint.clearShadowLayer();

            if (!target.transparentTarget) {
                mPaint.setColor(color(target.targetCircleColor, Color.WHITE));
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
            }
            if (target.icon != null) {
                int w = target.icon.getIntrinsicWidth(), h = target.icon.getIntrinsicHeight();
                target.icon.setBounds((int) mCenterX - w / 2, (int) mCenterY - h / 2, (int) mCenterX - w / 2 + w, (int) mCenterY - h / 2 + h);
                target.icon.draw(canvas);
            }

            canvas.save();
            canvas.translate(margin, textTop);
            title.draw(canvas);
            canvas.translate(0, title.getHeight());
            description.draw(canvas);
            canvas.restore();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                TapTarget target = locate();
                if (Math.hypot(event.getX() - mCenterX, event.getY() - mCenterY) <= mRadius) {
                    next();
                } else if (target.cancelable) {
                    end();
                    if (mListener != null) {
                        mListener.onSequenceCanceled(target);
                    }
                }
            }
            return true;
        }
    }
}
