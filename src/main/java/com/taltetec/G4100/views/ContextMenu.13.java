package com.taltetec.G4100.views;

import com.taltetec.G4100.app.DeviceUtils;
import com.taltetec.G4100.app.FileDialogs;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.company.CompanySelector;
import com.taltetec.G4100.app.form.fields.BaseField;
import com.taltetec.G4100.app.grid.SortableTable;
import com.taltetec.G4100.app.search.ConditionPanel;
import com.taltetec.G4100.app.search.FilterPanel;
import com.taltetec.G4100.app.search.SelectionPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.element.ElementSpec;
import com.taltetec.G4100.core.element.PrintLayout;
import com.taltetec.G4100.core.element.ReportLayout;
import com.taltetec.G4100.core.expression.FilterNode;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.field.LookupField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.tables.ClassTable;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.InvoiceTypes;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.LabelValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.gui.panels.ActionMenuItem;
import com.taltetec.G4100.gui.panels.ComponentPanel;
import com.taltetec.G4100.gui.panels.PopupMenuPanel;
import com.taltetec.G4100.gui.panels.TabbedListPanel;
import com.taltetec.G4100.gui.theme.ThemeManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * Holds the state that addPrintActions reads. Mode 1 works on the single record whose key is
 * values[0]. Mode 3 works on the keys selected in selection2, and its view mode decides which
 * actions are offered.
 */
public class ContextMenu implements DataSource, CloseGuard {
    AttachmentBaseTable source;
    TabbedListPanel panel;
    Vector actions;
    Vector extras;
    Vector values;
    FilterPanel table;
    public SortableTable selection2;
    SelectionPanel controller = null;
    Vector activeFilters = new Vector<>();
    /**
     * With the default 0, addPrintActions builds no menu and starts no job.
     */
    public int mode = 0;
    ConditionPanel extraSequence;
    LongValue current;
    Vector columns;

    /**
     * Every background job holds one of these 100 permits while it runs. The busy label is cleared
     * only when all 100 are free again, so it stays on while any job is still running.
     */
    Semaphore jobSlots = new Semaphore(100);

    // Offers print and HTML export actions for the current record or list; the jobs run in background threads.
    public void addPrintActions(ComponentPanel component) {
        // The menu appears only for a single record (mode 1), or for a list shown in view mode 0
        // or 5. Any other combination does nothing.
        if (mode == 1 ||
            mode == 3 && (selection2.getViewMode() == 0 ||
                          selection2.getViewMode() == 5)) {
            PopupMenuPanel popup =
                new PopupMenuPanel();
            // Per-record print layouts are offered for a single record or a plain list (view mode
            // 0), but not for view mode 5.
            if (mode == 1 ||
                selection2.getViewMode() == 0) {
                // This is the default layout key cached for this source. The invoice lookup below
                // may replace it.
                LongValue matchValue =
                    (LongValue) ValueCache.get(ValueCache.keyOf(source));
                Vector selectedRows =
                    new Vector();
                if (mode == 1) {
                    selectedRows.add((LongValue) values.elementAt(0));
                } else {
                    selectedRows.addAll(selection2.getSelectedKeys());
                }
                // For invoices, the layout key comes from the series, class and persona/type joins
                // of the selected rows. Within a row, a later positive column wins over an earlier
                // one; across rows, the last row with any positive column wins. For example, the
                // rows (5, 0, 7) and (0, 0, 0) give 7.
                if (source instanceof InvoiceListView) {
                    Vector conditions =
                        new Vector();
                    FilterList invoiceFilter =
                        new FilterList();
                    invoiceFilter.add(((InvoiceListView) source).getTablaColumn(), Boolean.valueOf(true));
                    conditions.add(new FilterCondition(Series.getInstance().getField(15),
                                                       invoiceFilter));
                    FilterList classFilter =
                        new FilterList();
                    classFilter.add((ListField) source.getField(17),
                                    Boolean.valueOf(true));
                    conditions.add(new FilterCondition(ClassTable.getInstance().getField(9),
                                                       classFilter));
                    FilterList personaFilter =
                        new FilterList();
                    personaFilter.add((ListField) source.getField(3),
                                      Boolean.valueOf(true));
                    personaFilter.add((ListField) PersonaTable.getInstance().getField(33),
                                      Boolean.valueOf(true));
                    conditions.add(new FilterCondition(InvoiceTypes.getInstance().getField(2),
                                                       personaFilter));
                    Vector nodes =
                        new Vector();
                    // This limits the query to the selected keys, so unselected invoices cannot
                    // change the layout.
                    nodes.add(new FilterNode(new FilterCondition(source.getKeyColumn()),
                                             selectedRows));
                    Iterator resultIterator =
                        ((Vector<Vector>) DatabaseSession.getInstance().select(source, conditions, nodes, 1, null, null, false))
                        .iterator();
                    while (resultIterator.hasNext()) {
                        Vector row =
                            (Vector) resultIterator.next();
                        // Each of the first three columns must hold a Long. Zero or negative
                        // values mean no key and are ignored.
                        if ((Long) ((Value) row.elementAt(0)).getValue() > 0L) {
                            matchValue = (LongValue) row.elementAt(0);
                        }
                        if ((Long) ((Value) row.elementAt(1)).getValue() > 0L) {
                            matchValue = (LongValue) row.elementAt(1);
                        }
                        if ((Long) ((Value) row.elementAt(2)).getValue() > 0L) {
                            matchValue = (LongValue) row.elementAt(2);
                        }
                    }
                }
                // If a layout matches the key, it is printed at once and the method returns before
                // the popup is shown. In that case the HTML and automatic-print items are not
                // offered either.
                Iterator columnIterator =
                    columns.iterator();
                while (columnIterator.hasNext()) {
                    ElementSpec spec =
                        (ElementSpec) columnIterator.next();
                    if (spec.value.equals(matchValue)) {
                        new Thread(() -> {
                            try {
                                jobSlots.acquire();
                                panel.getHeader().messageLabel.setBusy(true);
                                ReportBuilder.printRecords(source, spec.toElement(), selectedRows);
                                jobSlots.release();
                                // The busy label is cleared only by the job that finds every
                                // permit back.
                                if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                        return;
                    }
                }
                // When no layout matches, each layout becomes a menu item, and the user picks one.
                columnIterator =
                    columns.iterator();
                while (columnIterator.hasNext()) {
                    ElementSpec spec =
                        (ElementSpec) columnIterator.next();
                    popup.addChild(new ActionMenuItem(null, spec.name, event -> {
                        // The keys are read again at click time. The job therefore prints what is
                        // selected when the item is chosen, not when the menu was built.
                        Vector rows =
                                new Vector();
                        if (mode == 1) {
                            rows.add((LongValue) values.elementAt(0));
                        } else {
                            rows.addAll(selection2.getSelectedKeys());
                        }
                        new Thread(() -> {
                            try {
                                jobSlots.acquire();
                                panel.getHeader().messageLabel.setBusy(true);
                                ReportBuilder.printRecords(source, spec.toElement(), rows);
                                jobSlots.release();
                                if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }));
                }
            }
            if (mode == 3) {
                if (selection2.getViewMode() == 0) {
                    popup.addChild(new ActionMenuItem(null, Messages.get("impresionAutomatica"), event -> new Thread(() -> {
                        try {
                            jobSlots.acquire();
                            panel.getHeader().messageLabel.setBusy(true);
                            Vector rows = new Vector();
                            Vector metadata = new Vector();
                            // A filter heading is added only while filters are active. The last
                            // element of metadata is the filter item list. A [label, value] pair
                            // is appended to it for the first controller selection (BaseTable
                            // sources only) and for the first extraSequence selection. Any further
                            // selections are not listed.
                            if (activeFilters.size() > 0) {
                                rows.add(Messages.format("filtroDe1", new String[] {
                                    source.getTableName()
                                }));
                                metadata.add(table.getFilterItems());
                                if (source instanceof BaseTable &&
                                                controller.getSelection().size() > 0) {
                                    ((Vector) metadata.lastElement()).add(new Vector());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            ((FilterNode) controller.getSelection().firstElement()).expression.toLabel());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            ((FilterNode) controller.getSelection().firstElement()).value.asText());
                                }
                                if (extraSequence.getSelection().size() > 0) {
                                    ((Vector) metadata.lastElement()).add(new Vector());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            ((FilterNode) extraSequence.getSelection().firstElement()).expression.toLabel());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            ((FilterNode) extraSequence.getSelection().firstElement()).value.asText());
                                }
                            }
                            PrintLayout layout = ReportBuilder.buildLayout(rows, metadata, selection2, null,
                                            ReportBuilder.createPrintSettings(
                                                Messages.format("listadoDe1", new String[] {
                                                        source.getTableName()
                                                }), rows, metadata));
                            // If no layout is built, no preview is shown, but the permit is still
                            // released below.
                            if (layout != null) ReportBuilder.showPreview(1, ignored -> layout);
                            jobSlots.release();
                            if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start()));
                } else if (selection2.getViewMode() == 5) {
                    popup.addChild(new ActionMenuItem(null, Messages.get("impresionAutomatica"), event -> new Thread(() -> {
                        try {
                            // Print settings are asked for before a permit is taken. A null result
                            // returns early, so the busy label is never set for that job.
                            ReportLayout layout =
                                ReportBuilder.createPrintSettings("", new Vector(), new Vector());
                            if (layout == null) {
                                return;
                            }
                            jobSlots.acquire();
                            panel.getHeader().messageLabel.setBusy(true);
                            // Type 1 is BufferedImage.TYPE_INT_RGB, which has no alpha. Its pixels
                            // start as zero, which is black, hence the white fill before
                            // rendering.
                            BufferedImage image =
                                new BufferedImage(layout.width, layout.height, 1);
                            Graphics2D graphics = (Graphics2D) image.getGraphics();
                            graphics.setColor(Color.WHITE);
                            graphics.fillRect(0, 0, layout.width, layout.height);
                            selection2.getLayoutModel().render(graphics, layout);
                            // The page function ignores its argument and always returns the same
                            // single page.
                            ReportBuilder.showPreview(1, ignored -> ReportBuilder.createPageFromImage(image, layout));
                            jobSlots.release();
                            if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start()));
                }
            }
            if (mode == 1 ||
                selection2.getViewMode() == 0) {
                popup.addChild(new ActionMenuItem(null, "HTML", event -> {
                    if (mode == 1) {
                        StringBuilder builder =
                            new StringBuilder("<html><head><title>" +
                                              source.getTableName() +
                                              "</title>" +
                                              ThemeManager.htmlStyle +
                                              "</head><body>");
                        builder.append("<h1>").append(source.getTableName()).append(
                            "</h1>");
                        builder.append("<table width='100%'>");
                        // Only rows that are written are counted, so the 'impar' class alternates
                        // over the visible rows. For example, the second and fourth visible rows
                        // get it, even when LabelValue entries are skipped between them.
                        int visibleRow =
                            0;
                        // actions[i] pairs with values[i + 1] and extras[i + 1], because values[0]
                        // is the record key. values and extras must have at least actions.size() +
                        // 1 elements.
                        for (int index =
                                 0; index <
                                           actions.size(); ++index) {
                            // LabelValue entries produce no row at all.
                            if (!(values.elementAt(index +
                                                   1) instanceof LabelValue)) {
                                // A lookup field of width 4 is shown as one star per character of
                                // its text. For example, "abcd" becomes "****".
                                if (((FilterCondition) extras.elementAt(index +
                                                                        1)).column instanceof LookupField &&
                                    ((LookupField) ((FilterCondition) extras.elementAt(index +
                                                                                        1)).column).getWidth() == 4) {
                                    StringBuilder stars =
                                        new StringBuilder();
                                    for (int star =
                                             0; star <
                                                ((Value) values.elementAt(index +
                                                                          1)).asText().length(); ++star) {
                                        stars.append("*");
                                    }
                                    builder.append("<tr").append(visibleRow %
                                                                 2 ==
                                                                 1 ?
                                                                 " class='impar'" :
                                                                 "").append(
                                        "><td width='30%'><p><strong>").append(
                                        ((BaseField) actions.elementAt(index)).getContext().name.getDisplayName()).
                                            append(
                                                ":</strong></p></td><td><p>").
                                        append(stars).
                                        append("</p></td></tr>");
                                } else {
                                    // The value text is escaped so that markup characters in data
                                    // cannot alter the page structure.
                                    builder.append("<tr").append(visibleRow %
                                                                 2 ==
                                                                 1 ?
                                                                 " class='impar'" :
                                                                 "").append(
                                        "><td width='30%'><p><strong>").append(
                                        ((BaseField) actions.elementAt(index)).getContext().name.getDisplayName()).
                                            append(
                                                ":</strong></p></td><td><p>").
                                        append(escapeHtml(((Value) values.elementAt(index +
                                                                         1)).asText())).
                                        append("</p></td></tr>");
                                }
                                ++visibleRow;
                            }
                        }
                        builder.append("</table></body></html>");
                        // The file is opened by an external program. It is removed only at JVM
                        // exit, so the viewer can still read it after this handler returns.
                        File file =
                            FileDialogs.createTempExportable("ficha",
                                                             ".html",
                                                             new TextValue(builder
                                                                   .toString()));
                        DeviceUtils.openFile(file);
                        file.deleteOnExit();
                    } else if (mode == 3) {
                        // The list export adds the installation name, today's date and an
                        // upper-cased title. The filter table and the summary of selection2
                        // follow.
                        String html =
                            "<html><head><title>" +
                            Messages.format("listadoDe1",
                                                                      new String[] {
                                                                          source.getTableName()
                                                                      }) +
                            "</title>" +
                            ThemeManager.htmlStyle +
                            "</head><body><div class='empresa'>" +
                            escapeHtml(CompanySelector.getGlobalInstallationName()) +
                            "</div><div class='fecha'>" +
                            (new CalendarDate(true)).asText() +
                            "</div><h1>" +
                            Messages.format("listadoDe1",
                                                                      new String[] {
                                                                          source.getTableName()
                                                                      }).
                            toUpperCase() + "</h1>";
                        html = html + table.toHtml();
                        html = html + selection2.getSummaryHtml();
                        html = html + "</body></html>";
                        File file =
                            FileDialogs.createTempExportable("tabla",
                                                             ".html",
                                                             new TextValue(html));
                        DeviceUtils.openFile(file);
                        file.deleteOnExit();
                    }
                }));
            }
            // The popup opens 10 pixels right of and below the component's origin.
            popup.showAt(component, 10, 10);
        }
    }

    /**
     * Escapes the five characters that are significant in HTML text and attributes. Null gives an
     * empty string. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
