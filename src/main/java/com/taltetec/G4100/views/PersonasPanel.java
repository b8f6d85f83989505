package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.awt.BorderLayout;
import java.util.Vector;

/**
 * Records of the persons table, with the incident entries of the toolbar's incident menu: the
 * persons' pending incidents, all their incidents, their SUTIL calls and a new incident for each
 * one. As in AccionesPanel, mode 1 works on the open record and mode 3 on the selected rows.
 */
public class PersonasPanel extends ContextMenu {

    public PersonasPanel(final AttachmentBaseTable source) {
        super(source);
    }

    /** The persons the entries act on: the open record in mode 1, the selected rows in mode 3. */
    private Vector<LongValue> persons() {
        Vector<LongValue> persons = new Vector<>();
        if (mode == 3) {
            persons = selection2.getSelectedIds();
        } else if (mode == 1) {
            persons.add((LongValue) selection.firstElement());
        }
        return persons;
    }

    /** Opens the incidents of the persons (incident item 1) still open: with no exit date, item 13. */
    public void buildTableButtons() {
        if (persons().size() > 0) {
            Vector<FilterNode> tree = new Vector<>();
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(1)), persons()));
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(13)), null, 12));
            MenuActions.showListing(IncidentModule.getInstance(), tree);
        }
    }

    /** Opens every incident of the persons, filtered on incident item 1 only. */
    public void refreshBindings() {
        if (persons().size() > 0) {
            Vector<FilterNode> tree = new Vector<>();
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(1)), persons()));
            MenuActions.showListing(IncidentModule.getInstance(), tree);
        }
    }

    /** Opens the calls report (SUTIL) on the open person: its call incidents with their recorded calls. */
    public void showDetails() {
        if (mode == 1)
            MenuActions.showSutilReport((LongValue) selection.firstElement());
    }

    /**
     * Asks for the responsible (incident item 3) and the description (item 2) once and then
     * creates one incident per person, with those values; the responsible is also the initial
     * responsible (item 15).
     */
    public void buildReferenceItems() {
        Vector<LongValue> persons = persons();
        if (persons.size() > 0) {
            Vector pnls = new Vector<>();
            pnls.add(new Vector());
            ((Vector) pnls.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getItem(3)), null));
            ((Vector) pnls.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getItem(2)), null));
            ResultGridPanel cptrListPnl = new ResultGridPanel(pnls);
            WatermarkedPanel dialogPnl = new WatermarkedPanel();
            dialogPnl.applyLayout(new BorderLayout());
            dialogPnl.addChild(cptrListPnl, "North");
            dialogPnl.addChild(new HelpLabel(Messages.format("seGeneraran12", new String[] { String.valueOf(persons.size()), Messages.get("incidencias") }) + " " + Messages.get("deseasContinuar")), "South");
            if (Dialogs.confirmMessageIn(dialogPnl, Messages.get("crearNuevaIncidenciaAPersona")) == 0) {
                final ProgressDialog dlg = new ProgressDialog(Messages.get("crearNuevaIncidenciaAPersona"), false, false);
                dlg.setProgress(persons.size());
                dlg.showDialog();
                final Vector lists = pnls;
                Thread processor = new Thread(() -> {
                    Vector<LongValue> results = new Vector<>();
                    Vector columns = new Vector<>();
                    columns.add(IncidentModule.getInstance().getItem(2));
                    columns.add(IncidentModule.getInstance().getItem(3));
                    columns.add(IncidentModule.getInstance().getItem(15));
                    columns.add(IncidentModule.getInstance().getItem(1));
                    Value responsible = ((BaseField) ((BasePanel) ((Vector) lists.lastElement()).firstElement()).getControls().lastElement()).getValue();
                    Value description = ((BaseField) ((BasePanel) ((Vector) lists.lastElement()).lastElement()).getControls().lastElement()).getValue();
                    for (LongValue person : persons) {
                        Vector data = new Vector<>();
                        data.add(description);
                        data.add(responsible);
                        data.add(responsible);
                        data.add(person);
                        results.add(DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), columns, data, true));
                        dlg.reset();
                    }
                    dlg.close();
                    if (Dialogs.confirmMessage(Messages.get("deseasAbrirLaIncidenciaGenerada")) == 0) {
                        Vector<FilterNode> tree = new Vector<>();
                        tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getIdColumn()), results));
                        MenuActions.showListing(IncidentModule.getInstance(), tree);
                    }
                });
                processor.start();
            }
        }
    }
}
