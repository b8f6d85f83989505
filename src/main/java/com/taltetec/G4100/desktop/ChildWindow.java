package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Ventana interna (JInternalFrame) que se muestra dentro del
 * escritorio MDI (DesktopPane) de la aplicacion.
 * <p>
 * Cada ventana contiene un panel de contenido, un titulo con icono,
 * un boton de separar y los botones originales de la barra de titulo.
 * </p>
 */
public class ChildWindow extends JInternalFrame {

  /** Panel de contenido de la ventana */
  public ComponentPanel content;
  /** Etiqueta con el titulo de la ventana */
  private HelpLabel titleBar;
  /** Objeto que decide si se permite cerrar la ventana */
  public CloseGuard desktop;

  /**
   * Constructor. Crea la ventana interna con el contenido y caption dados.
   * @param component el panel de contenido
   * @param caption el titulo de la ventana
   * @param icon el nombre del archivo de icono
   * @param desktop el objeto que decide si se permite cerrar
   */
  public ChildWindow(final ComponentPanel component, String caption,
                     final String icon, final CloseGuard desktop) {
    // Resizable, closable, maximizable and iconifiable; the frame title stays empty because the
    // caption is shown by the titleBar label.
    super("", true, true, true, true);
    this.titleBar = new HelpLabel(caption);
    // Everything below is deferred to the event thread. Until it runs, desktop and content are
    // still null and the title pane has its default layout.
    SwingUtilities.invokeLater(() -> {
      ChildWindow.this.desktop = desktop;
      ChildWindow.this.titleBar.getLabel().setFont(ThemeManager.titleFont);
      ChildWindow.this.titleBar.getLabel().setForeground(ThemeManager.titleForeground);
      final BasicInternalFrameUI ui = new BasicInternalFrameUI(ChildWindow.this);
      // A fresh BasicInternalFrameUI is installed so the north pane is a
      // BasicInternalFrameTitlePane, as the cast below requires.
      ChildWindow.this.setUI(ui);
      ChildWindow.this.getContentPane().add(component.getComponent2());
      ChildWindow.this.pack();
      // ========= add icon to title bar =================
      ChildWindow.this.setBorder(new javax.swing.border.LineBorder(ThemeManager.borderColor));
      String icoPath = icon;
      // A null icon name falls back to the application logo.
      if (icoPath == null)
        icoPath = "isbue-logo.png";
      ChildWindow.this.content = component;
      final BasicInternalFrameTitlePane titlePane = (BasicInternalFrameTitlePane) ui.getNorthPane();
      // Children are captured before removeAll so the original title-bar buttons can be re-added
      // afterwards.
      final Component[] comp = titlePane.getComponents();
      // Columns: 0 icon, 1 caption, 3 detach button, 4-6 original buttons; column 2 stays empty.
      // Only the caption has weight, so it takes any spare width.
      titlePane.setLayout(new GridBagLayout());
      titlePane.removeAll();
      titlePane.add(new ImagePanel(IconLoader.load(icoPath, ThemeManager.iconSize, ThemeManager.iconSize)).getLabel(),
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      titlePane.add(ChildWindow.this.titleBar.getLabel(),
              new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      ImageButton revert = new ImageButton("nuevo.png", ThemeManager.iconSize);
      revert.setTooltip(Messages.get("separar"));
      // Detach closes this internal window and reopens the same content, with the same close
      // guard, in a maximized OverlayWindow.
      revert.addActionListener3((java.awt.event.ActionEvent actionEvent) -> {
        MenuActions.closeWindow(component.getComponent2());
        OverlayWindow overlay = new OverlayWindow(component, desktop);
        overlay.setExtendedState(overlay.getExtendedState() | Frame.MAXIMIZED_BOTH);
        overlay.setVisible(true);
      });
      titlePane.add(revert.getButton(),
              new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      // Requires the captured array to hold at least four children, otherwise
      // ArrayIndexOutOfBoundsException is thrown inside the deferred task; comp[0] is not
      // re-added.
      titlePane.add(comp[1], new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      titlePane.add(comp[2], new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      titlePane.add(comp[3], new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    });
  }

  /** Invalida y revalida la ventana interna. */
  public void refresh() {
    this.invalidate();
    this.revalidate();
  }

  /** Cambia el texto de la barra de titulo. */
  public void setCaption(final String title) {
    // titleBar is assigned in the constructor before the deferred task, so this works immediately;
    // the internal frame's own title is left unchanged.
    this.titleBar.setText3(title);
  }
}
