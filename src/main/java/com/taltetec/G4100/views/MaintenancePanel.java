/*
 * Context panel for an AttachmentBaseTable that puts fields 0–2 into the base form and fields 3–5
 * into a "datos" group. When the CashClosing table has a page size of at least 4, the layout's
 * children are replaced by open and close cash-box buttons. A toolbar item is always added; it
 * runs queryByAgent on fields 3–5 of the selected record and reports the outcome. Every action
 * acts only in mode 1, on the first selected element read as a LongValue.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.sales.SafePayment;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;

import java.util.Vector;

public class MaintenancePanel extends ContextMenu {
    public MaintenancePanel(AttachmentBaseTable source) {
        super(source);

        // The gate reads the page size of CashClosing, not of source, so whether these buttons
        // appear follows that table's setting.
        if (CashClosing.getInstance().getPageSize() >= 4) {
            ImageButton openCashBox = new ImageButton("aperturaCaja.png", ThemeManager.LARGE_SPACING);
            openCashBox.setTooltip(Messages.get("abrirCaja"));
            openCashBox.addActionListener3(e -> {

                if (mode != 1) {
                    return;
                }

                // Only the open action passes the extra true argument; closeCashBox receives just
                // the id.
                CashBoxOperations.openCashBox((LongValue) selection.elementAt(0), true);
            });

            ImageButton closeCashBox = new ImageButton("comodin.png", ThemeManager.LARGE_SPACING);
            closeCashBox.setTooltip(Messages.get("cerrarCaja"));
            closeCashBox.addActionListener3(e -> {

                if (mode != 1) {
                    return;
                }

                CashBoxOperations.closeCashBox((LongValue) selection.elementAt(0));
            });

            getPanelLayout().clear();
            getPanelLayout().addChild(openCashBox);
            getPanelLayout().addChild(closeCashBox);
        }

        // Probar conexion
        getPanelLayout().toolbar.add(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.LARGE_SPACING, ThemeManager.LARGE_SPACING), Messages.get("probarConexion"), e -> {
            if (mode == 1) {

                Vector<FilterCondition> cons = new Vector<>();

                cons.add(new FilterCondition(source.getField(3)));
                cons.add(new FilterCondition(source.getField(4)));
                cons.add(new FilterCondition(source.getField(5)));

                // Values come back in the same order as cons; index 0 drives the switch, and
                // indices 1 and 2 are read only for code 1.
                Vector<Value> v = DatabaseSession.getInstance().queryByAgent(source, cons, (LongValue) selection.elementAt(0));

                // The Long at index 0 is unboxed and narrowed to int. Code 1 passes values 1 and 2
                // as text to SafePayment.reportSafePayResult, and any other code, for example 0,
                // shows the "completadoConExito" message.
                switch ((int) (long) (Long) v.get(0).getValue()) {
                    case 1:
                        SafePayment.reportSafePayResult(v.get(1).asText(), v.get(2).asText());
                        break;

                    default:
                        Dialogs.showInfo(Messages.get("completadoConExito"));
                }
            }

        }));
    }

    @Override
    protected void collectRowValues(Vector toClose, Vector rows, Vector titles, Vector rowContainers) {

        // Leer los campos por defecto

        if (!source.getField(0).isFilterable())
            ((Vector) ((Vector) toClose.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(0))));

        if (!source.getField(1).isFilterable())
            ((Vector) ((Vector) toClose.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(1))));

        if (!source.getField(2).isFilterable())
            ((Vector) ((Vector) toClose.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(2))));

        // Crear grupos

        titles.add(Messages.get("datos"));
        // No empty Vector is appended after this group is filled, so the row holding fields 3–5
        // stays its container's last element.
        rowContainers.add(new Vector());
        ((Vector) rowContainers.lastElement()).add(new Vector());


        // Posicionar los valores

        {
            if (!source.getField(3).isFilterable())
                ((Vector) ((Vector) rowContainers.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(3))));
            if (!source.getField(4).isFilterable())
                ((Vector) ((Vector) rowContainers.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(4))));
            if (!source.getField(5).isFilterable())
                ((Vector) ((Vector) rowContainers.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(5))));
        }


    }
}
