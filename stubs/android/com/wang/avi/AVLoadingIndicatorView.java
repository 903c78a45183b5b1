// Stand-in for the AVLoadingIndicatorView library's view: three pulsing dots in one colour.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout attributes such as indicatorName and indicatorColor are ignored, so the colour is
        // always this blue, while the library reads them.
        paint.setColor(0xff2196f3);
    }

    public void show() {
        // The view shows at once, while the library's show() first waits a short delay.
        setVisibility(VISIBLE);
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(900);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        hide();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float maxRadius = Math.min(step, getHeight()) / 2;
        for (int i = 0; i < DOTS; i++) {
            // Each dot grows and shrinks a third of a cycle after the one before it.
            float wave = (float) Math.abs(Math.sin(Math.PI * (phase - i / (float) DOTS)));
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, maxRadius * (0.4f + 0.6f * wave), paint);
        }
    }
}
