/*
 * JavaFX object property holding an axis's tick label formatter; when invalidated on an axis that
 * isn't auto-ranging, it resets the range and requests axis layout, naming the axis as its bean.
 */
package com.taltetec.G4100.chart;

import javafx.beans.property.ObjectPropertyBase;

class TickLabelFormatterProperty extends ObjectPropertyBase {
    final ChartAxis axis;

    TickLabelFormatterProperty(ChartAxis axis) {
        super();
        this.axis = axis;
    }

    @Override
    protected void invalidated() {
        if (!axis.isAutoRanging()) {
            axis.resetRange();
            axis.requestAxisLayout();
        }
    }

    @Override
    public Object getBean() {
        return axis;
    }

    @Override
    public String getName() {
        return "tickLabelFormatter";
    }
}
