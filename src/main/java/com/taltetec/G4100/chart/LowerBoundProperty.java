/*
 * JavaFX object property for an axis's lower bound: when invalidated on an axis that isn't
 * auto-ranging, it resets the axis range and requests a new axis layout.
 */
package com.taltetec.G4100.chart;

import javafx.beans.property.ObjectPropertyBase;

class LowerBoundProperty extends ObjectPropertyBase {
    final ChartAxis axis;

    LowerBoundProperty(ChartAxis axis) {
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
        return "lowerBound";
    }
}
