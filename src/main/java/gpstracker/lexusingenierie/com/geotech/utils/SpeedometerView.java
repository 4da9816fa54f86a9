/*
 * A custom view that draws a semicircular gauge: a grey arc, optional coloured speed bands, major
 * ticks labelled through a LabelConverter, minor ticks between them, and a needle. Every angle
 * comes from getAngleForSpeed, which clamps the speed first, so nothing is drawn outside the half
 * circle. Setters store their value and call invalidate, and onDraw then rebuilds everything from
 * the current state. All sizes are derived from the view's width and height on each draw.
 */
package gpstracker.lexusingenierie.com.geotech.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Half-dial speed gauge. Speeds 0..max map linearly onto canvas angles
 * 180° (9 o'clock) .. 360° (3 o'clock), passing through 270° (12 o'clock).
 */
public class SpeedometerView extends View {

    /**
     * Canvas angles grow clockwise from 3 o'clock, so a start of 180° and a sweep of 180° trace
     * the upper half from left to right.
     */
    public static final float START_ANGLE = 180f;
    public static final float SWEEP_ANGLE = 180f;

    /**
     * Receives a major tick value and the current max. When no converter is set, the ticks are
     * drawn without labels.
     */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    /**
     * The ends of a range are clamped when it is drawn, not when it is added.
     */
    private static class ColoredRange {
        final double begin;
        final double end;
        final int color;

        ColoredRange(double begin, double end, int color) {
            this.begin = begin;
            this.end = end;
            this.color = color;
        }
    }

    /**
     * With these defaults the ticks fall at 0, 20, ..., 100, with one minor tick between each
     * pair.
     */
    private double m_maxSpeed = 100;
    private double m_speed = 0;
    private double m_majorTickStep = 20;
    private int m_minorTicks = 1;
    private LabelConverter m_labelConverter;
    /**
     * Ranges are drawn in the order they were added, so a later range paints over an earlier one
     * where they overlap.
     */
    private final List<ColoredRange> m_ranges = new ArrayList<ColoredRange>();

    private final Paint m_arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_oval = new RectF();

    public SpeedometerView(Context context) {
        this(context, null);
    }

    public SpeedometerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. attrs and defStyle are passed only to View; no custom
     * attributes are read.
     */
    public SpeedometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_arcPaint.setStyle(Paint.Style.STROKE);
        m_tickPaint.setColor(Color.DKGRAY);
        m_textPaint.setColor(Color.DKGRAY);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_needlePaint.setColor(Color.RED);
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        m_labelConverter = labelConverter;
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        // Zero would divide by zero in getAngleForSpeed, and a negative value would invert the
        // mapping.
        if (maxSpeed <= 0) {
            throw new IllegalArgumentException("Max speed must be positive");
        }
        m_maxSpeed = maxSpeed;
        // For example, a speed of 80 becomes 60 when the max is set to 60, and it stays 60 if the
        // max is raised again later.
        m_speed = clamp(m_speed);
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        // The step is not checked here; onDraw skips ticks and labels when it is not positive.
        m_majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        // A negative count becomes 0, which means no minor ticks.
        m_minorTicks = Math.max(0, minorTicks);
        invalidate();
    }

    public void addColoredRange(double begin, double end, int color) {
        // A reversed or out-of-range pair is accepted here and skipped at draw time.
        m_ranges.add(new ColoredRange(begin, end, color));
        invalidate();
    }

    /** Sets the needle position; the value is clamped to 0..max. */
    public void setSpeed(double speed) {
        m_speed = clamp(speed);
        invalidate();
    }

    public double getSpeed() {
        return m_speed;
    }

    /** Canvas angle (degrees) for a speed: 0 -> 180°, max -> 360°, clamped. */
    public double getAngleForSpeed(double speed) {
        // For example, with max 100, a speed of 25 gives 180 + 180 * 25 / 100 = 225°, halfway
        // between 9 and 12 o'clock; a speed of 150 is clamped and gives 360°.
        return START_ANGLE + SWEEP_ANGLE * clamp(speed) / m_maxSpeed;
    }

    private double clamp(double speed) {
        // NaN is checked first because Math.max and Math.min would pass it through unchanged.
        if (Double.isNaN(speed)) {
            return 0;
        }
        return Math.max(0, Math.min(speed, m_maxSpeed));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0 and there is nothing to draw.
        if (w == 0 || h == 0) {
            return;
        }
        // The half dial fits in the width and the height, centred vertically
        float radius = Math.min(w / 2f, h) * 0.9f;
        // For example, with w 400 and h 300: radius = min(200, 300) * 0.9 = 180, cx = 200, cy =
        // (300 + 180) / 2 = 240. The dial then spans y 60..240, leaving 60 free above and below,
        // and band = 15.
        float cx = w / 2f;
        float cy = (h + radius) / 2f;
        float band = radius / 12f;

        // Dial arc, then coloured ranges on top of it
        m_oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The stroke is centred on the path, so insetting by half its width keeps the arc's outer
        // edge at radius.
        m_oval.inset(band / 2, band / 2);
        m_arcPaint.setStrokeWidth(band);
        m_arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(m_oval, START_ANGLE, SWEEP_ANGLE, false, m_arcPaint);
        for (ColoredRange range : m_ranges) {
            double begin = clamp(range.begin);
            double end = clamp(range.end);
            // After clamping, a range such as 120..150 with max 100 becomes 100..100, has no
            // length, and is skipped.
            if (end <= begin) {
                continue;
            }
            float start = (float) getAngleForSpeed(begin);
            m_arcPaint.setColor(range.color);
            canvas.drawArc(m_oval, start, (float) getAngleForSpeed(end) - start, false, m_arcPaint);
        }

        // Major ticks with labels, minor ticks in between
        m_textPaint.setTextSize(radius / 9f);
        // A step of 0 or less, or NaN, could never reach max, so the loop is skipped.
        if (m_majorTickStep > 0) {
            double minorStep = m_majorTickStep / (m_minorTicks + 1);
            // The small tolerance keeps the last tick at max when repeated additions fall just
            // short of it. For example, ten steps of 0.1 add up to slightly less than 1.
            for (double v = 0; v <= m_maxSpeed + 1e-9; v += m_majorTickStep) {
                // The width is set on every pass because the minor ticks change it. In the
                // example, major ticks are 5 wide and run from 150 to 180.
                m_tickPaint.setStrokeWidth(band / 3f);
                drawRadial(canvas, cx, cy, v, radius - 2 * band, radius);
                if (m_labelConverter != null) {
                    double a = Math.toRadians(getAngleForSpeed(v));
                    // The labels sit one text height inside the major ticks: 180 - 30 - 20 = 130
                    // in the example.
                    float r = radius - 2 * band - m_textPaint.getTextSize();
                    canvas.drawText(m_labelConverter.getLabelFor(v, m_maxSpeed),
                            cx + (float) (r * Math.cos(a)),
                            cy + (float) (r * Math.sin(a)) + m_textPaint.getTextSize() / 3f,
                            m_textPaint);
                }
                m_tickPaint.setStrokeWidth(band / 6f);
                for (int i = 1; i <= m_minorTicks; i++) {
                    double minor = v + i * minorStep;
                    // Minor ticks past max are dropped, for example 110 after the tick at 100.
                    if (minor <= m_maxSpeed) {
                        // Minor ticks cover only the outer band, from 165 to 180 in the example.
                        drawRadial(canvas, cx, cy, minor, radius - band, radius);
                    }
                }
            }
        }

        // Needle and hub
        m_needlePaint.setStrokeWidth(band / 2f);
        // The needle uses the clamped m_speed, so it always stays on the dial.
        double a = Math.toRadians(getAngleForSpeed(m_speed));
        float len = radius * 0.85f;
        canvas.drawLine(cx, cy, cx + (float) (len * Math.cos(a)), cy + (float) (len * Math.sin(a)), m_needlePaint);
        // The hub's radius equals the band width, and the paint's default fill style draws it
        // solid.
        canvas.drawCircle(cx, cy, band, m_needlePaint);
    }

    private void drawRadial(Canvas canvas, float cx, float cy, double speed, float from, float to) {
        // y grows downward on the canvas, so the sines of angles from 180° to 360° are negative or
        // zero, and ticks point into the upper half.
        double a = Math.toRadians(getAngleForSpeed(speed));
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        canvas.drawLine(cx + from * cos, cy + from * sin, cx + to * cos, cy + to * sin, m_tickPaint);
    }
}
