// Stand-in for the BadgeView library's view (not served): a coloured circle (shape 1) or rounded
// rectangle with the count centred on it. The count is also the view's content description.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BadgeView extends View {
    private static final int SHAPE_CIRCLE = 1;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String count = "";
    private int shape;
    private int widthPx;
    private int heightPx;
    private int badgeGravity;
    private int marginLeft, marginTop, marginRight, marginBottom;

    public BadgeView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public BadgeView setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public BadgeView setWidthAndHeight(int widthDp, int heightDp) {
        widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        backgroundPaint.setColor(color);
        return this;
    }

    public BadgeView setTextSize(int sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        return this;
    }

    public BadgeView setBadgeCount(String count) {
        this.count = count;
        setContentDescription(count);
        invalidate();
        return this;
    }

    public BadgeView setBadgeCount(int count) {
        return setBadgeCount(String.valueOf(count));
    }

    public BadgeView setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public BadgeView setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    /** Gravity applies in a FrameLayout; elsewhere (e.g. a RelativeLayout) the badge starts at the top left. */
    public BadgeView bind(ViewGroup parent) {
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(widthPx, heightPx, badgeGravity);
        } else {
            params = new ViewGroup.MarginLayoutParams(widthPx, heightPx);
        }
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        parent.addView(this, params);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (shape == SHAPE_CIRCLE) {
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, backgroundPaint);
        } else {
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, h / 4, h / 4, backgroundPaint);
        }
        float baseline = h / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(count, w / 2, baseline, textPaint);
    }
}
