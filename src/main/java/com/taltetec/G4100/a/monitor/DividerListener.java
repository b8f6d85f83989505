/*
 * Keeps the call monitor's split divider centred whenever the split pane is shown.
 */
package com.taltetec.G4100.a.monitor;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class DividerListener
    implements AncestorListener {

  final CallMonitorPanel monitor;

  DividerListener(CallMonitorPanel monitorPanel) {
    monitor = monitorPanel;
  }

  @Override
  public void ancestorAdded(AncestorEvent e) {
    // A proportional location only works once the pane has a size, so it is applied when the pane
    // is shown rather than at construction.
    monitor.panel.splitPane().setDividerLocation(.5);
  }

  @Override
  public void ancestorRemoved(AncestorEvent e) {}
  @Override
  public void ancestorMoved(AncestorEvent e) {}

}
