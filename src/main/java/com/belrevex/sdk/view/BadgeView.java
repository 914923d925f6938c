package com.belrevex.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * TextView that paints its text itself as a rounded pill in the top-right corner of a target view;
 * with no target it draws nothing.
 */
public class BadgeView extends TextView {

    private static final int DEFAULT_MARGIN_DIP = 2;
    private static final int DEFAULT_BADGE_COLOR = Color.RED;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    private int redCircleSize;

    private View target;

    /**
     * badge的外边距，默认为DEFAULT_MARGIN_DIP
     */
    private int badgeMargin;

    /**
     * badge的颜色，默认为DEFAULT_BADGE_COLOR
     */
    private int badgeColor;

    private FrameLayout container;
    private String drawText;

    Paint paint = new Paint();

    /**
     * Constructor - invokes super with null AttributeSet and a style of
     * android.R.attr.textViewStyle
     *
     * @param context context
     */
    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Constructor - invokes super with the supplied attribute set and a style
     * of android.R.attr.textViewStyle
     *
     * @param context context
     * @param attrs   attrs
     */
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Constructor - invokes super with the supplied attribute set and style
     *
     * @param context context
     * @param attrs   attrs
     * @param defStyle defStyle
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null);
    }

    /**
     * Constructor - sets the target View and uses a style of
     * android.R.attr.textViewStyle
     *
     * @param context context
     * @param target  target
     */
    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target);
    }

    /**
     * Constructor - sets the target View and invokes the standard
     * 3-arg super constructor
     *
     * @param context context
     * @param attrs   attrs
     * @param defStyle defStyle
     * @param target  target
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
        super(context, attrs, defStyle);
        init(target);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text is kept for onDraw and the TextView's own text is cleared so it is never drawn
        // twice; a null text is kept as empty, as TextView does.
        this.drawText = text == null ? "" : text.toString();
        super.setText("", type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRedCircle(canvas);
    }

    private void drawRedCircle(Canvas canvas) {
        if (target == null) {
            return;
        }
        paint.setAntiAlias(true);

        //红色圆点
        paint.setColor(badgeColor);

        //target: 目标View
        //drawRoundRect: (left, top, right, bottom (x-radius(圆角半径), y-radius))
        int leftMargin;
        // Pill width in units of redCircleSize: empty text gives 2 units (a plain dot, width equal
        // to height), otherwise one more unit than there are characters.
        int num = drawText.length() == 0 ? 2 : drawText.length() + 1;
        // With redCircleSize 3px and text "12", num is 3 and the pill starts 9px left of the
        // target's right edge.
        leftMargin = target.getWidth() - redCircleSize * num;

        // Height is always 2 * redCircleSize, so a corner radius of redCircleSize makes the ends
        // fully round.
        RectF rect = new RectF(leftMargin - badgeMargin, badgeMargin,
                target.getWidth() - badgeMargin, redCircleSize * 2 + badgeMargin);
        canvas.drawRoundRect(rect, redCircleSize, redCircleSize, paint);
        //文字颜色
        paint.setColor(DEFAULT_TEXT_COLOR);
        //文字大小
        paint.setTextSize(redCircleSize * 3 / 2);
        //居中显示
        paint.setTextAlign(Paint.Align.CENTER);
        //文字位置
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        //文字基线y坐标
        int baseline = (int) ((rect.bottom + rect.top - fmi.bottom - fmi.top) / 2.0F);
        //x,y轴偏移量
        canvas.drawText(drawText, getWidth() - rect.width() / 2 - badgeMargin, baseline, paint);

    }

    /**
     * initializes this BadgeView
     *
     * @param target target View
     */
    private void init(View target) {
        this.target = target;
        badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
        badgeColor = DEFAULT_BADGE_COLOR;
        // Dot radius is 3dip; together with the margin this fixes the pill size independently of
        // setTextSize.
        redCircleSize = dipToPixels(3);

        if (target != null) {
            // Wrapping into a container must come before layout; when a target is given, the badge
            // starts hidden and the caller shows it.
            applyTo(target);
            //默认不显示
            setVisibility(View.GONE);
        } else {
            //外部单独使用，显示
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only has an effect after applyTo wrapped the target; otherwise this is a no-op.
     */
    public void setVisibilityParent(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    /**
     * displays a badge over a target view
     *
     * @param target target View
     */
    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();

        // A target with no ViewGroup parent is not wrapped, so container stays null and the badge
        // is never attached.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            // The target has to be removed before it can be added to the new FrameLayout, because
            // a view can have only one parent.
            group.removeView(target);

            container = new FrameLayout(getContext());
            container.addView(target);
            container.addView(this);

            // The container reuses the target's old position and layout params so that the
            // surrounding layout does not change.
            group.addView(container, index, lp);
            group.invalidate();
        }
    }

    /**
     * sets the background color for this badge
     *
     * @param color background color for this badge
     */
    public void setBadgeBackgroundColor(int color) {
        badgeColor = color;
        invalidate();
    }

    /**
     * little helper - converts dip margin values into px values
     *
     * @param dip dip margin values
     * @return px values
     */
    private int dipToPixels(int dip) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }
}
