/*
 * Scrolls an ImageZoomPanel's view while the mouse is dragged, once the panel has set a drag start
 * point.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DragScrollListener extends MouseAdapter
{
    final ImageZoomPanel scrollSource;
	
    DragScrollListener(ImageZoomPanel src)
	{
        this.scrollSource = src;
    }

    @Override
    public void mouseDragged(MouseEvent me)
	{
        if(scrollSource.dragStart != null)
		{
            // The visible rectangle moves against the pointer in screen coordinates: a viewRect x
            // of 100, a drag start x of 500 and a pointer x of 530 give x 70.
            scrollSource.getViewComponent().scrollRectToVisible(new Rectangle(
										  (int)(scrollSource.viewRect.getX() + scrollSource.dragStart.getX() - me.getLocationOnScreen().getX()),
                                          (int)(scrollSource.viewRect.getY() + scrollSource.dragStart.getY() - me.getLocationOnScreen().getY()),
                                          (int)scrollSource.viewRect.getWidth(),
                                          (int)scrollSource.viewRect.getHeight()));
        }
    } 
}
