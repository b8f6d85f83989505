/*
 * Wraps a new file chooser for each instance and applies the ThemeManager colors to it. The
 * preferred size is half the bounds of the graphics configuration of Aplicacion.databaseInfo.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class FileChooserPanel3 extends ComponentPanel {
    public FileChooserPanel3() {
        setComponent(new JFileChooser());

        // Aplicacion.databaseInfo must be set before construction. Integer division halves the
        // bounds, so 1920x1080 gives a 960x540 preferred size.
        java.awt.Rectangle b = Aplicacion.databaseInfo.getGraphicsConfiguration().getBounds();
        fileChooser().setPreferredSize(new java.awt.Dimension(b.width / 2, b.height / 2));
        ThemeManager.applyColors(fileChooser());
    }

    public JFileChooser fileChooser() {
        return (JFileChooser) super.getComponent2();
    }

    @Override
    public JComponent getComponent2() {
        return fileChooser();
    }
}
