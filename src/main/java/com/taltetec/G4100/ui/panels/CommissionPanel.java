/*
 * Lays out the agent commission screen: a toolbar with the commissions title, three status options
 * that start on unpaid, the caller's three filter views stacked beneath them, and a tabbed results
 * area filling the rest. The caller reads the radios and table through the public fields.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.borders.StyledTitledBorder;

public class CommissionPanel extends WatermarkedPanel {
	public WatermarkedPanel optionsPanel = new WatermarkedPanel();

	CommissionPanel self = this;

	public ChartToolBar2 toolBar;

	/** Other name of toolBar: the bar the commission screen puts its buttons on. */
	public ChartToolBar2 commissionPanel;

	public RadioButtonField unpaidRadio;

	public RadioButtonField settledRadio;

	public RadioButtonField allRadio;

	public TabbedPanel commissionTable;

	/**
	 * The commissionPanel parameter is the treasury screen the toolbar works for; it hides the
	 * field of the same name, hence this.commissionPanel below.
	 */
	public CommissionPanel(final com.taltetec.G4100.app.treasury.CommissionPanel commissionPanel, FilterPanel filter1,
			FilterPanel filter2, FilterPanel filter3) {
		toolBar = new ChartToolBar2(commissionPanel);
		this.commissionPanel = toolBar;
		toolBar.statusLabel.setText(Messages.get("comisionesDeAgente"));
		optionsPanel.setBorder(new StyledTitledBorder(Messages.get("opciones")));
		unpaidRadio = new RadioButtonField(Messages.get("sinLiquidar"));
		settledRadio = new RadioButtonField(Messages.get("liquidados"));
		allRadio = new RadioButtonField(Messages.get("todos"));
		// One group keeps exactly one status on; no listeners are attached here, so the choice
		// matters only when the caller reads the radios.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(unpaidRadio.getRadioButton());
		buttonGroup.add(settledRadio.getRadioButton());
		buttonGroup.add(allRadio.getRadioButton());
		unpaidRadio.setSelected2(true);
		optionsPanel.add(unpaidRadio);
		optionsPanel.add(settledRadio);
		optionsPanel.add(allRadio);
		commissionTable = new TabbedPanel();
		WatermarkedPanel watermarkedPanel = new WatermarkedPanel();
		watermarkedPanel.setLayout(new BorderLayout());
		watermarkedPanel.add(toolBar, "North");
		watermarkedPanel.add(optionsPanel, "Center");
		// filter1, filter2 and filter3 are placed top to bottom in that order.
		WatermarkedPanel filtersPanel = new WatermarkedPanel();
		filtersPanel.setLayout(new BorderLayout());
		filtersPanel.add(filter1.getFilterView(), "North");
		filtersPanel.add(filter2.getFilterView(), "Center");
		filtersPanel.add(filter3.getFilterView(), "South");
		watermarkedPanel.add(filtersPanel, "South");
		setLayout(new BorderLayout());
		add(watermarkedPanel, "North");
		add(commissionTable, "Center");
	}
}
