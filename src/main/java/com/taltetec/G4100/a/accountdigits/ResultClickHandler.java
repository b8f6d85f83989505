/*
 * Click handler for the canvas in TempPanelHolder; its handle method ignores every click and only
 * the holder reference is stored.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class ResultClickHandler extends PointHandler{

	final TempPanelHolder o;

	ResultClickHandler( TempPanelHolder o ){
		this.o = o;
	}

	@Override
	public void handle( Object shape, Point p ){}

}
