/*
 * Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no registry here serves:
 * a dimmed overlay on the activity's window with a title, an outline of the focus shape around
 * the focused view, and an enter animation; a tap removes it.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final FocusShape focusShape;
    private final Animation enterAnimation;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        focusShape = builder.focusShape;
        enterAnimation = builder.enterAnimation;
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        setWillNotDraw(false);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(6);
        outline.setColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(builder.title);
        if (builder.titleStyle != 0) {
            title.setTextAppearance(builder.titleStyle);
        }
        title.setGravity(builder.titleGravity);
        title.setPadding(48, 48, 48, 48);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void show(final Runnable onDismiss) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(FancyShowCaseView.this);
                onDismiss.run();
            }
        });
        if (enterAnimation != null) {
            startAnimation(enterAnimation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView == null) {
            return;
        }
        int[] at = new int[2];
        int[] self = new int[2];
        focusView.getLocationInWindow(at);
        getLocationInWindow(self);
        RectF box = new RectF(at[0] - self[0], at[1] - self[1],
                at[0] - self[0] + focusView.getWidth(), at[1] - self[1] + focusView.getHeight());
        if (focusShape == FocusShape.CIRCLE) {
            canvas.drawCircle(box.centerX(), box.centerY(), Math.max(box.width(), box.height()) / 2, outline);
        } else {
            canvas.drawRoundRect(box, 24, 24, outline);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title = "";
        private int titleStyle;
        private int titleGravity;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private View focusView;
        private Animation enterAnimation;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleStyle(int style, int gravity) {
            titleStyle = style;
            titleGravity = gravity;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            focusShape = shape;
            return this;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder enterAnimation(Animation animation) {
            enterAnimation = animation;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
