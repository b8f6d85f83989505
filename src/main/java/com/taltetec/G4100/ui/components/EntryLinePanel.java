package com.taltetec.G4100.ui.components;

import com.taltetec.G4100.core.AccountFormats;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.input.AccountKeyHandler;
import com.taltetec.G4100.core.settings.Settings;
import com.taltetec.G4100.model.data.CompanySettings;
import com.taltetec.G4100.model.data.Concepts;
import com.taltetec.G4100.core.model.ItemList;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.ui.borders.PanelBorder;
import com.taltetec.G4100.settings2.Theme;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.KeyStroke;

/**
 * Editing row for one entry line. Labels sit in grid row 0 with their fields in row 1; the account
 * name, balance and statement button go in a panel below.
 */
public class EntryLinePanel extends BasePanel {
    public NumberField amountField;
    public TextInput accountField;
    public TextInput commentField;
    public TextInput accountNameField;
    public TextInput balanceField;
    public LookupField conceptField;
    public ButtonBar buttonBar;
    public ActionButton saveButton;
    public ActionButton cancelButton;
    public ActionButton statementButton;
    public BasePanel infoPanel;

    public EntryLinePanel() {
        setBorder(new PanelBorder(Theme.borderColor, 1));
        // The amount's decimals come from this setting, which must hold a NumericValue or the cast
        // fails.
        amountField = new NumberField(((NumericValue) Settings.get("decimales_precios_totales"))
                .getNumber().intValue());
        accountField = new TextInput(AccountFormats.fieldLength(CompanySettings.getCurrent().getAccountFormat()));
        // The key handler goes on the inner text field, where the keystrokes arrive.
        accountField.addHandler(AccountKeyHandler.create(accountField.textField));
        commentField = new TextInput(50);
        conceptField = new LookupField(new ItemList(Concepts.getInstance()
                .findByType(2)));
        buttonBar = new ButtonBar(1);
        saveButton = new ActionButton("guardar.png", Theme.iconColor);
        saveButton.setToolTip(Messages.get("guardar"));
        cancelButton = new ActionButton("cancelar.png", Theme.iconColor);
        cancelButton.setToolTip(Messages.get("cancelar"));
        buttonBar.addButton(saveButton);
        buttonBar.addButton(cancelButton);
        accountNameField = new TextInput(50);
        balanceField = new TextInput(16);
        statementButton = new ActionButton(Messages.get("extractoContable"));
        infoPanel = new BasePanel();
        infoPanel.setLayout(new GridBagLayout());
        setLayout(new GridBagLayout());
        // The button bar spans rows 0 to 4 and takes all the vertical weight, filling vertically
        // at the west edge.
        add(buttonBar, new GridBagConstraints(0, 0, 1, 5, 0.0, 1.0, 17, 3, new Insets(0, 0, 0, 0), 0, 0));
        add(new HelpLabel(Messages.get("cuenta")),
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        add(accountField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 13, 0, Theme.cellInsets, 0, 0));
        add(new HelpLabel(Messages.get("concepto")),
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        add(conceptField.getComponent(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 13, 0, Theme.cellInsets, 0, 0));
        add(new HelpLabel(Messages.get("comentario")),
                new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        add(commentField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, 13, 0, Theme.cellInsets, 0, 0));
        add(new HelpLabel(Messages.get("importe")),
                new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        add(amountField.getComponent(), new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, 13, 0, Theme.cellInsets, 0, 0));
        // The info panel spans 20 columns under the fields and takes all the horizontal weight.
        add(infoPanel, new GridBagConstraints(1, 2, 20, 1, 1.0, 0.0, 18, 0, new Insets(0, 0, 0, 0), 0, 0));
        infoPanel.add(accountNameField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        infoPanel.add(new HelpLabel(Messages.get("saldo")),
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        infoPanel.add(balanceField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        // Only the statement button has horizontal weight, so it takes the spare width and keeps
        // the name and balance packed to the left.
        infoPanel.add(statementButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, 17, 0, Theme.cellInsets, 0, 0));
        // ESC presses the cancel button
        EntryLineEscapeAction escapeAction = new EntryLineEscapeAction(this);
        String key = "ESCAPE";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
        // Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so ESC fires while focus is in any
        // child field. The input-map and action-map keys must match.
        getComponent().getInputMap(1).put(keyStroke, key);
        getComponent().getActionMap().put(key, escapeAction);
        // The name and balance are display-only.
        accountNameField.setEditable(false);
        balanceField.setEditable(false);
    }
}
