/*
 * Builds the payment-assignment screen with the same layout as the collection screen. The supplied
 * header panel sits at the top under a titled border, an invoice area with a toolbar over the
 * supplied detail panel fills the centre, and a status label runs along the bottom. Five toggles
 * each call setState on the PaymentAllocationController with their own number, and the assign
 * button calls allocatePayment. The panel holds no data and wires everything once in its
 * constructor.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.a.cobros.PaymentAllocationController;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;

public class PaymentAssignPanel extends WatermarkedPanel
{
  public WatermarkedPanel invoicePanel;
  ToolBarPanel toolbar;
  public ImageButton assignButton;
  public ToggleButtonPanel assignedRadio, unassignedRadio, finishedRadio, expenseAssignedRadio,
      expenseUnassignedRadio;
  /**
   * One group holds all five toggles, so the invoice filters and the expense-invoice filters also
   * exclude each other.
   */
  ButtonGroup group = new ButtonGroup();
  public ColoredLabel statusLabel;

  public HelpLabel amountLabel;

  public PaymentAssignPanel(PaymentAllocationController model, WatermarkedPanel headerPanel,
      WatermarkedPanel detailPanel)
  {
    super();

    setLayout2(new BorderLayout());
    headerPanel.setBorder2(new StyledTitledBorder(Messages.get("pago")));
    this.addChild(headerPanel, BorderLayout.NORTH);

    invoicePanel = new WatermarkedPanel();
    invoicePanel.setBorder2(new StyledTitledBorder(Messages.get("facturas")));
    invoicePanel.setLayout2(new BorderLayout());

    toolbar = new ToolBarPanel(0);

    // State numbers follow creation order: assignedRadio 1, expenseAssignedRadio 2,
    // unassignedRadio 3, expenseUnassignedRadio 4 and finishedRadio 5.
    assignedRadio = new ToggleButtonPanel(Messages.get("facturasAsignadas"));
    assignedRadio.addActionListener5(e -> {
      model.setState(1);
    });
    group.add(assignedRadio.toggleButton());
    
    expenseAssignedRadio = new ToggleButtonPanel(Messages.get("facturasDeGastosAsignadas"));
    expenseAssignedRadio.addActionListener5(e -> {
      model.setState(2);
    });
    group.add(expenseAssignedRadio.toggleButton());
    
    unassignedRadio = new ToggleButtonPanel(Messages.get("facturasSinAsignar"));
    unassignedRadio.addActionListener5(e -> {
      model.setState(3);
    });
    group.add(unassignedRadio.toggleButton());
    
    expenseUnassignedRadio = new ToggleButtonPanel(Messages.get("facturasDeGastosSinAsignar"));
    expenseUnassignedRadio.addActionListener5(e -> {
      model.setState(4);
    });
    group.add(expenseUnassignedRadio.toggleButton());

    finishedRadio = new ToggleButtonPanel(Messages.get("finalizadasSinAsignar"));
    finishedRadio.addActionListener5(e -> {
      model.setState(5);
    });
    group.add(finishedRadio.toggleButton());

    assignButton = new ImageButton(Messages.get("asignar"));
    assignButton.addActionListener3(e -> {
      model.allocatePayment();
    });

    amountLabel = new HelpLabel(Messages.get("importe") + ":");

    // Toolbar order differs from state numbering. The three invoice filters (states 1, 3 and 5)
    // come first, then after a separator the two expense filters (states 2 and 4).
    toolbar.addChild(assignedRadio);
    toolbar.addChild(unassignedRadio);
    toolbar.addChild(finishedRadio);
    toolbar.addSeparator();
    toolbar.addChild(expenseAssignedRadio);
    toolbar.addChild(expenseUnassignedRadio);
    toolbar.addSeparator();
    toolbar.addChild(assignButton);
    toolbar.addSeparator();
    toolbar.addChild(amountLabel);

    invoicePanel.addChild(toolbar, BorderLayout.NORTH);
    invoicePanel.addChild(detailPanel, BorderLayout.CENTER);

    this.addChild(invoicePanel, BorderLayout.CENTER);

    statusLabel = new ColoredLabel("");
    this.addChild(statusLabel, BorderLayout.SOUTH);
  }
}
