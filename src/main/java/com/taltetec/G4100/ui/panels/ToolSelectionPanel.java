/*
 * Vertical toolbar of editor tools where a shared listener keeps at most one toggle button
 * selected. The same listener tells the ReportEditor to suspend while the wand button is selected
 * and to resume otherwise, on every click of any tool. getMode maps the selected drawing tool to a
 * code, and deselectAll clears the bar.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import com.taltetec.G4100.layout.editor.ReportEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Panel vertical con las herramientas del editor.
 */
public class ToolSelectionPanel extends ToolBarPanel {

    final static int ICON_SIZE = ThemeManager.buttonWidth;
    /**
     * Editor whose suspended flag follows the wand button; it must be non-null, as the listener
     * calls it on each click.
     */
    ReportEditor callback;

    ToggleButtonPanel sizeButton = new ToggleButtonPanel("size.png", ICON_SIZE),
                      tableButton = new ToggleButtonPanel("tabla.png", ICON_SIZE),
                      drawerButton = new ToggleButtonPanel("cajon.png", ICON_SIZE),
                      frameButton = new ToggleButtonPanel("cuadro.png", ICON_SIZE),
                      eraseButton = new ToggleButtonPanel("borrar.png", ICON_SIZE),
                      barcodeButton = new ToggleButtonPanel("codigo-barras.png", ICON_SIZE),
                      wandButton = new ToggleButtonPanel("varita.png", ICON_SIZE);

    public ToolSelectionPanel(ReportEditor callback) {
        super(JToolBar.VERTICAL);
        this.callback = callback;
        // Solo un botón de la barra queda seleccionado a la vez
        ActionListener listener = e -> {
            if (((JToggleButton) e.getSource()).isSelected()) {
                for (int i = 0; i < getToolBar().getComponentCount(); i++) {
                    // The instanceof test skips any child of the bar that is not a JToggleButton,
                    // so non-button components are left untouched.
                    if (!getToolBar().getComponent(i).equals(e.getSource()))
                        if (getToolBar().getComponent(i) instanceof JToggleButton) ((JToggleButton) getToolBar().getComponent(i)).setSelected(false);
                }
            }
            // Runs after the exclusion loop on every action, including a click that deselects a
            // button, so selecting any other tool unselects the wand and resumes the editor.
            callback.setSuspended(wandButton.isButtonSelected());
        };

        sizeButton.addButtonListener(listener);
        sizeButton.setButtonToolTip(Messages.get("leyenda"));
        tableButton.addButtonListener(listener);
        tableButton.setButtonToolTip(Messages.get("campo"));
        drawerButton.addButtonListener(listener);
        drawerButton.setButtonToolTip(Messages.get("parametro"));
        frameButton.addButtonListener(listener);
        frameButton.setButtonToolTip(Messages.get("cuadro"));
        eraseButton.addButtonListener(listener);
        eraseButton.setButtonToolTip(Messages.get("linea"));
        barcodeButton.addButtonListener(listener);
        barcodeButton.setButtonToolTip(Messages.get("codigoBarras"));

        wandButton.addButtonListener(listener);
        wandButton.setButtonToolTip(Messages.format("asignar1", new String[]{Messages.get("valores")}));

        addChild(sizeButton);
        addChild(tableButton);
        addChild(drawerButton);
        addChild(frameButton);
        addChild(eraseButton);
        addChild(barcodeButton);
        addSeparator();
        addChild(wandButton);

    }

    /**
     * Codes follow this check order, not toolbar order: frame is 2 although it is added fourth,
     * and drawer is 4. The wand has no code, so with only the wand selected the result is -1.
     */
    public int getMode() {
        if (sizeButton.isButtonSelected()) return 0;

        if (tableButton.isButtonSelected()) return 1;

        if (frameButton.isButtonSelected()) return 2;

        if (eraseButton.isButtonSelected()) return 3;

        if (drawerButton.isButtonSelected()) return 4;

        if (barcodeButton.isButtonSelected()) return 5;

        return -1;
    }

    /**
     * setSelected fires no ActionEvent, so clearing here does not call setSuspended and the editor
     * keeps its current suspended state.
     */
    public void deselectAll() {
        for (int i = 0; i < getToolBar().getComponentCount(); i++) {
            if (getToolBar().getComponent(i) instanceof JToggleButton) ((JToggleButton) getToolBar().getComponent(i)).setSelected(false);
        }
    }

}
