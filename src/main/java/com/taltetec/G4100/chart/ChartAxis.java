package com.taltetec.G4100.chart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.scene.chart.Axis;
import javafx.util.StringConverter;

/**
 * Time axis of the line, area and scatter charts of ChartPanel: their X values are the
 * java.util.Date of each CalendarDate or DateTime label. The axis ranges itself over the dates of
 * the data unless auto-ranging is turned off, in which case the lower and upper bounds hold; the
 * ticks fall on whole seconds, minutes, hours, days, months or years, whichever step keeps them
 * about 80 pixels apart.
 */
public class ChartAxis extends Axis<Date> {

    /**
     * Steps between ticks, as Calendar field and amount, from the finest to the coarsest.
     */
    private static final int[][] STEPS = {
        {Calendar.SECOND, 1}, {Calendar.SECOND, 15}, {Calendar.MINUTE, 1}, {Calendar.MINUTE, 15},
        {Calendar.HOUR_OF_DAY, 1}, {Calendar.HOUR_OF_DAY, 6}, {Calendar.DAY_OF_MONTH, 1},
        {Calendar.DAY_OF_MONTH, 7}, {Calendar.MONTH, 1}, {Calendar.MONTH, 3}, {Calendar.YEAR, 1},
        {Calendar.YEAR, 5}, {Calendar.YEAR, 10}, {Calendar.YEAR, 50}, {Calendar.YEAR, 100}};
    private static final long[] STEP_MILLIS = {1000L, 15000L, 60000L, 900000L, 3600000L,
        21600000L, 86400000L, 604800000L, 2629800000L, 7889400000L, 31557600000L, 157788000000L,
        315576000000L, 1577880000000L, 3155760000000L};
    private static final double TICK_SPACING = 80;

    private final LowerBoundProperty lowerBound = new LowerBoundProperty(this);
    private final UpperBoundProperty upperBound = new UpperBoundProperty(this);
    private final TickLabelFormatterProperty tickLabelFormatter = new TickLabelFormatterProperty(this);

    /**
     * Earliest and latest date of the data, found while auto-ranging.
     */
    private Date dataMin;
    private Date dataMax;
    /**
     * Range the axis is drawn with, and the tick step chosen for it (an index of STEPS).
     */
    private long shownLower;
    private long shownUpper;
    private int step = 6;

    public ChartAxis() {
        Date now = new Date();
        lowerBound.set(now);
        upperBound.set(now);
    }

    public final Date getLowerBound() {
        return (Date) lowerBound.get();
    }

    public final void setLowerBound(Date date) {
        lowerBound.set(date);
    }

    public final Date getUpperBound() {
        return (Date) upperBound.get();
    }

    public final void setUpperBound(Date date) {
        upperBound.set(date);
    }

    /**
     * Transformer2 for the tick labels; null uses a date format that fits the tick step.
     */
    @SuppressWarnings("unchecked")
    public final StringConverter<Date> getTickLabelFormatter() {
        return (StringConverter<Date>) tickLabelFormatter.get();
    }

    public final void setTickLabelFormatter(StringConverter<Date> formatter) {
        tickLabelFormatter.set(formatter);
    }

    /**
     * Marks the range as stale after a bound or the formatter changed, so the next layout draws the
     * axis again from the bounds. The bound properties call it.
     */
    void resetRange() {
        invalidateRange();
    }

    @Override
    public void invalidateRange(List<Date> data) {
        if (data.isEmpty()) {
            dataMin = dataMax = null;
        } else {
            dataMin = data.get(0);
            dataMax = data.get(0);
            for (Date d : data) {
                if (d.before(dataMin)) {
                    dataMin = d;
                }
                if (d.after(dataMax)) {
                    dataMax = d;
                }
            }
        }
        super.invalidateRange(data);
    }

    @Override
    protected Object autoRange(double length) {
        if (isAutoRanging() && dataMin != null) {
            return new Date[]{dataMin, dataMax};
        }
        return getRange();
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        Date[] bounds = (Date[]) range;
        shownLower = bounds[0].getTime();
        shownUpper = bounds[1].getTime();
        // A single date is widened by a day each way so it lands in the middle.
        if (shownUpper <= shownLower) {
            shownLower -= 86400000L;
            shownUpper += 86400000L;
        }
        if (isAutoRanging()) {
            lowerBound.set(new Date(shownLower));
            upperBound.set(new Date(shownUpper));
        }
    }

    @Override
    protected Object getRange() {
        return new Date[]{getLowerBound(), getUpperBound()};
    }

    @Override
    public double getZeroPosition() {
        return 0;
    }

    private double axisLength() {
        return getSide() != null && getSide().isVertical() ? getHeight() : getWidth();
    }

    @Override
    public double getDisplayPosition(Date value) {
        double ratio = (double) (value.getTime() - shownLower) / (shownUpper - shownLower);
        if (getSide() != null && getSide().isVertical()) {
            return axisLength() * (1 - ratio);
        }
        return axisLength() * ratio;
    }

    @Override
    public Date getValueForDisplay(double position) {
        double ratio = position / axisLength();
        if (getSide() != null && getSide().isVertical()) {
            ratio = 1 - ratio;
        }
        return new Date(shownLower + Math.round(ratio * (shownUpper - shownLower)));
    }

    @Override
    public boolean isValueOnAxis(Date value) {
        return value.getTime() >= shownLower && value.getTime() <= shownUpper;
    }

    @Override
    public double toNumericValue(Date value) {
        return value == null ? Double.NaN : value.getTime();
    }

    @Override
    public Date toRealValue(double value) {
        return new Date((long) value);
    }

    @Override
    protected List<Date> calculateTickValues(double length, Object range) {
        Date[] bounds = (Date[]) range;
        long lower = bounds[0].getTime();
        long upper = Math.max(bounds[1].getTime(), lower + 1);
        int maxTicks = Math.max(2, (int) (length / TICK_SPACING));
        step = STEPS.length - 1;
        for (int i = 0; i < STEPS.length; i++) {
            if ((upper - lower) / STEP_MILLIS[i] < maxTicks) {
                step = i;
                break;
            }
        }
        // The first tick is the lower bound cut down to the step's unit, then moved forward
        // into the range.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lower);
        int field = STEPS[step][0];
        if (field != Calendar.SECOND) {
            calendar.set(Calendar.SECOND, 0);
        }
        if (field != Calendar.SECOND && field != Calendar.MINUTE) {
            calendar.set(Calendar.MINUTE, 0);
        }
        if (field == Calendar.DAY_OF_MONTH || field == Calendar.MONTH || field == Calendar.YEAR) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        calendar.set(Calendar.MILLISECOND, 0);
        List<Date> ticks = new ArrayList<>();
        while (calendar.getTimeInMillis() <= upper) {
            if (calendar.getTimeInMillis() >= lower) {
                ticks.add(calendar.getTime());
            }
            calendar.add(field, STEPS[step][1]);
        }
        return ticks;
    }

    @Override
    protected String getTickMarkLabel(Date date) {
        StringConverter<Date> formatter = getTickLabelFormatter();
        if (formatter != null) {
            return formatter.toString(date);
        }
        String pattern;
        switch (STEPS[step][0]) {
            case Calendar.SECOND:
                pattern = "HH:mm:ss";
                break;
            case Calendar.MINUTE:
            case Calendar.HOUR_OF_DAY:
                pattern = "dd/MM HH:mm";
                break;
            case Calendar.DAY_OF_MONTH:
                pattern = "dd/MM/yyyy";
                break;
            case Calendar.MONTH:
                pattern = "MM/yyyy";
                break;
            default:
                pattern = "yyyy";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
