/*
 * Drag-source listener that shows a drop or no-drop move cursor as the drag enters or leaves a
 * target and, after a successful drop, notifies an optional action listener.
 */
package com.taltetec.G4100.dnd;

import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.event.ActionListener;

class ActionDragAdapter extends DragSourceAdapter {

    final ActionListener listener;

    ActionDragAdapter(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void dragEnter(DragSourceDragEvent event) {
        event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
    }

    @Override
    public void dragExit(DragSourceEvent event) {
        event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent event) {
        if (event.getDropSuccess()) {
            if (listener != null) {
                // The event passed is null, so listeners must not read it.
                listener.actionPerformed(null);
            }
        }
    }
}
