/*
 * Builds the bordered input strip for one entry line. On the left is a vertical save and cancel
 * bar. Captions sit over the account, concept, comment and amount inputs, and below them runs a
 * read-only strip with the account name, the balance and a statement button. The constructor lays
 * everything out once with GridBagLayout and binds escape to the cancel button through
 * EntryLineEscapeAction. The components are public fields for the owning code to read and fill,
 * and setEditable toggles only the four inputs.
 */
package com.taltetec.G4100.ui.components;

import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import javax.swing.border.LineBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.KeyStroke;

public class EntryLinePanel extends WatermarkedPanel {
    public DecimalEntryField amountField;
    public TextFieldPanel accountField;
    public TextFieldPanel commentField;
    public TextFieldPanel accountNameField;
    public TextFieldPanel balanceField;
    public CodeSearchPanel conceptField;
    public ToolBarPanel buttonBar;
    public ImageButton saveButton;
    public ImageButton cancelButton;
    public ImageButton statementButton;
    public WatermarkedPanel infoPanel;

    public EntryLinePanel() {
        setBorder(new LineBorder(ThemeManager.borderColor, 1));
        // The amount's decimals come from the decimales_precios_totales setting, whose value must
        // be an Integer or the cast throws ClassCastException.
        amountField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_totales")
                .getValue()).intValue());
        // The account field's width is the total width MaskFormatter2 reports for the account
        // table's code item, so it follows the configured code mask.
        accountField = new TextFieldPanel(MaskFormatter2.totalWidth(AccountTable.getInstance().getCodeItem()));
        // The typed code ("43.1", "-") is completed to the account mask by the journal entry
        // editor when the field is left.
        commentField = new TextFieldPanel(50);
        // The concept search is built on a FilterCondition over item 2 of the LedgerEntry
        // registry; its component, not the search object itself, goes into the layout.
        conceptField = new CodeSearchPanel(new FilterCondition(LedgerEntry.fromRegistry()
                .getItem(2)));
        buttonBar = new ToolBarPanel(1);
        saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
        saveButton.setTooltip(Messages.get("guardar"));
        cancelButton = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
        cancelButton.setTooltip(Messages.get("cancelar"));
        buttonBar.addChild(saveButton);
        buttonBar.addChild(cancelButton);
        accountNameField = new TextFieldPanel(50);
        balanceField = new TextFieldPanel(16);
        statementButton = new ImageButton(Messages.get("extractoContable"));
        infoPanel = new WatermarkedPanel();
        infoPanel.setLayout(new GridBagLayout());
        setLayout(new GridBagLayout());
        // Grid plan: the bar sits in column 0 over five rows with weighty 1.0 and vertical fill,
        // captions use row 0, inputs use row 1 in columns 1 to 4, and the info strip takes row 2.
        add(buttonBar, new GridBagConstraints(0, 0, 1, 5, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        add(new HelpLabel(Messages.get("cuenta")),
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(accountField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(new HelpLabel(Messages.get("concepto")),
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(conceptField.getComponent(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(new HelpLabel(Messages.get("comentario")),
                new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(commentField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(new HelpLabel(Messages.get("importe")),
                new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        add(amountField.getComponent(), new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // The info strip spans 20 columns from column 1 with weightx 1.0, so it takes the spare
        // width while anchored top left, instead of the input columns stretching.
        add(infoPanel, new GridBagConstraints(1, 2, 20, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        infoPanel.add(accountNameField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        infoPanel.add(new HelpLabel(Messages.get("saldo")),
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        infoPanel.add(balanceField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Inside the strip only the statement button's cell has weightx 1.0, so spare width goes
        // there and the name, caption and balance stay packed to the left.
        infoPanel.add(statementButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // ESC presses the cancel button
        EntryLineEscapeAction escapeAction = new EntryLineEscapeAction(this);
        // One string serves as both the input-map key and the action-map key; the two must match
        // for the keystroke to reach the action.
        String key = "ESCAPE";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
        // Input map condition 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so escape works
        // while focus is in any field inside the panel.
        getComponent().getInputMap(1).put(keyStroke, key);
        getComponent().getActionMap().put(key, escapeAction);
        // Name and balance are display-only; setEditable never touches them, so they stay
        // read-only in every mode.
        accountNameField.setEditable(false);
        balanceField.setEditable(false);
    }

    /** Opens or closes the line's fields for input, with the panel whose state the editor reads. */
    @Override
    public void setEditable(boolean editable) {
        // The panel's own state is set first, then each of the four inputs; the name, balance and
        // statement button are left as they are.
        super.setEditable(editable);
        accountField.setEditable(editable);
        conceptField.setEditable(editable);
        commentField.setEditable(editable);
        amountField.setEditable(editable);
    }
}
