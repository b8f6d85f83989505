/*
 * Builds a report options screen. The north area stacks a toolbar, a column of four filter views
 * and a titled box with two exclusive options, neto and total. The data table supplied by the
 * caller fills the centre. The filters and the table come from the caller and are only arranged
 * here. Neto starts selected, and isNetoSelected reports the current choice.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;

public class OptionsPanel extends WatermarkedPanel {

    /**
     * Toolbar placed at the top of the north panel
     */
    public ChartToolBar2 header;

    /**
     * Holds the two radio options under the titled border.
     */
    WatermarkedPanel buttonPanel = new WatermarkedPanel();

    /**
     * Stacks the header, the filter grid and the option box in its north, centre and south slots.
     */
    WatermarkedPanel northPanel = new WatermarkedPanel();

    RadioButtonField netoOption;
    RadioButtonField totalOption;

    /**
     * Holds the four filter views, one per row, in a single column.
     */
    WatermarkedPanel gridPanel = new WatermarkedPanel();

    public OptionsPanel(ActionWindow actionWindow, DataTablePanel2 dataTablePanel, FilterPanel companyFilterPanel, FilterPanel documentFilterPanel, FilterPanel chartAccountFilterPanel, FilterPanel departmentFilterPanel) {
        super();

        // The toolbar is built from the action window that the caller passes in.
        this.header = new ChartToolBar2(actionWindow);

        netoOption = new RadioButtonField(Messages.get("neto"));
        totalOption = new RadioButtonField(Messages.get("total"));

        // The group takes the underlying radio buttons, not their wrappers, so selecting one
        // clears the other.
        ButtonGroup group = new ButtonGroup();
        group.add(netoOption.getRadioButton());
        group.add(totalOption.getRadioButton());

        // With neto preselected and the two buttons grouped, one of the two stays selected through
        // user clicks.
        netoOption.setSelected2(true);

        setLayout2(new BorderLayout());
        addChild(northPanel, BorderLayout.NORTH);
        // The table takes the centre, so it gets whatever space the north area leaves.
        addChild(dataTablePanel, BorderLayout.CENTER);

        northPanel.setLayout2(new BorderLayout());
        northPanel.addChild(header, BorderLayout.NORTH);

        gridPanel.setLayout2(new GridBagLayout());
        // The four rows (0 to 3) use weightx 1 and fill BOTH, so each view stretches to the grid's
        // width. weighty 0 keeps any extra height from going to the filters.
        gridPanel.addComponent(companyFilterPanel.getFilterView(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        gridPanel.addComponent(documentFilterPanel.getFilterView(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        gridPanel.addComponent(chartAccountFilterPanel.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        gridPanel.addComponent(departmentFilterPanel.getFilterView(), new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        northPanel.addChild(gridPanel, BorderLayout.CENTER);
        northPanel.addChild(buttonPanel, BorderLayout.SOUTH);

        // The option box title comes from the "opciones" message key.
        buttonPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
        buttonPanel.addChild(netoOption);
        buttonPanel.addChild(totalOption);
    }

    /**
     * Returns false when total is the chosen option.
     */
    public boolean isNetoSelected() {
        return netoOption.isSelected2();
    }

}
