// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/** The pen track of a signature: its points in the order they were drawn, with null between strokes. */
public final class BiometricData {
	private final List<Point> points = new ArrayList<>();

	public BiometricData(List<Point> points) {
		this.points.addAll(points);
	}

	public List<Point> getPoints() {
		return points;
	}
}
