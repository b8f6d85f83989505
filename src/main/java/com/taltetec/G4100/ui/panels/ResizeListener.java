package com.taltetec.G4100.ui.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// Recibe el evento de redimension y vuelve a renderizar
class ResizeListener extends ComponentAdapter {
  final CellPainter owner;

  ResizeListener(CellPainter cellPainter) {
    owner = cellPainter;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    // Every resize event renders again, even when several arrive in a row.
    owner.render();
  }
}
