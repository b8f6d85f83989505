/*
 * Builds a form with an account search field, filter panels over the account and concept tables,
 * and two sets of three radio options, one set for accounts and one for concepts. The parts are
 * laid out in a six-row grid under a tool bar. Each option set starts on its first choice. The
 * fields are public so the caller can read them. The tool bar's run button calls
 * prepareTransfer(true) on the AccountTransfer passed in, and the panel keeps no other use of it.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.accountdigits.AccountTransfer;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

public class OriginAccountingPanel extends WatermarkedPanel {

    // Campos principales
    public CodeSearchPanel accountSelector;
    public FilterPanel accountsPanel, conceptsPanel;
    /**
     * Each trio goes into its own ButtonGroup in the constructor, so picking one option clears the
     * other two of that trio; the account trio and the concept trio do not affect each other.
     */
    public RadioButtonField addAccountOption, replaceAccountOption, ignoreAccountOption;
    public RadioButtonField addConceptOption, replaceConceptOption, ignoreConceptOption;

    public OriginAccountingPanel(AccountTransfer transferWindow) {
        super();

        // The search field is bound to a filter condition over column 0 of the JournalEntries
        // table.
        accountSelector = new CodeSearchPanel(new FilterCondition(JournalEntries.getInstance().getColumn(0)));

        accountsPanel = new FilterPanel(AccountTable.getInstance());

        conceptsPanel = new FilterPanel(ConceptTable.getInstance());

        // Preparar los botones de cuentas
        addAccountOption = new RadioButtonField(Messages.get("agregar"));
        replaceAccountOption = new RadioButtonField(Messages.get("sustituir"));
        ignoreAccountOption = new RadioButtonField(Messages.get("ignorar"));
        // ButtonGroup works on the underlying Swing radio buttons, which is why getRadioButton()
        // is passed rather than the wrapper.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(addAccountOption.getRadioButton());
        buttonGroup.add(replaceAccountOption.getRadioButton());
        buttonGroup.add(ignoreAccountOption.getRadioButton());
        // A ButtonGroup starts with nothing selected, so this makes the first option the default.
        addAccountOption.setSelected2(true);

        // Crear el panel de agregar, sustituir o ignorar cuentas
        WatermarkedPanel accountOptionsPanel = new WatermarkedPanel();
        accountOptionsPanel.
        	addChild(new StyledTitledBorder(Messages.get("cuentas")));
        accountOptionsPanel.addChild(addAccountOption);
        accountOptionsPanel.addChild(replaceAccountOption);
        accountOptionsPanel.addChild(ignoreAccountOption);

        // Preparar los botones de conceptos
        addConceptOption = new RadioButtonField(Messages.get("agregar"));
        replaceConceptOption = new RadioButtonField(Messages.get("sustituir"));
        ignoreConceptOption = new RadioButtonField(Messages.get("ignorar"));
        // A fresh group is needed here; adding these to the first group would make all six radio
        // buttons exclude each other.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(addConceptOption.getRadioButton());
        buttonGroup.add(replaceConceptOption.getRadioButton());
        buttonGroup.add(ignoreConceptOption.getRadioButton());
        addConceptOption.setSelected2(true);

        // Crear el panel de agregar, sustituir o ignorar conceptos
        WatermarkedPanel conceptOptionsPanel = new WatermarkedPanel();
        conceptOptionsPanel.
            addChild(new StyledTitledBorder(Messages.get("conceptos")));
        conceptOptionsPanel.addChild(addConceptOption);
        conceptOptionsPanel.addChild(replaceConceptOption);
        conceptOptionsPanel.addChild(ignoreConceptOption);

        ToolBarPanel toolBar = new ToolBarPanel(0);
        ImageButton runButton = new ImageButton("ejecutar.png", ThemeManager.largeSpacing);
        toolBar.addChild(runButton);
        // The lambda captures the constructor argument, so each click reaches the transfer window
        // given at construction.
        runButton.addActionListener3((e) -> transferWindow.prepareTransfer(true));

        // Two grid columns: column 0 holds the help label and column 1 the search field, and every
        // other row spans both with gridwidth 2.
        setLayout2(new GridBagLayout());

        addChild(toolBar, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        // Anchored EAST with weightx 0 the label hugs the field; the field gets weightx 1 but fill
        // NONE, so extra width becomes empty space to its right.
        addChild(new HelpLabel(Messages.get("contabilidadDeOrigen")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        addChild(accountSelector.getPanel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));

        addChild(accountOptionsPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        addChild(accountsPanel.getFilterView(), new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        addChild(conceptOptionsPanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        // Only this last row has weighty 1.0, so all extra height goes here; with anchor NORTH and
        // fill HORIZONTAL the concept filter stays at the top of that space and the rows above
        // keep their preferred heights.
        addChild(conceptsPanel.getFilterView(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
    }
}
