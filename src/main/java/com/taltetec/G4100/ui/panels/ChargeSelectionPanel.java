/*
 * Lays out a charge screen around a PaymentAllocator: a titled document header at the top, a
 * charges area in the centre, and a creation area at the bottom. The mode toggles call switchMode
 * with 0, 1 or 2. The assign button calls distribute, and the create button calls savePayment. The
 * enableCharges flag decides which controls appear and how the creation area is titled.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.cobros.PaymentAllocator;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;

public class ChargeSelectionPanel extends WatermarkedPanel {
	public WatermarkedPanel chargesPanel;
	public WatermarkedPanel createPanel;
	ToolBarPanel chargeButtons;
	public ImageButton assignButton;
	public ImageButton createButton;
	public ToggleButtonPanel advancePaymentButton;
	public ToggleButtonPanel assignedButton;
	public ToggleButtonPanel unassignedButton;
	ButtonGroup buttonGroup=new ButtonGroup();
	public HelpLabel amountLabel;
	/**
	 * header, dataInput and creation are supplied by the caller and are placed into this panel's
	 * north, centre and south areas; the header's border is replaced.
	 */
	public ChargeSelectionPanel(final PaymentAllocator allocator, WatermarkedPanel header, WatermarkedPanel dataInput, WatermarkedPanel creation, boolean enableCharges) {
		super();
		setLayout2(new BorderLayout());
		header.setBorder2(new StyledTitledBorder(Messages.get("documento")));
		addChild(header, BorderLayout.NORTH);
		
		chargesPanel=new WatermarkedPanel();
		chargesPanel.setBorder2(new StyledTitledBorder(Messages.get("cobros")));
		chargesPanel.setLayout2(new BorderLayout());
		chargeButtons=new ToolBarPanel(0);
		advancePaymentButton=new ToggleButtonPanel(Messages.get("entregasACuenta"));
		// All three toggles share buttonGroup, so selecting one deselects the others, and each
		// reports its own mode number to the allocator.
		advancePaymentButton.addActionListener5(e->allocator.switchMode(0));
		buttonGroup.add(advancePaymentButton.toggleButton());
		assignedButton=new ToggleButtonPanel(Messages.get("cobrosAsignados"));
		assignedButton.addActionListener5(e->allocator.switchMode(1));
		buttonGroup.add(assignedButton.toggleButton());
		unassignedButton=new ToggleButtonPanel(Messages.get("cobrosSinAsignar"));
		unassignedButton.addActionListener5(e->allocator.switchMode(2));
		buttonGroup.add(unassignedButton.toggleButton());
		chargeButtons.add(advancePaymentButton);
		assignButton=new ImageButton(Messages.get("asignar"));
		assignButton.addActionListener3(e->allocator.distribute());
		amountLabel=new HelpLabel(Messages.get("importe")+":");
		// When enableCharges is false, only the advance-payment toggle is added to the toolbar.
		// The other two toggles, the assign button and the amount label are still built and
		// reachable through the public fields, but they are never added to the toolbar.
		if (enableCharges){
			chargeButtons.add(assignedButton);
			chargeButtons.add(unassignedButton);
			chargeButtons.addSeparator();
			chargeButtons.add(assignButton);
			chargeButtons.addSeparator();
			chargeButtons.add(amountLabel);
		}
		chargesPanel.addChild(chargeButtons,BorderLayout.NORTH);
		chargesPanel.addChild(dataInput, BorderLayout.CENTER);
		addChild(chargesPanel, BorderLayout.CENTER);

		createPanel=new WatermarkedPanel();
		createPanel.setLayout2(new GridBagLayout());
		// The same formatted text serves as the border title and the button caption. It uses
		// "cobro" when charges are enabled and "entregaACuenta" otherwise.
		createPanel.setBorder2(new StyledTitledBorder(Messages.format("crear1",new String[]{Messages.get(enableCharges?"cobro":"entregaACuenta")})));
		createButton=new ImageButton(Messages.format("crear1",new String[]{Messages.get(enableCharges?"cobro":"entregaACuenta")}));
		createButton.addActionListener3(e->allocator.savePayment());
		// The creation panel takes row 0 with both weights 1.0 and fills its cell. The button sits
		// in row 1 with a weighty of 0 and no fill, so it keeps its own size below the creation
		// panel.
		createPanel.addChild(creation, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		createPanel.addChild(createButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addChild(createPanel, BorderLayout.SOUTH);
	
	}

}
