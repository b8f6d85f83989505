package com.taltetec.G4100.support.callbacks;

import java.awt.Point;

/**
 * Callback receiving a chosen value together with a Point.
 */
public abstract class PointHandler {

	public abstract void handle(Object value, Point point);

	/** handle(Object, Point) under the names callers hand a value over by: a command number, a result flag, a dropped item. */
	public void handleCommand(int command, Point point) {
		handle(command, point);
	}

	public void onComplete(boolean completed, Point point) {
		handle(completed, point);
	}

	public void submit(Object value, Point point) {
		handle(value, point);
	}

}
