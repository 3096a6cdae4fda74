/*
 * Draws a circular progress gauge: a light filled disc, a dark arc whose sweep follows percent,
 * and the percent value as centred text. percent is fixed at construction, and state 1 turns the
 * drawing off.
 */
package je.vio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

public class MyView extends View {
    Path path;
    float percent;
    Paint paint;

    public int  state = 0;

    public MyView(Context context, float a) {
        super(context);
        init(a);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // percent still holds its default 0 here, so views inflated from layout XML show 0%.
        init(percent);
    }

    public MyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(percent);
    }

    private void init(float a) {
        paint = new Paint();
        percent = a;
        Toast.makeText(getContext(), "init: " , Toast.LENGTH_LONG).show();
    }

    /**
     * Sets state to 1, after which onDraw draws nothing beyond the base view on its next redraw.
     */
    public void updater(float a)
    {
        state=1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Toast.makeText(getContext(), "ON DRAW : " , Toast.LENGTH_LONG).show();
        if(state!=1){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(20);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(187, 222, 251));
            // All coordinates are fixed pixels and are not scaled to the view size: the disc is
            // centred at (240,150) with radius 130.
            canvas.drawCircle(240, 150, 130, paint);

            paint.setColor(Color.rgb(13, 71, 161));
            paint.setStrokeWidth(10);
            paint.setStyle(Paint.Style.FILL);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(15);


            RectF oval = new RectF();
            paint.setStyle(Paint.Style.STROKE);

            // The oval is the disc's bounding box, so the arc runs along the disc's rim. Start
            // angle 90 is the bottom point and the sweep goes clockwise, so percent 25 gives a 90
            // degree sweep from bottom to left.
            oval.set(110, 20, 370, 280);
            // Progress arc: percent of a full circle (3.6 degrees per percent)
            canvas.drawArc(oval, 90, (float) (percent*3.6), false, paint);

            TextPaint txt_paint = new TextPaint();
            txt_paint.setColor(Color.rgb(13, 71, 161));

            txt_paint.setTextAlign(Paint.Align.CENTER);
            txt_paint.setFakeBoldText(true);
            txt_paint.setTextSize(60);
            txt_paint.setTypeface(Typeface.DEFAULT);

            // The baseline offset (descent - ascent)/2 - descent puts the text's vertical middle
            // at the oval centre. Float.toString(25f) gives "25.0%".
            canvas.drawText(Float.toString(percent) + "%", oval.centerX(), oval.centerY() + ((txt_paint.descent() - txt_paint.ascent()) / 2 - txt_paint.descent()), txt_paint);
        }
    }
}
