/*
 * Stand-in for AChartEngine, which no registry serves: only the members that the app calls.
 * GraphicalView draws a pie: one slice per category, in proportion to its value, in the colour of
 * its renderer, from the renderer's start angle, with the value on the slice when the renderer
 * asks for it. getCurrentSeriesAndPoint() gives the slice under the last touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1;
    private float touchY = -1;

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    /** The square that holds the pie, inside the margins. */
    private RectF pie() {
        int[] m = renderer.getMargins();
        float left = m[1], top = m[0];
        float width = getWidth() - m[1] - m[3], height = getHeight() - m[0] - m[2];
        float side = Math.max(0, Math.min(width, height));
        float x = left + (width - side) / 2, y = top + (height - side) / 2;
        return new RectF(x, y, x + side, y + side);
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double total = total();
        if (total <= 0) {
            return;
        }
        RectF pie = pie();
        float angle = renderer.getStartAngle();
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < series.getItemCount(); i++) {
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(r.getColor());
            canvas.drawArc(pie, angle, sweep, true, paint);
            if (r.isDisplayChartValues()) {
                double middle = Math.toRadians(angle + sweep / 2);
                float radius = pie.width() / 3;
                paint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(series.getValue(i)),
                        pie.centerX() + (float) (radius * Math.cos(middle)),
                        pie.centerY() + (float) (radius * Math.sin(middle)), paint);
            }
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** The slice under the last touch, or null when the touch fell outside the pie. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        RectF pie = pie();
        double dx = touchX - pie.centerX(), dy = touchY - pie.centerY();
        if (!renderer.isClickEnabled() || total <= 0 || Math.hypot(dx, dy) > pie.width() / 2) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
        angle = ((angle % 360) + 360) % 360;
        double end = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            end += series.getValue(i) / total * 360;
            if (angle < end) {
                return new SeriesSelection(i, series.getValue(i));
            }
        }
        return null;
    }
}
