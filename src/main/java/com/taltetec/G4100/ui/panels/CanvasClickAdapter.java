package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.core.tiles2.ColoredTile;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse of the read-only canvas: a press marks where a pan drag starts, and a click on a
 * ColoredTile hands the tile's key (its timestamp) and the click point to the handler.
 */
class CanvasClickAdapter extends MouseAdapter {

    final DrawingCanvas canvas;
    final PointHandler handler;

    CanvasClickAdapter(DrawingCanvas canvas, PointHandler handler) {
        super();
        this.canvas = canvas;
        this.handler = handler;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        canvas.dragStartX = e.getX();
        canvas.dragStartY = e.getY();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (handler == null || canvas.zoom == 0) {
            return;
        }
        // The tiles are drawn translated by the offsets and then scaled by zoom, so the point is
        // taken back to content space the other way round.
        ColoredTile node = canvas.findNodeAt((int) ((e.getX() - canvas.offsetX) / canvas.zoom),
                (int) ((e.getY() - canvas.offsetY) / canvas.zoom));
        if (node != null) {
            handler.handle(new LongValue(node.timestamp), e.getPoint());
        }
    }
}
