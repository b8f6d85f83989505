package com.taltetec.G4100.support.callbacks;

import java.awt.Point;

/**
 * Callback receiving a chosen value together with a Point.
 */
public abstract class PointHandler {

	public abstract void handle(Object value, Point point);

}
