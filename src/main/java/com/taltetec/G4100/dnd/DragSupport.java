/*
 * Static helpers that wire Swing drag and drop onto ComponentPanel or JComponent widgets. Drag
 * setup registers a copy gesture recognizer whose drag carries an ImageTransferable and reports a
 * successful drop through ActionDragAdapter. Drop setup attaches a DropTarget whose DropListener
 * hands accepted data and the drop point to a PointHandler. The overloads all lead into
 * enableDragWithListenerAndImage or enableDropTarget(JComponent).
 */
package com.taltetec.G4100.dnd;

import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class DragSupport {
    public static void enableDrag(ComponentPanel component) {
        enableDragWithListener(component, null);
    }

    public static void enableDragWithListener(ComponentPanel component, ActionListener listener) {
        // The component's tag must hold an ImageTransferable, or the cast fails.
        enableDragWithListenerAndImage(component, listener, (ImageTransferable) component.tag);
    }

    public static void enableDragWithListenerAndImage(ComponentPanel component, ActionListener listener, ImageTransferable image) {
        DragSource source = DragSource.getDefaultDragSource();
        // The lambda runs on each recognized gesture, so a component capture is taken fresh for
        // every drag; image must be non-null because getImage2 is called on it.
        source.createDefaultDragGestureRecognizer(component.getComponent2(), DnDConstants.ACTION_COPY, event -> {
            Image img;
            // Without an image of its own, the drag shows a capture of the component
            if (image.getImage2() == null) {
                img = ImageResizer.captureComponent(component.getComponent2());
            } else {
                img = image.getImage2();
            }
            // The cursor starts as no-drop, and ActionDragAdapter switches it once the drag enters
            // a target.
            event.startDrag(DragSource.DefaultMoveNoDrop, img, event.getDragOrigin(), image, new ActionDragAdapter(listener));
        });
    }

    public static void enableDrop(ComponentPanel component, PointHandler handler, DataFlavor[] flavors) {
        JComponent javax = component.getComponent2();
        enableDropTarget(javax, handler, flavors);
    }

    public static void enableDropTarget(JComponent component, PointHandler handler, DataFlavor[] flavors) {
        // The target accepts copy or move, while drags started by enableDragWithListenerAndImage
        // offer only copy.
        new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, new DropListener(flavors, handler));
    }

    /** Other name of enableDrop, for callers that hand in the widget. */
    public static void enableDropTarget(ComponentPanel component, PointHandler handler, DataFlavor[] flavors) {
        enableDrop(component, handler, flavors);
    }

    /** Other name of enableDropTarget, for callers that hand in the Swing component. */
    public static void enableDrop(JComponent component, PointHandler handler, DataFlavor[] flavors) {
        enableDropTarget(component, handler, flavors);
    }
}
