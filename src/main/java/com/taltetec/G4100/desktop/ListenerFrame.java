package com.taltetec.G4100.desktop;

import javax.swing.JFrame;

/**
 * Ventana simple con un ActionListener que se ejecuta al cerrar.
 */
public class ListenerFrame extends BaseFrame {

  public ListenerFrame(final java.awt.event.ActionListener listener) {
    super();
    this.setSize(1280, 720);
    // Closing goes only through ListenerCloseAdapter, which asks for confirmation first.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new ListenerCloseAdapter(this, listener));
  }

  /**
   * Hace visible la ventana maximizada.
   */
  @Override
  public void setVisible(boolean b) {
    // The window is shown first and maximized afterwards, the reverse of MainWindow's order.
    super.setVisible(b);
    setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
  }

}
