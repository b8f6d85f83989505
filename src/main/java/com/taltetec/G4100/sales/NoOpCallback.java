/*
 * Supplies a point callback whose handler does nothing, so the data source and point it receives
 * are ignored.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

/**
 * Callback sin acciones.
 */
class NoOpCallback extends PointHandler {

	final PosScreen owner;

	NoOpCallback(PosScreen owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Object dataSource, Point point) {
		/* Sin acciones. */
	}
}
