/*
 * Listens for ancestor events and calls focus() on the stored panel whenever ancestorAdded fires,
 * which happens when the component or an ancestor is added or shown; removal and move events do
 * nothing.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.ui.panels.ComponentPanel;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorRefreshListener implements AncestorListener {

  final ComponentPanel panel;

  AncestorRefreshListener(final ComponentPanel panel) {
    this.panel = panel;
  }

  @Override
  public void ancestorAdded(AncestorEvent e) {
    panel.focus();
  }

  @Override
  public void ancestorRemoved(AncestorEvent e) {
  }

  @Override
  public void ancestorMoved(AncestorEvent e) {
  }

}
