/*
 * Builds a creditor view. It adds an accounting-statement menu entry when a role permission allows
 * it and lays out the creditor's fields from the source's items. The statement action resolves an
 * account code, either the creditor's stored code or a configured base account plus the
 * selection's code, then opens accounting control with it. One profile controller is shared
 * between the persona read panel and a blank panel in a separate column.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.forms.panels.ReadableSelectFilter;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;

import java.awt.event.ActionEvent;
import java.util.Vector;

public class CreditorAccountView extends ContextMenu {
    @SuppressWarnings("unchecked")
    public CreditorAccountView(AttachmentBaseTable source) {
        super(source);

        // The menu entry is added only when this permission flag is set at construction time.
        if (RolePermissions.permission11)
            // Extracto contable
            getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("extractoContable") + " " + Messages.get("acreedor"), (ActionEvent e) -> {
                // The action does nothing unless mode is 1.
                if (mode != 1)
                    return;

                Vector filter = new Vector();
                filter.add(new FilterCondition(CreditorsTable.getInstance().getField(8)));

                // This reads field 8 of the creditor record keyed by the first selection element,
                // which must be a LongValue.
                Vector accountCode = DatabaseSession.getInstance().queryByAgent(CreditorsTable.getInstance(), filter, (LongValue) selection.firstElement());

                // This falls back when no record comes back or the stored code is blank after
                // trimming.
                if (null == accountCode || ((Value) accountCode.firstElement()).asText().trim().isEmpty()) {
                    // The fallback formats the configured base account against the account table's
                    // auxiliary field, appends the text of the second selection element, and masks
                    // the result again.
                    String account = ValueCache.getByName("cont_fac_g_cuenta_acreedores").asText();
                    MenuActions.showAccountingControlForCompany((ReferenceValue) null, new TextValue(MaskFormatter2.formatWithMask(InvoiceAccounting.formatAccountCode(account, AccountTable.getInstance().getAuxiliaryField()) + ((Value) selection.elementAt(1)).asText(), AccountTable.getInstance().getAuxiliaryField())));
                } else
                    MenuActions.showAccountingControlForCompany((ReferenceValue) null, new TextValue(MaskFormatter2.formatWithMask(((Value) accountCode.firstElement()).asText().trim(), AccountTable.getInstance().getAuxiliaryField())));
            }));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void collectRowValues(Vector rows, Vector columns, Vector titles, Vector groups) {
        // This one controller is handed to both the persona read panel and the blank panel added
        // later, so the two stay linked.
        RecordFormController profileController = new RecordFormController(PersonaTable.getPersonaTable(), Messages.get("persona"));

        // Each non-empty item adds one widget to the last column of the last row, so rows must
        // already hold at least one row with one column. Item 6 is skipped here because it goes to
        // the notes group.
        if (!source.getItem(0).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));

        if (!source.getItem(1).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(source.getItem(1)), profileController));

        if (!source.getItem(2).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(2))));

        if (!source.getItem(3).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(3))));

        if (!source.getItem(4).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ReadableSelectFilter(new FilterCondition(source.getItem(4))));

        if (!source.getItem(5).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(5))));

        if (!source.getItem(7).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(7))));

        if (!source.getItem(8).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getItem(8))));

        // Item 9's widget comes from createField instead of a fixed panel class.
        if (!source.getItem(9).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(createField(new FilterCondition(source.getItem(9))));

        // Columna aparte para el panel de la persona
        if (!source.getItem(1).isEmpty()) {
            ((Vector) rows.lastElement()).add(new Vector());
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new BlankPanel(profileController));
        }

        // Notas
        if (!source.getItem(6).isEmpty()) {
            // Notes get their own titled group containing a single column that holds one form
            // panel.
            titles.add(Messages.get("notas"));

            groups.add(new Vector());
            ((Vector) groups.lastElement()).add(new Vector());

            ((Vector) ((Vector) groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(6))));
        }
    }
}
