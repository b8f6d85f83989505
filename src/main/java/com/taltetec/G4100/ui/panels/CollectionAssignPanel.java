/*
 * Builds the collection-assignment screen. The supplied header panel sits at the top under a
 * titled border, an invoice area with a toolbar above the supplied detail panel fills the centre,
 * and a status label runs along the bottom. Each of the three toggles in the toolbar calls
 * setState on the controller with its own number, and the assign button calls allocateCollection.
 * The panel keeps no data of its own, and all wiring happens once in the constructor.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.a.cobros.CollectionAllocationController;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;

public class CollectionAssignPanel extends WatermarkedPanel
{
  public WatermarkedPanel invoicePanel;
  ToolBarPanel toolbar;
  public ImageButton assignButton;
  public ToggleButtonPanel assignedRadio, unassignedRadio, finishedRadio;
  /**
   * Putting the three toggle buttons in one group makes them mutually exclusive, so selecting one
   * clears the others.
   */
  ButtonGroup group = new ButtonGroup();
  public ColoredLabel statusLabel;

  public HelpLabel amountLabel;

  public CollectionAssignPanel(CollectionAllocationController model, WatermarkedPanel headerPanel,
      WatermarkedPanel detailPanel)
  {
    super();

    setLayout2(new BorderLayout());
    headerPanel.setBorder2(new StyledTitledBorder(Messages.get("cobro")));
    this.addChild(headerPanel, BorderLayout.NORTH);

    invoicePanel = new WatermarkedPanel();
    invoicePanel.setBorder2(new StyledTitledBorder(Messages.get("facturas")));
    invoicePanel.setLayout2(new BorderLayout());

    toolbar = new ToolBarPanel(0);

    // State numbers follow creation order: assignedRadio sends 1, unassignedRadio sends 2 and
    // finishedRadio sends 3. A change here must still match what the controller's setState
    // expects.
    assignedRadio = new ToggleButtonPanel(Messages.get("facturasAsignadas"));
    assignedRadio.addActionListener5(e -> {
      model.setState(1);
    });
    group.add(assignedRadio.toggleButton());

    unassignedRadio = new ToggleButtonPanel(Messages.get("facturasSinAsignar"));
    unassignedRadio.addActionListener5(e -> {
      model.setState(2);
    });
    group.add(unassignedRadio.toggleButton());

    finishedRadio = new ToggleButtonPanel(Messages.get("finalizadasSinAsignar"));
    finishedRadio.addActionListener5(e -> {
      model.setState(3);
    });
    group.add(finishedRadio.toggleButton());

    assignButton = new ImageButton(Messages.get("asignar"));
    assignButton.addActionListener3(e -> {
      model.allocateCollection();
    });

    amountLabel = new HelpLabel(Messages.get("importe") + ":");

    toolbar.addChild(assignedRadio);
    toolbar.addChild(unassignedRadio);
    toolbar.addChild(finishedRadio);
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
