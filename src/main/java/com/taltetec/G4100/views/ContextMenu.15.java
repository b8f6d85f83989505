package com.taltetec.G4100.views;

import com.taltetec.G4100.app.DeviceUtils;
import com.taltetec.G4100.app.FileDialogs;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.RemoteExporter;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.FileStorage;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.ui.field.BaseField;
import com.taltetec.G4100.core.datetime.LabelValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.element.ElementSpec;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.field.LookupField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.ClassTable;
import com.taltetec.G4100.core.tables.DocumentEntity;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.InvoiceTypes;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.tables.UnionDocumentos;
import com.taltetec.G4100.core.util.FileEntry;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.panels.CheckBoxPanel;
import com.taltetec.G4100.gui.panels.ComboField;
import com.taltetec.G4100.gui.panels.ComponentPanel;
import com.taltetec.G4100.gui.panels.RadioButtonField;
import com.taltetec.G4100.gui.panels.WatermarkedPanel;
import java.io.File;
import java.util.Vector;
import javax.swing.ButtonGroup;

public class ContextMenu implements DataSource, CloseGuard {

    // View state
    public int mode = 0;          // 1 = single record, 3 = table view
    LongValue current;
    // Report formats offered for PDF export
    Vector columns;
    AttachmentBaseTable source;        // table backing this view
    Vector actions;                     // field editors shown in record mode
    Vector extras;                      // record columns; index 0 is the key
    // Values of the current record; index 0 is its key
    Vector selection;
    public SortableTable selection2;         // table view
    AccountChooser controller = null;

    /**
     * Builds the table's name for this many records, with spaces turned into underscores, then
     * appends each record's title. Titles are added only for fewer than 4 records. For example,
     * name "A B" with titles X and Y gives "A_B_X_Y". With 4 records the result is just "A_B". The
     * final substring drops the trailing underscore.
     */
    private String buildFileName(Vector records) {
        StringBuilder sb = new StringBuilder(source.getNameByLevel(records.size())
                .replace(" ", "_") + "_");
        if (records.size() < 4) {
            for (LongValue v : (Vector<LongValue>) records) {
                sb.append(DatabaseSession.getInstance().loadRecord(source, v).getTitle().getText()).append("_");
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    private int chooseExportFormat() {
        return showFormatDialog(null, null);
    }

    // Returns 0 = save, 1 = e-mail, 3 = FTP, 2 = new document, -1 = cancelled
    private int showFormatDialog(ComponentPanel extra1, ComponentPanel extra2) {
        RadioButtonField rbTabla = new RadioButtonField(Messages.get("guardar"));
        RadioButtonField rbDocumento = new RadioButtonField(Messages.get("enviarEmail"));
        RadioButtonField rbPrint = new RadioButtonField("FTP");
        RadioButtonField rbDist = new RadioButtonField(Messages.get("crearNuevoDocumento"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbTabla.getRadioButton());
        bg.add(rbDocumento.getRadioButton());
        bg.add(rbPrint.getRadioButton());
        bg.add(rbDist.getRadioButton());
        rbTabla.setSelected2(true);
        WatermarkedPanel panel = new AuditResult(this, rbTabla);
        panel.addComponent(rbTabla);
        panel.addComponent(rbDocumento);
        panel.addComponent(rbPrint);
        panel.addComponent(rbDist);
        if (extra1 != null) {
            panel.addComponent(extra1);
        }
        if (extra2 != null) {
            panel.addComponent(extra2);
        }
        if (Dialogs.confirmPanel(panel, Messages.get("opciones")) == 0) {
            return rbTabla.isSelected2() ? 0
                    : rbDocumento.isSelected2() ? 1
                    : rbPrint.isSelected2() ? 3
                    : 2;
        } else {
            return -1;
        }
    }

    /**
     * Each field in tabCampos is paired by position with the value at the same index in
     * tabValores. Field 0 gets the label, field 11 the file name and field 10 the file's text. The
     * key of the new document is then used as the link. No link record is written when linkTo is
     * null.
     */
    private void saveDocument(File file, String label, LongValue linkTo) {
        String fileContent = FileStorage.readFileText(file);
        Vector tabCampos = new Vector();
        tabCampos.add(DocumentEntity.getInstance().getField(0));
        tabCampos.add(DocumentEntity.getInstance().getField(11));
        tabCampos.add(DocumentEntity.getInstance().getField(10));
        Vector tabValores = new Vector();
        tabValores.add(new TextValue(label));
        tabValores.add(new TextValue(file.getName()));
        tabValores.add(new TextValue(fileContent));
        LongValue linkValue = DatabaseSession.getInstance().firstRecord(
                DocumentEntity.getInstance(), tabCampos, tabValores, true);
        if (linkTo != null) {
            Vector tabCampos2 = new Vector();
            tabCampos2.add(UnionDocumentos.findUnionDocumentos(source).getField(0));
            tabCampos2.add(UnionDocumentos.findUnionDocumentos(source).getField(1));
            Vector tabValores2 = new Vector();
            tabValores2.add(linkValue);
            tabValores2.add(linkTo);
            DatabaseSession.getInstance().firstRecord(
                    UnionDocumentos.findUnionDocumentos(source), tabCampos2, tabValores2, false);
        }
        if (Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado")) == 0) {
            MenuActions.showRecordEditorFor(DocumentEntity.getInstance(), linkValue);
        }
    }

    /**
     * Does nothing unless mode is 1 or 3. In record mode the only key is selection's element 0; in
     * table view the keys are the current page keys.
     */
    public void exportPdf() {
        if (mode == 1 || mode == 3) {
            Vector linkTo = new Vector();
            if (mode == 1) {
                linkTo.add((LongValue) selection.elementAt(0));
            } else {
                linkTo = selection2.getPageKeys();
            }
            LongValue firstNamedChart = (LongValue) ValueCache.getValueOf(
                    ValueCache.getChartFor(source));
            if (source instanceof InvoiceListView) {
                Vector bus = new Vector();
                FilterList crit3 = new FilterList();
                crit3.addCriterion(((InvoiceListView) source).getSeriesField(), true);
                bus.add(new FilterCondition(Series.getInstance().getField(15), crit3));
                FilterList crit4 = new FilterList();
                crit4.addCriterion((ListField) source.getField(17), true);
                bus.add(new FilterCondition(ClassTable.getInstance().getField(9), crit4));
                FilterList crit2 = new FilterList();
                crit2.addCriterion((ListField) source.getField(3), true);
                crit2.addCriterion((ListField) PersonaTable.getPersonaTable().getField(33), true);
                bus.add(new FilterCondition(InvoiceTypes.getInstance().getField(2), crit2));
                Vector vinc = new Vector();
                vinc.add(new FilterNode(new FilterCondition(source.getPrimaryKey()), linkTo));
                // Every returned row is checked, so the last row wins. Within a row, a positive
                // column 2 beats column 1, which beats column 0. A non-positive column leaves the
                // earlier choice in place.
                for (Vector idRegistro : (Vector<Vector>) DatabaseSession.getInstance()
                        .queryOrderedFull(source, bus, vinc, 1, null, null, false)) {
                    if (((Long) ((Value) idRegistro.elementAt(0)).getValue()) > 0) {
                        firstNamedChart = (LongValue) idRegistro.elementAt(0);
                    }
                    if (((Long) ((Value) idRegistro.elementAt(1)).getValue()) > 0) {
                        firstNamedChart = (LongValue) idRegistro.elementAt(1);
                    }
                    if (((Long) ((Value) idRegistro.elementAt(2)).getValue()) > 0) {
                        firstNamedChart = (LongValue) idRegistro.elementAt(2);
                    }
                }
            }
            // choiceList and colList are filled in step, so the combo index picked later also
            // indexes colList. The first loop puts the first format whose value matches
            // firstNamedChart at index 0, which preselects it. The second loop appends all the
            // others in their original order. If nothing matches, the order is unchanged.
            Vector choiceList = new Vector();
            Vector colList = new Vector();
            for (ElementSpec e : (Vector<ElementSpec>) columns) {
                if (e.value.equals(firstNamedChart)) {
                    choiceList.add(e.name);
                    colList.add(e);
                    break;
                }
            }
            for (ElementSpec e : (Vector<ElementSpec>) columns) {
                if (!e.value.equals(firstNamedChart)) {
                    choiceList.add(e.name);
                    colList.add(e);
                }
            }
            ComboField cb = new ComboField();
            cb.addItems(choiceList);
            if (Dialogs.confirmPanel(cb, Messages.get("formatos")) == 0) {
                File df = null;
                int fmt = chooseExportFormat();
                // A cancelled format dialog returns -1, which matches no case. df then stays null
                // and the export is skipped.
                switch (fmt) {
                    case 1: case 2: case 3:
                        df = FileDialogs.createTempFile("exportacion", ".pdf");
                        break;
                    case 0: {
                        // This name appends the title of every record, with no cap of 4 as
                        // buildFileName has. The trailing underscore is removed before ".pdf" is
                        // added.
                        StringBuilder name = new StringBuilder(source.getTableName() + "_");
                        for (LongValue v : (Vector<LongValue>) linkTo) {
                            name.append(DatabaseSession.getInstance().loadRecord(source, v).getTitle().getText()).append("_");
                        }
                        df = FileDialogs.pickPdfFile(name.substring(0, name.length() - 1) + ".pdf");
                        // If the user declines to overwrite an existing file, the export stops. A
                        // cancelled picker leaves df null, so nothing is written.
                        if (df != null && df.exists()
                                && Dialogs.confirmMessage(Messages.get("elFicheroYaExisteDeseaSobreescribirlo")) != 0) {
                            return;
                        }
                        break;
                    }
                }
                if (df != null) {
                    ReportBuilder.saveToFile(DatabaseSession.getInstance(), source,
                            ((ElementSpec) colList.elementAt(cb.getSelectedIndex3())).toElement(),
                            linkTo, df);
                    switch (fmt) {
                        case 1:
                            MenuActions.sendEmailWithAttachment(new FileEntry(df,
                                    buildFileName(linkTo) + ".pdf"));
                            break;
                        case 2: {
                            LongValue recId3 = null;
                            // The generated document is linked to a record only when exactly one
                            // was exported.
                            if (linkTo.size() == 1) {
                                recId3 = (LongValue) linkTo.firstElement();
                            }
                            saveDocument(df,
                                    ((ElementSpec) colList.elementAt(cb.getSelectedIndex3())).name,
                                    recId3);
                            break;
                        }
                        case 0:
                            DeviceUtils.openFile(df);
                            break;
                        case 3:
                            if (RemoteExporter.exportToRemote(df, ".pdf")) {
                                Dialogs.showInfo(Messages.get("completadoConExito"));
                            } else {
                                Dialogs.showError(Messages.get("errorEnElEnvio"));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless mode is 1 or 3.
     */
    public void exportCsv() {
        if (mode == 1) {
            Vector data = new Vector();
            // actions is indexed from 0, while selection and extras are indexed from 1 because
            // their index 0 holds the key. Values that are LabelValue are skipped. Each written
            // row has two cells: the field's display name and its value.
            for (int i = 0; i < actions.size(); i++) {
                if (!(selection.elementAt(i + 1) instanceof LabelValue)) {
                    data.add(new Vector());
                    ((Vector) data.lastElement()).add(new TextValue(
                            ((BaseField) actions.elementAt(i)).getContext().name.getDisplayName()));
                    // masked lookup values are exported as asterisks
                    if (((FilterCondition) extras.elementAt(i + 1)).column instanceof LookupField
                            && ((LookupField) ((FilterCondition) extras.elementAt(i + 1)).column).getWidth() == 4) {
                        StringBuilder asteri = new StringBuilder();
                        for (int j = 0; j < ((Value) selection.elementAt(i + 1)).asText().length(); j++) {
                            asteri.append("*");
                        }
                        ((Vector) data.lastElement()).add(new TextValue(asteri.toString()));
                    } else {
                        ((Vector) data.lastElement()).add((Value) selection.elementAt(i + 1));
                    }
                }
            }
            File df = null;
            int fmt = chooseExportFormat();
            switch (fmt) {
                case 1: case 2: case 3:
                    df = FileDialogs.createTempFile("exportacion", ".csv");
                    break;
                case 0:
                    df = FileDialogs.pickCsvFile();
                    break;
            }
            if (df != null) {
                FileDialogs.writeCsv(df, data);
                switch (fmt) {
                    case 1: {
                        Vector recId3 = new Vector();
                        recId3.add((LongValue) selection.get(0));
                        MenuActions.sendEmailWithAttachment(new FileEntry(df,
                                buildFileName(recId3) + ".csv"));
                        break;
                    }
                    // In record mode the new document is always linked to the current record's
                    // key.
                    case 2:
                        saveDocument(df,
                                "CSV " + source.getTableName(),
                                (LongValue) selection.elementAt(0));
                        break;
                    case 0:
                        DeviceUtils.openFile(df);
                        break;
                    case 3:
                        if (RemoteExporter.exportToRemote(df, ".csv")) {
                            Dialogs.showInfo(Messages.get("completadoConExito"));
                        } else {
                            Dialogs.showError(Messages.get("errorEnElEnvio"));
                        }
                        break;
                }
            }
        } else if (mode == 3) {
            Vector linkTo = selection2.getPageKeys();
            // Table-view CSV export needs at least two keys on the page. With fewer, it shows a
            // message and exports nothing.
            if (linkTo.size() < 2) {
                Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
                return;
            }
            File df = null;
            // Both checkboxes start unchecked and are shown inside the format dialog. Their states
            // are read only after the dialog closes.
            CheckBoxPanel cbTodas = new CheckBoxPanel(Messages.get("todasLasColumnas"));
            cbTodas.setChecked(false);
            CheckBoxPanel cbCabecera = new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
            cbCabecera.setChecked(false);
            int fmt = showFormatDialog(cbTodas, cbCabecera);
            switch (fmt) {
                case 1: case 2: case 3:
                    df = FileDialogs.createTempFile("exportacion", ".csv");
                    break;
                case 0:
                    df = FileDialogs.pickCsvFile();
                    break;
            }
            if (df != null) {
                Vector data = new Vector();
                Vector vinc = new Vector();
                vinc.add(new FilterNode(new FilterCondition(source.getPrimaryKey()), linkTo));
                // With "all columns" checked, the id column comes first, followed by every field
                // of the source. Rows keep the order the query returns them in, and any header row
                // uses the plain column names.
                if (cbTodas.isChecked()) {
                    Vector bus = new Vector();
                    bus.add(new FilterCondition(source.getIdColumn()));
                    for (Field f : (Vector<Field>) source.getFields()) {
                        bus.add(new FilterCondition(f));
                    }
                    if (cbCabecera.isChecked()) {
                        data.add(new Vector());
                        for (FilterCondition c : (Vector<FilterCondition>) bus) {
                            ((Vector) data.lastElement()).add(new TextValue(c.column.getDisplayName()));
                        }
                    }
                    data.addAll(DatabaseSession.getInstance().queryFromStart(
                            (Section) source, bus, vinc));
                } else {
                    // Without "all columns", the columns are taken from the table view as it is
                    // shown.
                    Vector bus = new Vector(selection2.getColumns());
                    if (cbCabecera.isChecked()) {
                        data.add(new Vector());
                        for (FilterCondition c : (Vector<FilterCondition>) bus) {
                            StringBuilder sb = new StringBuilder();
                            // The header text is the chain of conditions in reverse order, then
                            // the column name, joined with "-". For example, conditions [A, B] on
                            // column C give "B-A-C".
                            for (int i = c.criteria.getConditions().size() - 1; i >= 0; i--) {
                                sb.append(((ListField) c.criteria.getConditions().elementAt(i)).getDisplayName())
                                        .append("-");
                            }
                            sb.append(c.column.getDisplayName());
                            ((Vector) data.lastElement()).add(new TextValue(sb.toString()));
                        }
                    }
                    Vector datos = DatabaseSession.getInstance().queryFromStart((Section) source, bus, vinc);
                    // Rebuilds the rows in the order of linkTo rather than the query's order. Only
                    // the first row whose key matches is kept, and a key with no row adds nothing.
                    for (LongValue id : (Vector<LongValue>) linkTo) {
                        for (Vector linea : (Vector<Vector>) datos) {
                            if (((Value) linea.get(0)).equals(id)) {
                                data.add(linea);
                                break;
                            }
                        }
                    }
                    // Drops element 0 from every line collected in data. For the result rows that
                    // is the key used for matching, so the key column is not written to the file.
                    for (Vector linea : (Vector<Vector>) data) {
                        linea.removeElementAt(0);
                    }
                }
                FileDialogs.writeCsv(df, data);
                switch (fmt) {
                    case 1:
                        MenuActions.sendEmailWithAttachment(new FileEntry(df,
                                buildFileName(linkTo) + ".csv"));
                        break;
                    case 2: {
                        LongValue recId3 = null;
                        if (selection2.getPageKeys().size() == 1) {
                            recId3 = (LongValue) selection2.getPageKeys().firstElement();
                        }
                        saveDocument(df, "CSV " + source.getTableName(), recId3);
                        break;
                    }
                    case 0:
                        DeviceUtils.openFile(df);
                        break;
                    case 3:
                        if (RemoteExporter.exportToRemote(df, ".csv")) {
                            Dialogs.showInfo(Messages.get("completadoConExito"));
                        } else {
                            Dialogs.showError(Messages.get("errorEnElEnvio"));
                        }
                        break;
                }
            }
        }
    }
}
