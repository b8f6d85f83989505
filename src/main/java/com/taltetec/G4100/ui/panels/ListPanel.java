/*
 * Builds the shape editor's main panel: toolbar on top and drawing canvas in the centre, with the
 * floor element panel to the right and the given watermark panel below. Each of the last three
 * sits in its own scroll panel.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.editor2.ShapeEditor;
import com.taltetec.G4100.ui.grid.GridListener;

import java.awt.BorderLayout;

public class ListPanel extends WatermarkedPanel
{
  DrawingCanvas canvas;

  SimpleToolBar toolBar;
  FloorElementPanel elementPanel;

  public ListPanel(ShapeEditor app, WatermarkedPanel watermark, GridListener listener)
  {
    canvas=new DrawingCanvas(app.getDocument(),listener);
    toolBar=new SimpleToolBar(app);
    elementPanel=new FloorElementPanel();

    setLayout2(new BorderLayout());
    addChild(toolBar,BorderLayout.NORTH);
    addChild(new ScrollPanel(canvas),BorderLayout.CENTER);
    addChild(new ScrollPanel(elementPanel),BorderLayout.EAST);
    addChild(new ScrollPanel(watermark),BorderLayout.SOUTH);
  }

  public DrawingCanvas getCanvas() { return canvas; }

  public FloorElementPanel getElementPanel() { return elementPanel; }

  /** Other name of getCanvas. */
  public DrawingCanvas getGrid() { return canvas; }
}
