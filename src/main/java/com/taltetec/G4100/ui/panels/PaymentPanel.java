package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.a.cobros.PaymentAllocator2;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Panel con el documento, la lista de pagos y la creación de un pago.
 */
public class PaymentPanel extends WatermarkedPanel {

    /**
     * Panel central con la barra de herramientas y la lista de pagos.
     */
    public WatermarkedPanel assignedPanel;

    /**
     * Panel inferior compuesto por el panel de entrada y el botón de crear pago.
     */
    public WatermarkedPanel bottomPanel;

    /**
     * Barra de herramientas con los botones de selección de pagos, "Asignar" y el importe.
     */
    ToolBarPanel toolBar;

    /**
     * Botón Asignar.
     */
    public ImageButton assignButton;

    /**
     * Botón Crear pago / Crear pago a cuenta.
     */
    public ImageButton createButton;

    /**
     * Botón para seleccionar los pagos a cuenta.
     */
    public ToggleButtonPanel pagosACuentaToggle;

    /**
     * Botón para seleccionar los pagos asignados.
     */
    public ToggleButtonPanel pagosAsignadosToggle;

    /**
     * Botón para seleccionar los pagos sin asignar.
     */
    public ToggleButtonPanel pagosSinAsignarToggle;

    /**
     * Grupo de botones Toggle para seleccionar el modo.
     */
    ButtonGroup toggleGroup = new ButtonGroup();

    // Label Importe
    public HelpLabel amountLabel;

    /**
     * Values below 2 show the on-account toggle. Values above 0 add the
     * assigned and unassigned toggles, Asignar and the amount label, and make the create title
     * read "pago" instead of "pagoACuenta". Example: mode 1 shows everything, mode 2 hides only
     * the on-account toggle.
     */
    public PaymentPanel(final PaymentAllocator2 allocator, WatermarkedPanel documentPanel, WatermarkedPanel paymentsPanel, WatermarkedPanel newPaymentPanel,
                        int mode) {
        setLayout2(new BorderLayout());
        // Panel del documento
        documentPanel.setBorder2(new StyledTitledBorder(Messages.get("documento")));
        addChild(documentPanel, "North");
        // Panel central de pagos
        assignedPanel = new WatermarkedPanel();
        assignedPanel.setBorder2(new StyledTitledBorder(Messages.get("pagos")));
        assignedPanel.setLayout2(new BorderLayout());
        // Barra de herramientas de la parte superior
        toolBar = new ToolBarPanel(0);
        pagosACuentaToggle = new ToggleButtonPanel(Messages.get("pagosACuenta"));
        pagosACuentaToggle.addActionListener5(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Section 0, like 1 and 2 below, must match the section indices
                // PaymentAllocator2.selectSection expects.
                allocator.selectSection(0);
            }
        });
        // All three toggles join the group even when not shown, so at most one is ever selected.
        toggleGroup.add(pagosACuentaToggle.toggleButton());
        pagosAsignadosToggle = new ToggleButtonPanel(Messages.get("pagosAsignados"));
        pagosAsignadosToggle.addActionListener5(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allocator.selectSection(1);
            }
        });
        toggleGroup.add(pagosAsignadosToggle.toggleButton());
        pagosSinAsignarToggle = new ToggleButtonPanel(Messages.get("pagosSinAsignar"));
        pagosSinAsignarToggle.addActionListener5(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allocator.selectSection(2);
            }
        });
        toggleGroup.add(pagosSinAsignarToggle.toggleButton());
        // Botón toggle de pagos a cuenta
        if (mode < 2)
            toolBar.addItem(pagosACuentaToggle);
        // Botón Asignar
        assignButton = new ImageButton(Messages.get("asignar"));
        // assignButton and amountLabel are created in every mode, so these public fields are never
        // null even when the toolbar omits them.
        assignButton.addActionListener3(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allocator.distribute();
            }
        });
        // Label Importe
        amountLabel = new HelpLabel(Messages.get("importe") + ":");
        // Con modo mayor que 0 se muestran los elementos adicionales.
        if (mode > 0) {
            // Botón de selección de pagos asignados
            toolBar.addItem(pagosAsignadosToggle);
            // Botón de selección de pagos sin asignar
            toolBar.addItem(pagosSinAsignarToggle);
            // The separators are added only with the extra controls, so mode 0 has none.
            toolBar.addSeparator();
            // Botón Asignar
            toolBar.addItem(assignButton);
            toolBar.addSeparator();
            // Label Importe
            toolBar.addItem(amountLabel);
        }
        // Añadir la barra de herramientas al panel de pagos
        assignedPanel.addChild(toolBar, "North");
        // Añadir la lista de pagos al panel de pagos
        assignedPanel.addChild(paymentsPanel, "Center");
        // Añadir el panel de pagos a la parte central
        addChild(assignedPanel, "Center");
        // Panel inferior compuesto por el pago actual y el botón Crear (Crear a cuenta)
        bottomPanel = new WatermarkedPanel();
        // El panel del pago actual ocupa el espacio sobrante y el botón Crear queda debajo.
        bottomPanel.setLayout2(new GridBagLayout());
        // Panel contenedor con borde y título
        bottomPanel.setBorder2(new StyledTitledBorder(Messages.format("crear1", new String[]{Messages.get(mode > 0 ? "pago" : "pagoACuenta")})));
        // Botón Crear
        createButton = new ImageButton(Messages.format("crear1", new String[]{Messages.get(mode > 0 ? "pago" : "pagoACuenta")}));
        // Creating a payment is delegated to the allocator's confirm.
        createButton.addActionListener3(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allocator.confirm();
            }
        });
        // Panel del pago actual
        bottomPanel.addChild(newPaymentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        // Botón crear
        bottomPanel.addChild(createButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Agregar el panel inferior al panel principal
        addChild(bottomPanel, "South");
    }
}
