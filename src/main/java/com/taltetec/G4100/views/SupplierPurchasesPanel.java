/*
 * Implements the supplier screen on top of ContextMenu, adding supplier-specific menu entries, two
 * toolbar buttons and the supplier form layout. The constructor registers the accounting entries
 * first and then builds the panel layout. It then adds an API button whose popup offers only the
 * actions that the supplier's CatalogHandler reports through ImportOptions, and a schedule button
 * that opens syncSupplierCatalog for one of five task types. A purchase-creation entry calls
 * buildTableButtons. Every action reads the current record from the inherited mode, selection and
 * selection2 fields, so it depends on what the base panel has selected when the click happens.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.compile.FilterModel;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.forms.panels.SelectFilter;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.ScheduledTaskTypes;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.TaskSchedulePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Vector;

/**
 * Uses the inherited mode, selection, selection2 and source members of ContextMenu; nearly every
 * handler returns early unless mode is 1, and buildTableButtons also accepts mode 3.
 */
public class SupplierPurchasesPanel extends ContextMenu {

    /**
     * Order matters here: the two accounting entries go into sortMode before
     * getPanelLayout().build(), and the two buttons and the cellEditor entry are added after it.
     */
    public SupplierPurchasesPanel(AttachmentBaseTable table) {
        super(table);

        // Gated by a static role flag that is read once, when the panel is constructed, so later
        // permission changes do not add or remove the entry.
        if (RolePermissions.supplierControl) {
            getPanelLayout().sortMode.add(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("controlDe1", new String[]{Messages.get("proveedor")}),
                    event -> {
                        // Outside mode 1 the click is ignored, because the handler reads the
                        // current record straight from selection.
                        if (mode != 1) {
                            return;
                        }
                        // Passes the second selection cell, cast to NumericValue, as the supplier
                        // to show control data for.
                        MenuActions.showSuppliersControlFor((NumericValue) selection.elementAt(1));
                    }
            ));
        }
        if (RolePermissions.ledgerStatement) {
            getPanelLayout().sortMode.add(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("extractoContable") + " " + Messages.get("proveedor"),
                    event -> {
                        if (mode != 1) {
                            return;
                        }
                        // Builds a one-column request for ProveedorTable column 21 and asks for it
                        // by agent, keyed on the first selection cell.
                        Vector filters = new Vector<>();
                        filters.add(new FilterCondition(ProveedorTable.getInstance().getColumn(21)));
                        Vector results = DatabaseSession.getInstance().queryByAgent(ProveedorTable.getInstance(), filters, (LongValue) selection.firstElement());
                        // A supplier-specific account is used only when the query returns
                        // something and its first value is non-blank after trimming; for example "
                        // 4000 " is trimmed to "4000" and then laid out with the account table's
                        // mask.
                        if (results != null && !((Value) results.firstElement()).asText().trim().isEmpty()) {
                            MenuActions.showAccountingControlForCompany((ReferenceValue) null, new TextValue(MaskFormatter2.formatWithMask(((Value) results.firstElement()).asText().trim(), AccountTable.getInstance().getMask())));
                            return;
                        }
                        // In the fallback the cached general supplier account setting is formatted
                        // to the account mask, the text of the second selection cell is appended,
                        // and the combined string is masked again before the ledger view is
                        // opened.
                        String accountCode = ValueCache.getByName("cont_fac_c_cuenta_proveedores").asText();
                        MenuActions.showAccountingControlForCompany((ReferenceValue) null, new TextValue(MaskFormatter2.formatWithMask(InvoiceAccounting.formatAccountCode(accountCode, AccountTable.getInstance().getMask()) + ((Value) selection.elementAt(1)).asText(), AccountTable.getInstance().getMask())));
                    }
            ));
        }
        // Builds the layout once the optional sortMode entries exist, so they are part of it; the
        // buttons below are added to the already built layout.
        getPanelLayout().build();

        // The API button creates a fresh CatalogHandler on every click, so the available actions
        // always reflect the supplier selected at that moment.
        ImageButton apiButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);
        apiButton.setTooltip("API");
        apiButton.onClick(event -> {
            if (mode != 1) {
                return;
            }
            // Unlike the accounting entries, the API actions take the supplier key from the first
            // selection cell as a LongValue.
            LongValue supplier = (LongValue) selection.elementAt(0);
            CatalogHandler handler = CatalogHandler.createHandler(DatabaseSession.getInstance(), supplier);
            ImportOptions options = handler.createResult();
            // If the handler grants none of the five capabilities, no popup is built and the click
            // does nothing visible.
            if (options.canImportCatalog || options.canUpdateAvailability || options.canImportFiles || options.canSendStock || options.canSendMovements) {
                PopupMenuPanel menu = new PopupMenuPanel();
                if (options.canImportCatalog) {
                    menu.addChild(new ActionMenuItem(null, Messages.get("catalogo"), event1 -> {
                        // Each catalogue row gets its position in batch.articles as an id cell,
                        // and CacheSyncTask later receives both the rows and the batch.
                        ImportBatch batch = handler.getFilter();
                        Vector rows = new Vector<>();
                        Vector articles = batch.articles;
                        for (int index = 0; index < articles.size(); index++) {
                            ArticleRow article = (ArticleRow) articles.get(index);
                            // Only a null code is replaced with an empty TextValue; every other
                            // article field is copied into the row as it is.
                            rows.add(new Vector());
                            ((Vector) rows.lastElement()).add(new LongValue(index));
                            ((Vector) rows.lastElement()).add(article.code != null ? article.code : new TextValue(""));
                            ((Vector) rows.lastElement()).add(article.manufacturerRef);
                            ((Vector) rows.lastElement()).add(article.secondRef);
                            ((Vector) rows.lastElement()).add(article.barcode);
                            ((Vector) rows.lastElement()).add(article.description);
                            ((Vector) rows.lastElement()).add(article.annotation);
                            ((Vector) rows.lastElement()).add(article.detailedDescription);
                            ((Vector) rows.lastElement()).add(article.brand);
                            ((Vector) rows.lastElement()).add(article.model);
                            ((Vector) rows.lastElement()).add(article.packaging);
                            ((Vector) rows.lastElement()).add(article.family);
                            ((Vector) rows.lastElement()).add(article.color);
                            ((Vector) rows.lastElement()).add(article.discontinued);
                            ((Vector) rows.lastElement()).add(article.weight);
                            ((Vector) rows.lastElement()).add(article.height);
                            ((Vector) rows.lastElement()).add(article.volume);
                            ((Vector) rows.lastElement()).add(article.front);
                            ((Vector) rows.lastElement()).add(article.depth);
                            ((Vector) rows.lastElement()).add(article.diameter);
                            ((Vector) rows.lastElement()).add(article.diameter2);
                            ((Vector) rows.lastElement()).add(article.salePrice);
                            ((Vector) rows.lastElement()).add(article.retailPrice);
                            ((Vector) rows.lastElement()).add(article.costPrice);
                            ((Vector) rows.lastElement()).add(article.description);
                            ((Vector) rows.lastElement()).add(article.vatRate);
                            ((Vector) rows.lastElement()).add(article.updatedAt);
                        }
                        // Header order must match the cell order of each row above one for one.
                        // Both hold 27 entries, starting with the "id" cell; each cell is the datum
                        // the catalogue import writes to that article column.
                        Vector headers = new Vector<>();
                        headers.add("id");
                        headers.add(Articles.getInstance().getColumn(1).getTitle());
                        headers.add(Articles.getInstance().getColumn(35).getTitle());
                        headers.add(Articles.getInstance().getColumn(2).getTitle());
                        headers.add(Articles.getInstance().getColumn(3).getTitle());
                        headers.add(Articles.getInstance().getColumn(0).getTitle());
                        headers.add(Articles.getInstance().getColumn(52).getTitle());
                        headers.add(Articles.getInstance().getColumn(6).getTitle());
                        headers.add(Articles.getInstance().getColumn(4).getTitle());
                        headers.add(Articles.getInstance().getColumn(5).getTitle());
                        headers.add(Articles.getInstance().getColumn(12).getTitle());
                        headers.add(Articles.getInstance().getColumn(15).getTitle());
                        headers.add(Articles.getInstance().getColumn(106).getTitle());
                        headers.add(Articles.getInstance().getColumn(40).getTitle());
                        headers.add(Articles.getInstance().getColumn(14).getTitle());
                        headers.add(Articles.getInstance().getColumn(62).getTitle());
                        headers.add(Articles.getInstance().getColumn(63).getTitle());
                        headers.add(Articles.getInstance().getColumn(58).getTitle());
                        headers.add(Articles.getInstance().getColumn(60).getTitle());
                        headers.add(Articles.getInstance().getColumn(100).getTitle());
                        headers.add(Articles.getInstance().getColumn(101).getTitle());
                        headers.add(Articles.getInstance().getColumn(16).getTitle());
                        headers.add(Articles.getInstance().getColumn(17).getTitle());
                        headers.add(Articles.getInstance().getColumn(29).getTitle());
                        headers.add(ArticleSupplierTable.getInstance().getColumn(8).getTitle());
                        headers.add(Articles.getInstance().getColumn(36).getTitle());
                        headers.add(Articles.getInstance().getColumn(78).getTitle());
                        // The first five grid columns start out frozen in the preview table; the
                        // pruning below can lower that count.
                        int frozenColumns = 5;
                        // With no articles the pruning is skipped and the preview opens with all
                        // 27 headers and no rows.
                        if (rows.size() > 0) {
                            // drop columns that are empty in every row, always keeping the first two
                            for (int col = ((Vector) rows.firstElement()).size() - 1; col > 1; col--) {
                                // Integer flag: it stays 1 until any row has a non-empty cell in
                                // this column.
                                int allEmpty = 1;
                                for (int r = 0; r < rows.size(); r++) {
                                    if (((Value) ((Vector) rows.elementAt(r)).elementAt(col)).isNotEmpty()) {
                                        allEmpty = 0;
                                        break;
                                    }
                                }
                                // A column is removed from every row and from headers together, so
                                // cells and titles stay aligned after pruning.
                                if (allEmpty != 0) {
                                    for (Vector row : (Vector<Vector>) rows) {
                                        row.removeElementAt(col);
                                    }
                                    headers.removeElementAt(col);
                                    // Removing a column left of the frozen boundary shifts the
                                    // next one inward, so the count drops to keep the same data
                                    // columns frozen; for example, dropping column 3 turns 5 into
                                    // 4, which leaves the original columns 0, 1, 2 and 4 frozen.
                                    if (col < frozenColumns) {
                                        frozenColumns--;
                                    }
                                }
                            }
                        }
                        DataTablePanel2 dataTable = new DataTablePanel2(headers, frozenColumns);
                        // FilterModel keeps every row and works out the filtered subset; the table
                        // only ever shows part of that subset.
                        FilterModel filterModel = new FilterModel(headers, rows);
                        // Before any filter runs, both the total and the import count equal the
                        // number of rows.
                        HelpLabel countLabel = new HelpLabel(Messages.get("total") + ": " + rows.size() + " " + Messages.get("importar") + ": " + rows.size());
                        // Rebuilds the preview from the current filter: at most 100 rows reach the
                        // table, while the label reports the full filtered count as the number to
                        // import. For example, 350 matches show 100 rows with "importar: 350".
                        ActionListener listener = event2 -> {
                            Vector visibleRows = new Vector<>();
                            Vector filtered = filterModel.getFilteredRows();
                            for (int n = 0; n < 100 && n < filtered.size(); n++) {
                                visibleRows.add((Vector) filtered.elementAt(n));
                            }
                            countLabel.setText3(Messages.get("total") + ": " + rows.size() + " " + Messages.get("importar") + ": " + filtered.size());
                            dataTable.setRows(visibleRows);
                        };
                        CheckBoxPanel onlyNewCheck = new CheckBoxPanel(Messages.get("soloNuevos"));
                        // Checked by default; the checkbox itself is handed to CacheSyncTask,
                        // which reads its state when it runs.
                        onlyNewCheck.setChecked(true);
                        WatermarkedPanel bottomPanel = new WatermarkedPanel();
                        bottomPanel.add(onlyNewCheck);
                        bottomPanel.add(countLabel);
                        // The listener is registered first and then called once with a null event,
                        // which fills the table before the dialog opens.
                        filterModel.setListener(listener);
                        dataTable.setBorder(new StyledTitledBorder(Messages.get("previsualizacion") + " " + 100));
                        listener.actionPerformed(null);
                        WatermarkedPanel dialogPanel = new WatermarkedPanel();
                        dialogPanel.setPreferredSize(new Dimension(1200, 900));
                        dialogPanel.setLayout(new BorderLayout());
                        dialogPanel.add(filterModel.getView(), "North");
                        dialogPanel.add(dataTable, "Center");
                        dialogPanel.add(bottomPanel, "South");
                        // A result of 0 proceeds; the import then takes every filtered row, not
                        // just the 100 that were previewed.
                        if (Dialogs.acceptCancelPanel(dialogPanel, Messages.get("catalogo")) == 0) {
                            Vector selectedRows = filterModel.getFilteredRows();
                            // If the filter leaves no rows, accepting closes the dialog without
                            // starting a task or showing progress.
                            if (selectedRows.size() > 0) {
                                ProgressDialog progress = new ProgressDialog(Messages.get("importando"), false, true);
                                progress.showDialog();
                                // The import runs on CacheSyncTask's own thread, which gets the
                                // progress dialog so it can report progress while the UI stays
                                // responsive.
                                new CacheSyncTask(this, "Importar catalogo", selectedRows, batch, supplier, onlyNewCheck, progress, handler).start();
                            }
                        }
                    }));
                }
                if (options.canUpdateAvailability) {
                    menu.addChild(new ActionMenuItem(null, Messages.get("existenciasProveedor"), event1 -> {
                        // Stock rows get a price cell only when the item has one, so each row
                        // holds either 2 cells (code, stock) or 3 (code, price, stock).
                        Vector results = handler.queryRows(null);
                        Vector rowsOut = new Vector<>();
                        for (ItemRow item : (Vector<ItemRow>) results) {
                            rowsOut.add(new Vector());
                            ((Vector) rowsOut.lastElement()).add(item.code);
                            if (item.price != null) {
                                ((Vector) rowsOut.lastElement()).add(item.price);
                            }
                            ((Vector) rowsOut.lastElement()).add(item.stock);
                        }
                        Vector headers = new Vector<>();
                        headers.add(Messages.get("referencia"));
                        // The price header is chosen from the first row's size alone, which
                        // assumes every row has the same shape as that first row.
                        if (rowsOut.size() > 0 && ((Vector) rowsOut.firstElement()).size() == 3) {
                            headers.add(Messages.get("precio"));
                        }
                        headers.add(Messages.get("existencias"));
                        DataTablePanel2 stockTable = new DataTablePanel2(headers, 0);
                        stockTable.setRows(rowsOut);
                        stockTable.setPreferredSize(new Dimension(848, 480));
                        Dialogs.showPanel(stockTable, Messages.get("existenciasProveedor"));
                    }));
                    menu.addChild(new ActionMenuItem(null, Messages.format("actualizar1", new String[]{Messages.get("disponibilidad")}), event1 -> {
                        ProgressDialog progress = new ProgressDialog(Messages.format("actualizar1", new String[]{Messages.get("disponibilidad")}), false, true);
                        progress.showDialog();
                        // The availability update runs as a FlushTask thread that receives the
                        // handler and the progress dialog.
                        new FlushTask(this, "ActualizarDisponibilidad", handler, progress).start();
                    }));
                }
                if (options.canImportFiles) {
                    menu.addChild(new ActionMenuItem(null, Messages.format("importar1", new String[]{Messages.format("1API", new String[]{Messages.get("ficheros")})}), event1 -> {
                        ProgressDialog progress = new ProgressDialog(Messages.get("importando"), false, false);
                        progress.showDialog();
                        // The listing, lookup and inserts run on a background thread; the progress
                        // dialog is closed only after the last insert.
                        new Thread(() -> {
                            // Entry keys from the handler are compared with EmailTable column 7
                            // values already stored for the selected record, filtered on column 2;
                            // the HashSet drops duplicate keys before the fetch.
                            Vector entries = handler.listEntries();
                            Vector columns = new Vector<>();
                            columns.add(new FilterCondition(EmailTable.getInstance().getColumn(7)));
                            Vector filters = new Vector<>();
                            filters.add(new FilterNode(new FilterCondition(EmailTable.getInstance().getColumn(2)), (Value) selection.elementAt(0)));
                            Vector found = DatabaseSession.getInstance().queryBasic(EmailTable.getInstance(), columns, filters);
                            HashSet set = new HashSet<>();
                            for (Vector foundRow : (Vector<Vector>) found) {
                                set.add(((Value) foundRow.firstElement()).asText());
                            }
                            HashSet missing = new HashSet<>();
                            for (String code : (Vector<String>) entries) {
                                if (!set.contains(code)) {
                                    missing.add(code);
                                }
                            }
                            // Only the keys not yet stored are fetched as DocumentRecord items, so
                            // running the import again brings in just the new entries.
                            Vector newItems = handler.listByKeys(missing);
                            if (newItems.size() > 0) {
                                // The progress bar is sized to the number of new items and
                                // advanced once per inserted record.
                                progress.setProgress(newItems.size());
                                // Columns 0, 2, 3, 5, 6, 7 and 9 pair one for one with the seven
                                // values built below; column 7 receives record.number, the same
                                // column the lookup above compares against.
                                Vector updateColumns = new Vector<>();
                                updateColumns.add(EmailTable.getInstance().getColumn(0));
                                updateColumns.add(EmailTable.getInstance().getColumn(2));
                                updateColumns.add(EmailTable.getInstance().getColumn(3));
                                updateColumns.add(EmailTable.getInstance().getColumn(5));
                                updateColumns.add(EmailTable.getInstance().getColumn(6));
                                updateColumns.add(EmailTable.getInstance().getColumn(7));
                                updateColumns.add(EmailTable.getInstance().getColumn(9));
                                for (DocumentRecord record : (Vector<DocumentRecord>) newItems) {
                                    Vector rowValues = new Vector<>();
                                    rowValues.add(record.id);
                                    rowValues.add(record.parentId);
                                    rowValues.add(record.date);
                                    rowValues.add(record.description);
                                    // The attachment is read as text through FileDialogs and
                                    // stored in column 6.
                                    rowValues.add(new TextValue(FileDialogs.readTextDefault(record.attachment)));
                                    rowValues.add(record.number);
                                    rowValues.add(record.series);
                                    DatabaseSession.getInstance().firstRecord(EmailTable.getInstance(), updateColumns, rowValues, false);
                                    progress.reset();
                                }
                            }
                            progress.close();
                            // Always reports a count when done, including 0 when nothing was
                            // missing.
                            Dialogs.showInfo(Messages.format("seHanGenerado12", new String[]{String.valueOf(newItems.size()), Messages.get("ficheros")}));
                        }).start();
                    }));
                }
                if (options.canSendStock) {
                    menu.addChild(new ActionMenuItem(null, Messages.format("enviar1", new String[]{Messages.get("existencias")}), event1 -> {
                        ProgressDialog progress = new ProgressDialog(Messages.format("enviar1", new String[]{Messages.get("existencias")}), false, false);
                        progress.showDialog();
                        new Thread(() -> {
                            // Starts out false, so an exception thrown by the handler is reported
                            // the same way as a refused send.
                            boolean sent = false;
                            try {
                                sent = handler.isReady();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            progress.close();
                            if (sent) {
                                Dialogs.showInfo(Messages.get("completadoConExito"));
                            } else {
                                Dialogs.showInfo(Messages.get("errorEnElEnvio"));
                            }
                        }).start();
                    }));
                }
                if (options.canSendMovements) {
                    menu.addChild(new ActionMenuItem(null, Messages.format("enviar1", new String[]{Messages.get("movimientosDeArticulo")}), event1 -> {
                        ProgressDialog progress = new ProgressDialog(Messages.format("enviar1", new String[]{Messages.get("movimientosDeArticulo")}), false, false);
                        progress.showDialog();
                        new Thread(() -> {
                            // 1 reports success and -1 an error; any other result, including 0
                            // after an exception, closes the progress dialog without a message.
                            int result = 0;
                            try {
                                result = handler.getCount();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            progress.close();
                            if (result == 1) {
                                Dialogs.showInfo(Messages.get("completadoConExito"));
                            } else if (result == -1) {
                                Dialogs.showError(Messages.get("errorEnElEnvio"));
                            }
                        }).start();
                    }));
                }
                // Opens the popup 10 pixels right of and below the button's origin.
                menu.showAt(apiButton, 10, 10);
            }
        });
        getPanelLayout().add(apiButton);
        ImageButton scheduleButton = new ImageButton("tarea.png", ThemeManager.largeSpacing);
        scheduleButton.setTooltip(Messages.get("tareasProgramadas"));
        scheduleButton.onClick(event -> {
            if (mode != 1) {
                return;
            }
            // Reads the supplier from the first selection cell, just as the API button does, but
            // keeps only the capability flags and not the handler.
            LongValue supplier = (LongValue) selection.elementAt(0);
            ImportOptions options = CatalogHandler.createHandler(DatabaseSession.getInstance(), supplier).createResult();
            // Movement sending is not part of this check, so a supplier that can only send
            // movements gets no scheduling menu.
            if (options.canImportCatalog || options.canUpdateAvailability || options.canImportFiles || options.canSendStock) {
                PopupMenuPanel menu = new PopupMenuPanel();
                if (options.canImportCatalog) {
                    // Each entry opens the schedule editor for a fixed task type: 3 for new
                    // catalogue items only, 4 for the full catalogue, 5 for availability, 6 for
                    // file import and 7 for stock sending.
                    menu.addChild(new ActionMenuItem(null, Messages.get("catalogo") + ": " + Messages.get("soloNuevos"), event1 -> syncSupplierCatalog(new LongValue(3L), supplier)));
                    menu.addChild(new ActionMenuItem(null, Messages.get("catalogo") + ": " + Messages.get("todo"), event1 -> syncSupplierCatalog(new LongValue(4L), supplier)));
                }
                if (options.canUpdateAvailability) {
                    menu.addChild(new ActionMenuItem(null, Messages.format("actualizar1", new String[]{Messages.get("disponibilidad")}), event1 -> syncSupplierCatalog(new LongValue(5L), supplier)));
                }
                if (options.canImportFiles) {
                    menu.addChild(new ActionMenuItem(null, Messages.format("importar1", new String[]{Messages.format("1API", new String[]{Messages.get("ficheros")})}), event1 -> syncSupplierCatalog(new LongValue(6L), supplier)));
                }
                if (options.canSendStock) {
                    menu.addChild(new ActionMenuItem(null, Messages.format("enviar1", new String[]{Messages.get("existencias")}), event1 -> syncSupplierCatalog(new LongValue(7L), supplier)));
                }
                menu.showAt(scheduleButton, 10, 10);
            }
        });
        getPanelLayout().add(scheduleButton);
        getPanelLayout().cellEditor.add(new SmallActionMenuItem(IconLoader.load("compras.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("crear1", new String[]{Messages.get("compra")}),
                event -> buildTableButtons()));
    }

    /**
     * Loads this supplier's scheduled task of the given type, if there is one, into a
     * TaskSchedulePanel and, after confirmation, either hands the existing row to isLinked,
     * inserts a new row or updates the existing one.
     */
    private void syncSupplierCatalog(LongValue taskType, LongValue supplierId) {
        LongValue existing = null;
        TaskSchedulePanel panel = new TaskSchedulePanel(true, false, false);
        Vector columns = new Vector<>();
        // The query returns, in this order, the key and columns 2, 3, 4 and 7, so cell 4 of each
        // row holds the column 7 parameter.
        columns.add(new FilterCondition(ScheduledTasks.getInstance().getKeyColumn()));
        columns.add(new FilterCondition(ScheduledTasks.getInstance().getColumn(2)));
        columns.add(new FilterCondition(ScheduledTasks.getInstance().getColumn(3)));
        columns.add(new FilterCondition(ScheduledTasks.getInstance().getColumn(4)));
        columns.add(new FilterCondition(ScheduledTasks.getInstance().getColumn(7)));
        Vector filters = new Vector<>();
        filters.add(new FilterNode(new FilterCondition(ScheduledTasks.getInstance().getColumn(0)), taskType));
        for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(ScheduledTasks.getInstance(), columns, filters, 0, null, null, false)) {
            // task parameter is stored as "<supplierId>_<repetition>"
            String code = ((Value) row.elementAt(4)).asText();
            // The prefix includes the underscore, so supplier 12 matches "12_2" but not "123_1".
            if (!code.startsWith(supplierId.getLongValue() + "_")) {
                continue;
            }
            existing = (LongValue) row.elementAt(0);
            panel.updateServerSelection((LongValue) row.elementAt(1), (BooleanValue) row.elementAt(2));
            panel.setStartDate((DateTime) row.elementAt(3));
            // The repetition type is the number after the first underscore; "12_2" gives 2, and
            // text that is not an integer makes parseInt throw.
            panel.setRepetitionType(Integer.parseInt(code.substring(code.indexOf("_") + 1)));
            // Only the first matching task is loaded, even if more rows carry this supplier's
            // prefix.
            break;
        }
        // The schedule starts out enabled only when a task already exists, so saving without a
        // change keeps the current state.
        if (existing == null) {
            panel.setScheduleEnabled(false);
        } else {
            panel.setScheduleEnabled(true);
        }
        // Titles the dialog with the task type's name; any result other than 0 leaves the stored
        // tasks unchanged.
        if (Dialogs.confirmPanel(panel, ScheduledTaskTypes.getInstance().findType(taskType).getName()) == 0) {
            // Existing but disabled: the key is handed to isLinked. Absent and disabled: nothing
            // is written.
            if (existing != null && !panel.isScheduleEnabled()) {
                DatabaseSession.getInstance().isLinked(ScheduledTasks.getInstance(), existing);
            } else if (existing == null && panel.isScheduleEnabled()) {
                // An insert writes the type, the connection key, the server, its status, the start
                // date and the "<supplierId>_<repetition>" parameter.
                Vector insertColumns = new Vector<>();
                Vector insertValues = new Vector<>();
                insertColumns.add(ScheduledTasks.getInstance().getColumn(0));
                insertValues.add(taskType);
                insertColumns.add(ScheduledTasks.getInstance().getColumn(1));
                insertValues.add(Aplicacion.connectionState.getKey());
                insertColumns.add(ScheduledTasks.getInstance().getColumn(2));
                insertValues.add(panel.getSelectedServer());
                insertColumns.add(ScheduledTasks.getInstance().getColumn(3));
                insertValues.add(panel.getServerStatus());
                insertColumns.add(ScheduledTasks.getInstance().getColumn(4));
                insertValues.add(panel.getStartDate());
                insertColumns.add(ScheduledTasks.getInstance().getColumn(7));
                insertValues.add(new TextValue(supplierId.getLongValue() + "_" + panel.getRepetitionType()));
                DatabaseSession.getInstance().firstRecord(ScheduledTasks.getInstance(), insertColumns, insertValues, false);
            } else if (existing != null && panel.isScheduleEnabled()) {
                // An update rewrites every field except column 0, so the task keeps its type.
                Vector updateColumns = new Vector<>();
                Vector updateValues = new Vector<>();
                updateColumns.add(ScheduledTasks.getInstance().getColumn(1));
                updateValues.add(Aplicacion.connectionState.getKey());
                updateColumns.add(ScheduledTasks.getInstance().getColumn(2));
                updateValues.add(panel.getSelectedServer());
                updateColumns.add(ScheduledTasks.getInstance().getColumn(3));
                updateValues.add(panel.getServerStatus());
                updateColumns.add(ScheduledTasks.getInstance().getColumn(4));
                updateValues.add(panel.getStartDate());
                updateColumns.add(ScheduledTasks.getInstance().getColumn(7));
                updateValues.add(new TextValue(supplierId.getLongValue() + "_" + panel.getRepetitionType()));
                DatabaseSession.getInstance().updateLinks(ScheduledTasks.getInstance(), existing, updateColumns, updateValues);
            }
        }
    }

    /**
     * Appends visible fields to the innermost group of the last existing section, then opens a new
     * group for the profile panel and adds the "datos" and "comunicacion" tabs, plus "notas" when
     * item 10 is visible; each field appears only when its source item is not hidden.
     */
    @Override
    protected void collectRowValues(Vector sections, Vector extras, Vector sectionTitles, Vector sectionPanels) {
        // One controller is shared by the profile reader for item 1 and the BlankPanel added to
        // the next group, so the two stay linked.
        RecordFormController formController = new RecordFormController(PersonaTable.getInstance(), Messages.get("persona"));
        // Writes into sections.lastElement().lastElement(), so the caller must already have built
        // at least one section containing one group.
        if (!source.getItem(0).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));
        }
        if (!source.getItem(1).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(source.getItem(1)), formController));
        }
        if (!source.getItem(2).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(2))));
        }
        if (!source.getItem(3).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(3))));
        }
        if (!source.getItem(4).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(4))));
        }
        if (!source.getItem(29).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(29))));
        }
        if (!source.getItem(11).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(11))));
        }
        ((Vector) sections.lastElement()).add(new Vector());
        // The BlankPanel follows the same visibility check as item 1, since it belongs with that
        // item's profile reader.
        if (!source.getItem(1).isHidden()) {
            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(new BlankPanel(formController));
        }
        // Each tab adds one title and one panel vector holding a single group, which keeps
        // sectionTitles and sectionPanels the same length.
        sectionTitles.add(Messages.get("datos"));
        sectionPanels.add(new Vector());
        ((Vector) sectionPanels.lastElement()).add(new Vector());
        if (!source.getItem(16).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(16))));
        }
        if (!source.getItem(28).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(28))));
        }
        if (!source.getItem(5).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(5))));
        }
        if (!source.getItem(6).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(6))));
        }
        if (!source.getItem(7).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(7))));
        }
        if (!source.getItem(8).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getItem(8))));
        }
        if (!source.getItem(9).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getItem(9))));
        }
        if (!source.getItem(24).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(24))));
        }
        if (!source.getItem(12).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(12))));
        }
        if (!source.getItem(13).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(13))));
        }
        if (!source.getItem(21).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getItem(21))));
        }
        sectionTitles.add(Messages.get("comunicacion"));
        sectionPanels.add(new Vector());
        ((Vector) sectionPanels.lastElement()).add(new Vector());
        if (!source.getItem(15).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(15))));
        }
        if (!source.getItem(14).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(source.getItem(14))));
        }
        if (!source.getItem(17).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(17))));
        }
        if (!source.getItem(18).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new StyledRow(new FilterCondition(source.getItem(18))));
        }
        if (!source.getItem(23).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(23))));
        }
        if (!source.getItem(19).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(19))));
        }
        if (!source.getItem(20).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getItem(20))));
        }
        if (!source.getItem(22).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new SelectFilter(new FilterCondition(source.getItem(22))));
        }
        // Items 25 and 26 are shown only when the cached "usar_libros" setting is true; its value
        // must be a Boolean or the cast fails.
        if (((Boolean) ValueCache.getByName("usar_libros").getValue()).booleanValue()) {
            if (!source.getItem(25).isHidden()) {
                ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(25))));
            }
            if (!source.getItem(26).isHidden()) {
                ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(26))));
            }
        }
        if (!source.getItem(27).isHidden()) {
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(27))));
        }
        // The notes tab exists only when item 10 is visible, so the number of tabs can be three or
        // four.
        if (!source.getItem(10).isHidden()) {
            sectionTitles.add(Messages.get("notas"));
            sectionPanels.add(new Vector());
            ((Vector) sectionPanels.lastElement()).add(new Vector());
            ((Vector) ((Vector) sectionPanels.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(10))));
        }
    }

    /**
     * Creates a purchase document for the selected supplier, taking the key from selection in mode
     * 1, or from selection2 in mode 3 when exactly one item is selected.
     */
    private void buildTableButtons() {
        LongValue selectedId = null;
        if (mode == 1) {
            selectedId = (LongValue) selection.elementAt(0);
        } else if (mode == 3) {
            Vector selected = selection2.getSelectedItems();
            if (selected.size() == 1) {
                selectedId = (LongValue) selected.firstElement();
            }
        }
        // Without a positive key, which includes several items selected in mode 3, the method
        // returns without any message.
        if (selectedId != null && selectedId.getLongValue() > 0) {
            // The document starts with empty vectors for lines, taxes, discounts, charges and
            // extras; only the supplier, series and warehouse are set.
            Vector lines = new Vector();
            Vector taxes = new Vector();
            Vector discounts = new Vector();
            Vector charges = new Vector();
            Vector extras = new Vector();
            // If the default purchase series setting is empty, the second series setting is used;
            // if neither gives a positive value, nothing is shown.
            LongValue series = (LongValue) ValueCache.getByName("serie_de_c_por_defecto");
            if (series.isEmpty()) {
                series = (LongValue) ValueCache.getByName("serie_de_cv_por_defecto");
            }
            LongValue warehouse = (LongValue) ValueCache.getByName("almacen_por_defecto");
            if (series != null && series.getLongValue() > 0) {
                ComboField typeCombo = new ComboField();
                typeCombo.addItems(new String[]{Messages.get("presupuestoDeCompras"), Messages.get("pedidoAProveedor"), Messages.get("entrada"), Messages.get("facturaDeCompras")});
                // The selector panel is an ActionWrapper built around this panel and the type
                // combo.
                WatermarkedPanel dialogPanel = new ActionWrapper(this, typeCombo);
                dialogPanel.setLayout(new GridBagLayout());
                dialogPanel.add(new HelpLabel(Messages.get("tabla")), new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                dialogPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                if (Dialogs.acceptCancelPanel(dialogPanel, Messages.format("crear1", new String[]{Messages.get("compra")})) == 0) {
                    SalesDocument documentType = null;
                    // The combo positions match the four document tables in order: 0 budget, 1
                    // order, 2 delivery note, 3 invoice; any other index leaves the type null and
                    // creates nothing.
                    switch (typeCombo.selectedIndex()) {
                        case 0:
                            documentType = PurchaseBudgetDocument.getInstance();
                            break;
                        case 1:
                            documentType = PurchaseOrderDocument.getInstance();
                            break;
                        case 2:
                            documentType = DeliveryNotes.getInstance();
                            break;
                        case 3:
                            documentType = PurchaseInvoice.getInstance();
                            break;
                    }
                    if (documentType != null) {
                        // The document is created only when the type's privilege level is above 3;
                        // otherwise a privilege error with help is shown.
                        if (documentType.getPrivilegeLevel() > 3) {
                            LongValue invoiceId = DocumentConversion.createInvoiceWithDefaults(documentType, lines, taxes, discounts, charges, extras, selectedId, series, warehouse);
                            SpeechUtil.playSound("ok.wav");
                            // Opens the editor on the new document, treating the chosen document
                            // type as an AttachmentBaseTable.
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) documentType, invoiceId);
                        } else {
                            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
                        }
                    }
                }
            }
        }
    }
}
