package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.core.CashBoxOperations;
import com.taltetec.G4100.core.FixedPointMath;
import com.taltetec.G4100.core.access.DatabaseSession;
import com.taltetec.G4100.core.cache.ValueCache;
import com.taltetec.G4100.core.compile.FormulaBuilder;
import com.taltetec.G4100.core.text.Messages;
import com.taltetec.G4100.core.traceability.PaymentAllocator;
import com.taltetec.G4100.model.datetime.BooleanValue;
import com.taltetec.G4100.model.datetime.CalendarDate;
import com.taltetec.G4100.model.datetime.CurrencyValue;
import com.taltetec.G4100.model.datetime.DecimalValue;
import com.taltetec.G4100.model.datetime.IntValue;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.NumericValue;
import com.taltetec.G4100.model.datetime.ReferenceValue;
import com.taltetec.G4100.model.datetime.TextValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.model.field.ListField;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.filter.FilterList;
import com.taltetec.G4100.model.query.FilterNode;
import com.taltetec.G4100.model.tables.AlbaranView;
import com.taltetec.G4100.model.tables.ArticleClassificationTable;
import com.taltetec.G4100.model.tables.Articles;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.BudgetDocument;
import com.taltetec.G4100.model.tables.CollectionsList;
import com.taltetec.G4100.model.tables.ContractDocument;
import com.taltetec.G4100.model.tables.DeliveryNoteClassificationsTable;
import com.taltetec.G4100.model.tables.DeliveryNoteLines;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.InvoiceListView;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.PaymentMethodTable;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.Rates;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.tables.Series;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SalesGroupingPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

public class DocumentGenerator {

    // Creates target documents from the given source documents, after letting the user choose
    // how they are grouped. Returns the keys of the created documents, or null when the options
    // dialog is cancelled.
    //
    // periodicCosts: when present, the creation date for each source document; documents are then
    // grouped by customer and date, and periods holds the months each one covers.
    //
    // preselectedLines: lines to preselect in the options dialog.
    //
    // extraDeliveryNotes: delivery notes whose lines are added to the group of their customer.
    //
    public static Vector generateDocuments(DocumentoComercial sourceDocument, Vector documentKeys,
            DocumentoComercial targetDocument, ProgressDialog progress, CalendarDate date, Vector periodicCosts,
            Vector periods, boolean groupByPeriod, Vector preselectedLines, Vector extraDeliveryNotes) {
        // documentKeys holds LongValue keys of sourceDocument. periodicCosts, when given, has one
        // CalendarDate per key in the same order. progress must not be null, because it is shown
        // once the options are accepted. Contracts pass no lines to the panel.
        Vector lines = new Vector<>();
        if (!(sourceDocument instanceof ContractDocument)) {
            Vector lineFilter = new Vector<>();
            lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(0)), documentKeys));
            lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(20)),
                    new BooleanValue(false)));
            lines = DatabaseSession.getInstance().selectRows(sourceDocument.lineas, lineFilter);
        }
        // This is non-null only when grouping by period. It holds 0, or the field 0 value when the
        // query returns exactly one row.
        LongValue nullClientSeriesTable = null;
        if (groupByPeriod) {
            nullClientSeriesTable = new LongValue(0L);
            Vector seriesFields = new Vector<>();
            seriesFields.add(new FilterCondition(sourceDocument.field(0)));
            Vector seriesFilter = new Vector<>();
            seriesFilter.add(new FilterNode(new FilterCondition(sourceDocument.idField()), documentKeys));
            Vector seriesRows = DatabaseSession.getInstance()
                    .query(sourceDocument, seriesFields, seriesFilter, 0, null, null, false);
            if (seriesRows.size() == 1) {
                nullClientSeriesTable = (LongValue) ((Vector) seriesRows.get(0)).get(0);
            }
        }
        SalesGroupingPanel gridPanel = new SalesGroupingPanel(sourceDocument instanceof OrderDocument,
                sourceDocument instanceof AlbaranView && !groupByPeriod, sourceDocument instanceof ContractDocument,
                sourceDocument.lineas, lines, groupByPeriod, nullClientSeriesTable);
        if (preselectedLines != null) {
            gridPanel.refresh(preselectedLines);
        }
        if (date == null) {
            gridPanel.dateField.setFieldValue(new CalendarDate(true));
        } else {
            gridPanel.dateField.setFieldValue(date);
        }
        // Any answer other than 0 means cancel, and the method then returns null.
        if (Dialogs.showConfirm(gridPanel, Messages.get("crearDocumentos")) == 0) {
            // item collects the keys of the created documents. It is also returned early when the
            // lot dialog is cancelled.
            Vector item = new Vector<>();
            progress.showDialog();
            // Contract lines are recalculated before they are read for grouping.
            if (sourceDocument instanceof ContractDocument) {
                for (LongValue key : (Vector<LongValue>) documentKeys) {
                    recalculateLine(sourceDocument, key);
                }
            }
            // One entry per document to create
            Vector groups = new Vector<>();
            Vector groups2 = new Vector<>();
            Vector baseForGroup = new Vector<>();
            Vector taxForGroup = new Vector<>();
            Vector otherForGroup = new Vector<>();
            // This stays null when no creation dates apply. It is set to periodicCosts in mode 0
            // and built per group when grouping by customer and date.
            Vector createDateForGroup = null;
            Vector correctionForGroup = new Vector<>();
            Vector markOnlyForGroup = new Vector<>();
            // Mode 0 makes one group per source document, in documentKeys order.
            if (gridPanel.groupingMode() == 0) {
                // For delivery notes the correction flag comes from field 68. A document with no
                // matching row gets false, so correctionForGroup stays as long as groups.
                if (sourceDocument instanceof AlbaranView) {
                    Vector fields = new Vector<>();
                    fields.add(new FilterCondition(sourceDocument.idField()));
                    fields.add(new FilterCondition(sourceDocument.field(68)));
                    Vector filter = new Vector<>();
                    filter.add(new FilterNode(new FilterCondition(sourceDocument.idField()), documentKeys));
                    Vector rows = DatabaseSession.getInstance().selectJoined((Section) sourceDocument, fields, filter);
                    for (LongValue key : (Vector<LongValue>) documentKeys) {
                        groups.add(new Vector());
                        ((Vector) groups.lastElement()).add(key);
                        baseForGroup.add(new Vector());
                        taxForGroup.add(new Vector());
                        otherForGroup.add(new Vector());
                        for (Vector row : (Vector<Vector>) rows) {
                            if (((Value) row.firstElement()).equals(key)) {
                                correctionForGroup.add((Boolean) ((Value) row.elementAt(1)).getValue());
                                break;
                            }
                        }
                        if (correctionForGroup.size() < groups.size()) {
                            correctionForGroup.add(Boolean.valueOf(false));
                        }
                        markOnlyForGroup.add(Boolean.valueOf(false));
                    }
                    createDateForGroup = periodicCosts;
                } else {
                    for (LongValue key : (Vector<LongValue>) documentKeys) {
                        groups.add(new Vector());
                        ((Vector) groups.lastElement()).add(key);
                        baseForGroup.add(new Vector());
                        taxForGroup.add(new Vector());
                        otherForGroup.add(new Vector());
                        correctionForGroup.add(Boolean.valueOf(false));
                        markOnlyForGroup.add(Boolean.valueOf(false));
                    }
                    createDateForGroup = periodicCosts;
                }
            } else {
                // Row layout: 0 the document key, 1 field 3, then field 46 in mode 3 or field 66
                // for delivery notes in mode 2, then fields 68 and 21 for delivery notes. For
                // example, delivery notes in mode 2 give [key, field 3, field 66, field 68, field
                // 21], while other documents in mode 2 give only [key, field 3]. The branches
                // below read by position and use row.size() where the layout varies.
                Vector fields = new Vector<>();
                fields.add(new FilterCondition(sourceDocument.idField()));
                fields.add(new FilterCondition(sourceDocument.field(3)));
                if (gridPanel.groupingMode() == 3) {
                    fields.add(new FilterCondition(sourceDocument.field(46)));
                }
                if (sourceDocument instanceof AlbaranView && gridPanel.groupingMode() == 2) {
                    fields.add(new FilterCondition(sourceDocument.field(66)));
                }
                if (sourceDocument instanceof AlbaranView) {
                    fields.add(new FilterCondition(sourceDocument.field(68)));
                    fields.add(new FilterCondition(sourceDocument.field(21)));
                }
                Vector filter = new Vector<>();
                filter.add(new FilterNode(new FilterCondition(sourceDocument.idField()), documentKeys));
                Vector rows = DatabaseSession.getInstance().selectJoined((Section) sourceDocument, fields, filter);
                if (periodicCosts == null) {
                    Vector amountForGroup = null;
                    Vector groupTitles = new Vector<>();
                    // Group totals of field 21 are kept only for delivery notes, and they drive
                    // the zero-total question below.
                    if (sourceDocument instanceof AlbaranView) {
                        amountForGroup = new Vector<>();
                    }
                    if (gridPanel.groupingMode() == 1) {
                        Vector groupKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) rows) {
                            // Group key example: customer 12 gives "12". For delivery notes the
                            // correction flag text is appended, giving "12true" or "12false", so
                            // corrections and ordinary notes of one customer never share a
                            // document.
                            String groupKey = ((ReferenceValue) row.elementAt(1)).getKey().asText();
                            boolean correction = false;
                            DecimalValue amount = null;
                            if (sourceDocument instanceof AlbaranView) {
                                groupKey = groupKey + ((Value) row.elementAt(2)).asText();
                                correction = (Boolean) ((Value) row.elementAt(2)).getValue();
                                amount = (DecimalValue) row.get(3);
                            }
                            int position = groupKeys.indexOf(groupKey);
                            if (position == -1) {
                                groupKeys.add(groupKey);
                                groupTitles.add(((Value) row.get(1)).asText());
                                groups.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(correction));
                                markOnlyForGroup.add(Boolean.valueOf(false));
                                if (amountForGroup != null) {
                                    // The total starts at zero with the scale of the first amount.
                                    // Every amount of the group, the first one included, is then
                                    // added into it.
                                    amountForGroup.add(new DecimalValue(0L, amount.getDecimals()));
                                }
                                position = groupKeys.size() - 1;
                            }
                            ((Vector) groups.elementAt(position)).add((LongValue) row.elementAt(0));
                            if (amountForGroup != null) {
                                ((DecimalValue) amountForGroup.get(position)).add(amount);
                            }
                        }
                    } else if (gridPanel.groupingMode() == 2) {
                        Vector groupKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) rows) {
                            ReferenceValue billTo = null;
                            // Only delivery notes have field 66 at position 2. A positive value
                            // there is used as the bill-to customer. Otherwise field 32 of the
                            // customer is used when its getValue6() is positive, and the customer
                            // itself when it is not.
                            if (row.size() > 2 && (Long) ((Value) row.elementAt(2)).getValue() > 0L) {
                                billTo = (ReferenceValue) row.elementAt(2);
                            }
                            if (billTo == null) {
                                billTo = (ReferenceValue) row.elementAt(1);
                                Vector billingFields = new Vector<>();
                                billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                                Vector billingRecord = DatabaseSession.getInstance()
                                        .readRecord(PersonaTable.getPersonaTable(), billingFields, billTo.getKey());
                                if (billingRecord != null && billingRecord.size() > 0 && billingRecord.elementAt(0) != null
                                        && ((ReferenceValue) billingRecord.elementAt(0)).getValue6() > 0L) {
                                    billTo = (ReferenceValue) billingRecord.elementAt(0);
                                }
                            }
                            String groupKey = billTo.getKey().asText();
                            boolean correction = false;
                            DecimalValue amount = null;
                            // Rows have more than three elements only for delivery notes;
                            // positions 3 and 4 then hold fields 68 and 21.
                            if (row.size() > 3) {
                                groupKey = groupKey + ((Value) row.elementAt(3)).asText();
                                correction = (Boolean) ((Value) row.elementAt(3)).getValue();
                                amount = (DecimalValue) row.get(4);
                            }
                            int position = groupKeys.indexOf(groupKey);
                            if (position == -1) {
                                groupKeys.add(groupKey);
                                groupTitles.add(billTo.asText());
                                groups.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(correction));
                                markOnlyForGroup.add(Boolean.valueOf(false));
                                if (amountForGroup != null) {
                                    amountForGroup.add(new DecimalValue(0L, amount.getDecimals()));
                                }
                                position = groupKeys.size() - 1;
                            }
                            ((Vector) groups.elementAt(position)).add((LongValue) row.elementAt(0));
                            if (amountForGroup != null) {
                                ((DecimalValue) amountForGroup.get(position)).add(amount);
                            }
                        }
                    } else if (gridPanel.groupingMode() == 3) {
                        Vector groupKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) rows) {
                            // The mode 3 key joins the customer and field 46 with a dash, for
                            // example "12-7". For delivery notes the correction flag is appended
                            // as in mode 1.
                            String groupKey = ((ReferenceValue) row.elementAt(1)).getKey().asText() + "-"
                                    + ((ReferenceValue) row.elementAt(2)).getKey().asText();
                            boolean correction = false;
                            DecimalValue amount = null;
                            if (sourceDocument instanceof AlbaranView) {
                                groupKey = groupKey + ((Value) row.elementAt(3)).asText();
                                correction = (Boolean) ((Value) row.elementAt(3)).getValue();
                                amount = (DecimalValue) row.get(4);
                            }
                            int position = groupKeys.indexOf(groupKey);
                            if (position == -1) {
                                groupKeys.add(groupKey);
                                groupTitles.add(((Value) row.get(1)).asText());
                                groups.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(correction));
                                markOnlyForGroup.add(Boolean.valueOf(false));
                                if (amountForGroup != null) {
                                    amountForGroup.add(new DecimalValue(0L, amount.getDecimals()));
                                }
                                position = groupKeys.size() - 1;
                            }
                            ((Vector) groups.elementAt(position)).add((LongValue) row.elementAt(0));
                            if (amountForGroup != null) {
                                ((DecimalValue) amountForGroup.get(position)).add(amount);
                            }
                        }
                    }
                    // Groups with a total of zero: ask whether to skip them, only mark them or invoice them
                    if (amountForGroup != null) {
                        // The loop walks backwards so that removing group k leaves the indexes
                        // still to be visited unchanged. groupTitles is never trimmed, which is
                        // fine because only lower indexes are read after a removal.
                        for (int k = groups.size() - 1; k >= 0; k--) {
                            // The test is an exact zero of the unscaled value. Any non-zero total,
                            // a negative one included, is invoiced without asking.
                            if (((DecimalValue) amountForGroup.get(k)).getUnscaled().longValue() == 0L) {
                                RadioButtonField doNothing = new RadioButtonField(Messages.get("noHacerNada"));
                                RadioButtonField markOnly = new RadioButtonField(Messages.format("marcar1",
                                        new String[]{Messages.get("albaranes")}) + " "
                                        + Messages.format("noCrear1", new String[]{Messages.get("factura")}));
                                RadioButtonField invoice = new RadioButtonField(Messages.get("facturar"));
                                ButtonGroup group = new ButtonGroup();
                                group.add(doNothing.getRadioButton());
                                group.add(markOnly.getRadioButton());
                                group.add(invoice.getRadioButton());
                                doNothing.setSelected2(true);
                                WatermarkedPanel panel = new WatermarkedPanel();
                                panel.setLayout2(new GridBagLayout());
                                panel.addChild(new HelpLabel(Messages.get("facturaConImporte0")),
                                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(new HelpLabel((String) groupTitles.get(k)),
                                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(doNothing,
                                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(markOnly,
                                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(invoice,
                                        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                // Cancelling at any group returns null, and no document has been
                                // created at this point.
                                if (Dialogs.showConfirm(panel, Messages.get("facturar")) != 0) {
                                    return null;
                                }
                                // doNothing drops the group from every parallel vector. markOnly
                                // keeps the group so its lines are marked without a document, and
                                // invoice leaves it unchanged.
                                if (doNothing.isSelected2()) {
                                    groups.removeElementAt(k);
                                    baseForGroup.removeElementAt(k);
                                    taxForGroup.removeElementAt(k);
                                    otherForGroup.removeElementAt(k);
                                    correctionForGroup.removeElementAt(k);
                                    markOnlyForGroup.removeElementAt(k);
                                    amountForGroup.removeElementAt(k);
                                } else if (markOnly.isSelected2()) {
                                    markOnlyForGroup.setElementAt(true, k);
                                }
                            }
                        }
                    }
                } else {
                    // When grouping by creation date there is one group per customer and date.
                    // groups2 gets an entry for every new group, so it stays parallel to groups.
                    createDateForGroup = new Vector<>();
                    // In mode 2 the customer at position 1 is replaced by its billing customer
                    // from field 32, when getValue6() is positive, before the groups are formed.
                    if (gridPanel.groupingMode() == 2) {
                        for (Vector row : (Vector<Vector>) rows) {
                            LongValue customerKey = ((ReferenceValue) row.elementAt(1)).getKey();
                            Vector billingFields = new Vector<>();
                            billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                            Vector billingRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), billingFields, customerKey);
                            if (billingRecord != null && billingRecord.size() > 0 && billingRecord.elementAt(0) != null
                                    && ((ReferenceValue) billingRecord.elementAt(0)).getValue6() > 0L) {
                                row.setElementAt((Value) billingRecord.elementAt(0), 1);
                            }
                        }
                    }
                    // One group per customer and creation date
                    Vector groupCustomers = new Vector<>();
                    Vector groupDates = new Vector<>();
                    // periodicCosts must be parallel to documentKeys. A document with no row in
                    // rows is left out of every group.
                    for (int i = 0; i < documentKeys.size(); i++) {
                        CalendarDate createDate = (CalendarDate) periodicCosts.elementAt(i);
                        LongValue customerKey = null;
                        for (Vector row : (Vector<Vector>) rows) {
                            if (((Value) row.elementAt(0)).equals(documentKeys.elementAt(i))) {
                                customerKey = ((ReferenceValue) row.elementAt(1)).getKey();
                                break;
                            }
                        }
                        if (customerKey != null) {
                            int position = -1;
                            // This is a linear search on the pair of customer and date. The same
                            // customer on another date opens a new group.
                            for (int k = 0; k < groupCustomers.size(); k++) {
                                if (((LongValue) groupCustomers.elementAt(k)).equals(customerKey)
                                        && ((CalendarDate) groupDates.elementAt(k)).equals(createDate)) {
                                    position = k;
                                    break;
                                }
                            }
                            if (position > -1) {
                                ((Vector) groups.elementAt(position)).add((LongValue) documentKeys.elementAt(i));
                            } else {
                                groups.add(new Vector());
                                groups2.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(false));
                                markOnlyForGroup.add(Boolean.valueOf(false));
                                ((Vector) groups.lastElement()).add((LongValue) documentKeys.elementAt(i));
                                createDateForGroup.add(createDate);
                                groupCustomers.add(customerKey);
                                groupDates.add(createDate);
                            }
                        }
                    }
                    // Extra delivery notes join the first group of their customer, whatever its
                    // date, and notes of customers with no group are ignored. Only their keys go
                    // to groups2, so the group's own documents are unchanged.
                    if (extraDeliveryNotes != null && !extraDeliveryNotes.isEmpty()) {
                        Vector extraFields = new Vector<>();
                        extraFields.add(new FilterCondition(AlbaranView.getInstance().idField()));
                        extraFields.add(new FilterCondition(AlbaranView.getInstance().field(3)));
                        if (gridPanel.groupingMode() == 2) {
                            // In mode 2 a third column reads field 32 of the customer through
                            // field 3.
                            extraFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32),
                                    new FilterList((ListField) AlbaranView.getInstance().field(3), Boolean.valueOf(true))));
                        }
                        Vector extraFilter = new Vector<>();
                        extraFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance().idField()),
                                extraDeliveryNotes));
                        Vector extraRows = DatabaseSession.getInstance()
                                .queryJoined(AlbaranView.getInstance(), extraFields, extraFilter, 0, null, null, false);
                        if (gridPanel.groupingMode() == 2) {
                            // Keep the billing customer when there is one, the customer otherwise
                            for (Vector row : (Vector<Vector>) extraRows) {
                                // After this each row holds only the key and one customer: the
                                // billing customer when it is set, the customer otherwise.
                                if (((Value) row.get(2)).isEmpty2()) {
                                    row.removeElementAt(2);
                                } else {
                                    row.removeElementAt(1);
                                }
                            }
                        }
                        for (Vector row : (Vector<Vector>) extraRows) {
                            int position = -1;
                            for (int k = 0; k < groupCustomers.size(); k++) {
                                if (((LongValue) groupCustomers.elementAt(k)).equals(row.get(1))) {
                                    position = k;
                                    break;
                                }
                            }
                            if (position > -1) {
                                ((Vector) groups2.get(position)).add((LongValue) row.get(0));
                            }
                        }
                    }
                }
            }
            progress.reset();
            progress.advance(groups.size());
            Vector changedItems = new Vector<>();
            for (int m = 0; m < groups.size(); m++) {
                // Row layout of g, which the rest of this loop reads by position: 0 the line key,
                // 1 the source document key (line field 0), 2 and 3 the article's fields 46 and
                // 55, 4 to 15 the line fields 1, 2, 3, 4, 5, 6, 8, 9, 11, 10, 13 and 14, and 16
                // line field 21, present only in correction groups. Adding, removing or reordering
                // a field here shifts every index used below: in the lot and serial checks, the
                // discount step, the merge key and the correction step.
                Vector lineFields = new Vector<>();
                lineFields.add(new FilterCondition(sourceDocument.lineas.idField()));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(0)));
                FilterList articleJoin = new FilterList();
                articleJoin.addJoin((ListField) sourceDocument.lineas.field(1), Boolean.valueOf(true));
                lineFields.add(new FilterCondition(Articles.getInstance().field(46), articleJoin));
                lineFields.add(new FilterCondition(Articles.getInstance().field(55), articleJoin));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(1)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(2)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(3)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(4)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(5)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(6)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(8)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(9)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(11)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(10)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(13)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(14)));
                if ((Boolean) correctionForGroup.elementAt(m)) {
                    lineFields.add(new FilterCondition(sourceDocument.lineas.field(21)));
                }
                Vector lineFilter = new Vector<>();
                // Non-contract sources take only lines with field 20 false that belong to the
                // group's documents and are also selected in the panel table.
                if (!(sourceDocument instanceof ContractDocument)) {
                    lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(0)),
                            (Vector) groups.elementAt(m)));
                    lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(20)),
                            new BooleanValue(false)));
                    lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.idField()),
                            gridPanel.documentTable.getSelectedKeys()));
                } else {
                    // For contracts the outer node gets one child node per contract key. For
                    // contracts with regularization lines, lines with field 21 true are left out.
                    // Contract lines are filtered neither by field 20 nor by the panel selection.
                    lineFilter.add(new FilterNode(6));
                    for (LongValue lineKey : (Vector<LongValue>) groups.elementAt(m)) {
                        ((FilterNode) lineFilter.lastElement()).children.add(new FilterNode(7));
                        ((FilterNode) ((FilterNode) lineFilter.lastElement()).children.lastElement()).children
                                .add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(0)), lineKey));
                        Vector singleLine = new Vector<>();
                        singleLine.add(lineKey);
                        if (PaymentAllocator.regularizationLines(singleLine).size() > 0) {
                            ((FilterNode) ((FilterNode) lineFilter.lastElement()).children.lastElement()).children
                                    .add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(21)),
                                    new BooleanValue(false)));
                        }
                    }
                }
                // A formula chosen in the panel restricts the lines further.
                if (!gridPanel.lineCombo.getSelected().isEmpty2()) {
                    lineFilter.addAll(FormulaBuilder.buildFilter(sourceDocument.lineas,
                            gridPanel.lineCombo.getSelected().getKey(), Aplicacion.connectionState.getOwnerKey()));
                }
                // The lines are ordered by their order field, and this order is kept in the
                // created document except where the document-ordered mode re-sorts them.
                Vector g = DatabaseSession.getInstance()
                        .select(sourceDocument.lineas, lineFields, lineFilter, 0,
                        new FilterCondition(sourceDocument.lineas.orderField()), SortOrder.ASCENDING);
                Vector g2 = null;
                // groups2 is non-empty only in the create-date branch, where it is parallel to
                // groups.
                if (!groups2.isEmpty() && !((Vector) groups2.get(m)).isEmpty()) {
                    AlbaranView rel = AlbaranView.getInstance();
                    // This has the same layout as g without field 21, so the same positions apply
                    // to the extra lines.
                    Vector extraLineFields = new Vector<>();
                    extraLineFields.add(new FilterCondition(rel.lineas.idField()));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(0)));
                    FilterList extraArticleJoin = new FilterList();
                    extraArticleJoin.addJoin((ListField) rel.lineas.field(1), Boolean.valueOf(true));
                    extraLineFields.add(new FilterCondition(Articles.getInstance().field(46), extraArticleJoin));
                    extraLineFields.add(new FilterCondition(Articles.getInstance().field(55), extraArticleJoin));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(1)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(2)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(3)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(4)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(5)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(6)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(8)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(9)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(11)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(10)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(13)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(14)));
                    Vector extraLineFilter = new Vector<>();
                    extraLineFilter.add(new FilterNode(new FilterCondition(rel.lineas.field(0)),
                            (Vector) groups2.get(m)));
                    extraLineFilter.add(new FilterNode(new FilterCondition(rel.lineas.field(20)),
                            new BooleanValue(false)));
                    g2 = DatabaseSession.getInstance()
                            .select(rel.lineas, extraLineFields, extraLineFilter, 0,
                            new FilterCondition(rel.lineas.orderField()), SortOrder.ASCENDING);
                }
                // A group with no lines left creates no document and marks nothing.
                if (!g.isEmpty()) {
                    // Only mark the source lines, without creating a document
                    if ((Boolean) markOnlyForGroup.get(m)) {
                        // Mark-only groups set field 20 on all their lines in one update and then
                        // skip to the next group. They add nothing to the returned keys.
                        Vector updateFields = new Vector<>();
                        updateFields.add(sourceDocument.lineas.field(20));
                        Vector updateValues = new Vector<>();
                        updateValues.add(new BooleanValue(true));
                        Vector lineKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) g) {
                            lineKeys.add((LongValue) row.get(0));
                        }
                        DatabaseSession.getInstance().updateRows(sourceDocument.lineas, lineKeys, updateFields, updateValues);
                        continue;
                    }
                    // Ask for missing lots and serial numbers
                    if (targetDocument instanceof AlbaranView && !groupByPeriod) {
                        Vector lotRows = new Vector<>();
                        if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
                                && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()) {
                            for (int k = 0; k < g.size(); k++) {
                                if ((Boolean) ((Value) ((Vector) g.elementAt(k)).elementAt(2)).getValue()
                                        && ((Long) ((Value) ((Vector) g.elementAt(k)).elementAt(11)).getValue())
                                        .longValue() == 0L) {
                                    lotRows.add(Integer.valueOf(k));
                                }
                            }
                        }
                        Vector serialRows = new Vector<>();
                        if ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()) {
                            for (int k = 0; k < g.size(); k++) {
                                if ((Boolean) ((Value) ((Vector) g.elementAt(k)).elementAt(3)).getValue()
                                        && ((String) ((Value) ((Vector) g.elementAt(k)).elementAt(12)).getValue())
                                        .trim().length() == 0) {
                                    serialRows.add(Integer.valueOf(k));
                                }
                            }
                        }
                        if (lotRows.size() + serialRows.size() > 0) {
                            Vector lotFields = new Vector<>();
                            Vector serialFields = new Vector<>();
                            WatermarkedPanel panel = new WatermarkedPanel();
                            panel.setLayout2(new GridBagLayout());
                            panel.addChild(new HelpLabel(Messages.get("articulo")),
                                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            if (lotRows.size() > 0) {
                                panel.addChild(new HelpLabel(Messages.get("lote")),
                                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            }
                            if (serialRows.size() > 0) {
                                panel.addChild(new HelpLabel(Messages.get("serial")),
                                        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            }
                            for (int k = 0; k < g.size(); k++) {
                                if (lotRows.contains(k) || serialRows.contains(k)) {
                                    panel.addChild(new HelpLabel(((Value) ((Vector) g.elementAt(k)).elementAt(4)).asText()),
                                            new GridBagConstraints(0, k + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                }
                                // lotRows is ascending and lotFields grows in the same order, so
                                // lotIndex always points at the field just added; serialIndex
                                // works the same way. Grid row k + 1 keeps each input on the row
                                // of its line, and row 0 holds the titles.
                                int row = k;
                                int lotIndex = lotRows.indexOf(Integer.valueOf(k));
                                if (lotIndex > -1) {
                                    lotFields.add(new TextFieldPanel(20));
                                    ((TextFieldPanel) lotFields.lastElement())
                                            .addListener(new LotFieldListener(g, row, lotFields, lotIndex));
                                    ((TextFieldPanel) lotFields.lastElement())
                                            .setCompletions(ArticleLookup.lotCompletions(((ReferenceValue) ((Vector) g.elementAt(row))
                                            .elementAt(4)).getKey()));
                                    panel.addChild((ComponentPanel) lotFields.elementAt(lotIndex),
                                            new GridBagConstraints(1, k + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                }
                                int serialIndex = serialRows.indexOf(Integer.valueOf(k));
                                if (serialIndex > -1) {
                                    serialFields.add(new TextFieldPanel(20));
                                    panel.addChild((ComponentPanel) serialFields.elementAt(serialIndex),
                                            new GridBagConstraints(2, k + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                }
                            }
                            boolean valid;
                            // The dialog repeats until every lot text resolves to a lot whose
                            // getValue5() is above zero and every serial is non-blank. No message
                            // says which entry failed.
                            do {
                                // Cancelling returns the keys created for earlier groups. This
                                // group's lines stay unmarked and no document is created for it.
                                if (Dialogs.confirmPanelIn(progress, panel, Messages.get("datos")) != 0) {
                                    return item;
                                }
                                valid = true;
                                for (int k = 0; k < lotRows.size(); k++) {
                                    LongValue lot = ArticleLookup.findLot(((ReferenceValue) ((Vector) g.elementAt(((Integer) lotRows.elementAt(k))
                                            .intValue())).elementAt(4)).getKey(), ((TextFieldPanel) lotFields.elementAt(k)).getText(), false);
                                    if (lot == null || lot.getValue5() <= 0L) {
                                        valid = false;
                                        break;
                                    }
                                }
                                if (valid) {
                                    for (int k = 0; k < serialRows.size(); k++) {
                                        if (((TextFieldPanel) serialFields.elementAt(k)).getText().trim().length() == 0) {
                                            valid = false;
                                            break;
                                        }
                                    }
                                }
                                // findLot is called again to store the lot, and the typed serial
                                // is stored trimmed.
                                if (valid) {
                                    for (int k = 0; k < lotRows.size(); k++) {
                                        LongValue lot = ArticleLookup.findLot(((ReferenceValue) ((Vector) g.elementAt(((Integer) lotRows.elementAt(k))
                                                .intValue())).elementAt(4)).getKey(), ((TextFieldPanel) lotFields.elementAt(k)).getText(),
                                                false);
                                        ((Vector) g.elementAt((Integer) lotRows.elementAt(k))).setElementAt(lot, 11);
                                    }
                                    for (int k = 0; k < serialRows.size(); k++) {
                                        ((Vector) g.elementAt((Integer) serialRows.elementAt(k)))
                                                .setElementAt(new TextValue(((TextFieldPanel) serialFields.elementAt(k))
                                                .getText().trim()), 12);
                                    }
                                }
                            } while (!valid);
                        }
                    }
                    LongValue secondDocument = null;
                    boolean registerCash = false;
                    boolean assignDeliveriesAutomatically = false;
                    boolean markSourceLines = true;
                    // Verbose output is off while the document and its lines are written and is
                    // turned back on before the recalculations. The updates on extra delivery note
                    // lines switch it on only around their own update.
                    DatabaseSession.getInstance().setVerbose(false);
                    ReferenceValue paymentMethod;
                    LongValue newDocument;
                    if (gridPanel.headerMode() == 0) {
                        // Header copied from the last source document of the group
                        Vector headerFields = new Vector<>();
                        headerFields.add(new FilterCondition(sourceDocument.field(0)));
                        headerFields.add(new FilterCondition(sourceDocument.field(2)));
                        headerFields.add(new FilterCondition(sourceDocument.field(3)));
                        headerFields.add(new FilterCondition(sourceDocument.field(4)));
                        headerFields.add(new FilterCondition(sourceDocument.field(5)));
                        headerFields.add(new FilterCondition(sourceDocument.field(6)));
                        headerFields.add(new FilterCondition(sourceDocument.field(7)));
                        headerFields.add(new FilterCondition(sourceDocument.field(8)));
                        headerFields.add(new FilterCondition(sourceDocument.field(9)));
                        headerFields.add(new FilterCondition(sourceDocument.field(11)));
                        headerFields.add(new FilterCondition(sourceDocument.field(10)));
                        headerFields.add(new FilterCondition(sourceDocument.field(12)));
                        headerFields.add(new FilterCondition(sourceDocument.field(13)));
                        headerFields.add(new FilterCondition(sourceDocument.field(14)));
                        headerFields.add(new FilterCondition(sourceDocument.field(15)));
                        headerFields.add(new FilterCondition(sourceDocument.field(17)));
                        headerFields.add(new FilterCondition(sourceDocument.field(18)));
                        headerFields.add(new FilterCondition(sourceDocument.field(22)));
                        headerFields.add(new FilterCondition(sourceDocument.field(23)));
                        headerFields.add(new FilterCondition(sourceDocument.field(24)));
                        headerFields.add(new FilterCondition(sourceDocument.field(25)));
                        headerFields.add(new FilterCondition(sourceDocument.field(27)));
                        headerFields.add(new FilterCondition(sourceDocument.field(28)));
                        headerFields.add(new FilterCondition(sourceDocument.field(31)));
                        headerFields.add(new FilterCondition(sourceDocument.field(36)));
                        headerFields.add(new FilterCondition(sourceDocument.field(37)));
                        headerFields.add(new FilterCondition(sourceDocument.field(38)));
                        headerFields.add(new FilterCondition(sourceDocument.field(39)));
                        headerFields.add(new FilterCondition(sourceDocument.field(40)));
                        headerFields.add(new FilterCondition(sourceDocument.field(41)));
                        headerFields.add(new FilterCondition(sourceDocument.field(42)));
                        headerFields.add(new FilterCondition(sourceDocument.field(43)));
                        headerFields.add(new FilterCondition(sourceDocument.field(44)));
                        headerFields.add(new FilterCondition(sourceDocument.field(45)));
                        headerFields.add(new FilterCondition(sourceDocument.field(46)));
                        headerFields.add(new FilterCondition(sourceDocument.field(47)));
                        headerFields.add(new FilterCondition(sourceDocument.field(48)));
                        headerFields.add(new FilterCondition(sourceDocument.field(49)));
                        headerFields.add(new FilterCondition(sourceDocument.field(50)));
                        headerFields.add(new FilterCondition(sourceDocument.field(51)));
                        headerFields.add(new FilterCondition(sourceDocument.field(52)));
                        headerFields.add(new FilterCondition(sourceDocument.field(53)));
                        headerFields.add(new FilterCondition(sourceDocument.field(55)));
                        headerFields.add(new FilterCondition(sourceDocument.field(56)));
                        headerFields.add(new FilterCondition(sourceDocument.field(57)));
                        headerFields.add(new FilterCondition(sourceDocument.field(58)));
                        headerFields.add(new FilterCondition(sourceDocument.field(59)));
                        headerFields.add(new FilterCondition(sourceDocument.field(19)));
                        headerFields.add(new FilterCondition(sourceDocument.idField()));
                        Vector headerFilter = new Vector<>();
                        headerFilter.add(new FilterNode(new FilterCondition(sourceDocument.idField()),
                                (Vector) groups.elementAt(m)));
                        Vector headerRows = DatabaseSession.getInstance()
                                .select(sourceDocument, headerFields, headerFilter, 0,
                                new FilterCondition(sourceDocument.codeField()), SortOrder.ASCENDING);
                        // header is the same Vector as the last row of headerRows, not a copy, so
                        // every setElementAt and removeElementAt below also changes that row. The
                        // rows are sorted ascending by codeField, so this is the source document
                        // of the group with the highest code.
                        Vector header = (Vector) headerRows.lastElement();
                        // An order in the serie_pedidos_habituales series becomes a delivery note
                        // in serie_de_cv_por_defecto, and its source lines are then left unmarked.
                        // A series chosen in the panel still overrides the series, but
                        // markSourceLines stays false.
                        if (targetDocument instanceof AlbaranView && sourceDocument instanceof OrderDocument
                                && ((Value) header.elementAt(0)).equals(ValueCache.getByName("serie_pedidos_habituales"))) {
                            header.setElementAt(DatabaseSession.getInstance()
                                    .reference(Series.getInstance(),
                                    (LongValue) ValueCache.getByName("serie_de_cv_por_defecto")), 0);
                            markSourceLines = false;
                        }
                        ReferenceValue series;
                        if (!gridPanel.seriesCombo.getSelected().isEmpty2()) {
                            series = gridPanel.seriesCombo.getSelected();
                            header.setElementAt(series, 0);
                        } else {
                            series = (ReferenceValue) header.get(0);
                        }
                        Vector seriesFields = new Vector<>();
                        seriesFields.add(new FilterCondition(Series.getInstance().field(3)));
                        Vector seriesRecord = DatabaseSession.getInstance()
                                .readRecord(Series.getInstance(), seriesFields, series.getKey());
                        // When field 3 of the series is not empty it replaces position 6 (field
                        // 7).
                        if (seriesRecord != null && !((Value) seriesRecord.firstElement()).isEmpty2()) {
                            header.setElementAt((Value) seriesRecord.firstElement(), 6);
                        }
                        // Position 15 is field 17.
                        if (!gridPanel.referenceField.getSelected().isEmpty2()) {
                            header.setElementAt(gridPanel.referenceField.getSelected(), 15);
                        }
                        ReferenceValue customer = (ReferenceValue) header.elementAt(2);
                        ReferenceValue agent;
                        if (gridPanel.agentCombo.getSelected().isEmpty2()) {
                            agent = (ReferenceValue) header.elementAt(3);
                            // && binds tighter than ||. The header agent is therefore replaced
                            // when usar_agente_documento_anterior_cv is off, when the agent's
                            // getValue6() is 0, or when the target is an invoice and
                            // forzar_agente_cliente_facturas_ventas is on.
                            if (!(Boolean) ValueCache.getByName("usar_agente_documento_anterior_cv").getValue()
                                    || agent.getValue6().longValue() == 0L || targetDocument instanceof InvoiceListView
                                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                    .getValue()) {
                                boolean customerAgentFound = false;
                                if ((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()
                                        || targetDocument instanceof InvoiceListView
                                        && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                        .getValue()) {
                                    Vector agentFields = new Vector<>();
                                    agentFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(28)));
                                    Vector agentRecord = DatabaseSession.getInstance()
                                            .readRecord(PersonaTable.getPersonaTable(), agentFields, customer.getKey());
                                    // With the forcing flag on and an invoice target, the
                                    // customer's agent is taken even when its key is not positive.
                                    if (agentRecord != null
                                            && ((Long) ((Value) agentRecord.elementAt(0)).getValue() > 0L
                                            || targetDocument instanceof InvoiceListView
                                            && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                            .getValue())) {
                                        agent = (ReferenceValue) agentRecord.elementAt(0);
                                        customerAgentFound = true;
                                    }
                                }
                                // The fallback order is the customer's agent, then
                                // Aplicacion.connectionState when usar_agente_activo_cv is on, and
                                // otherwise an empty reference with key 0.
                                if (!customerAgentFound) {
                                    if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
                                        agent = Aplicacion.connectionState;
                                    } else {
                                        agent = new ReferenceValue(new LongValue(0L), new NumericValue(0L),
                                                new TextValue(""));
                                    }
                                }
                            }
                        } else {
                            agent = gridPanel.agentCombo.getSelected();
                        }
                        header.setElementAt(agent, 3);
                        // This is read before the bill-to swap below, so the payment method is the
                        // source document's, not the billing customer's.
                        paymentMethod = (ReferenceValue) header.elementAt(5);
                        // From here on position 0 holds the series key rather than the reference.
                        // The agent and payment method have already been read from the header by
                        // this point.
                        header.setElementAt(((ReferenceValue) header.elementAt(0)).getKey(), 0);
                        // Document discounts are moved to the lines
                        if (gridPanel.moveDiscountsToLines()) {
                            for (int k = 0; k < ((Vector) groups.elementAt(m)).size(); k++) {
                                // Each group key is matched against the document key still held at
                                // the end of every header row, so this must run before that key is
                                // removed below. The discounts are stored in group order, which
                                // lines baseForGroup, taxForGroup and otherForGroup for group m up
                                // with groups[m] by index; the line step relies on that.
                                for (Vector row : (Vector<Vector>) headerRows) {
                                    if (((Value) row.lastElement()).equals(((Vector) groups.elementAt(m)).elementAt(k))) {
                                        ((Vector) baseForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(12));
                                        ((Vector) taxForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(13));
                                        ((Vector) otherForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(14));
                                        break;
                                    }
                                }
                            }
                            header.setElementAt(new CurrencyValue(0L, 2), 12);
                            header.setElementAt(new CurrencyValue(0L, 2), 13);
                            header.setElementAt(new CurrencyValue(0L, 2), 14);
                        }
                        // This drops the document key. The match on lastElement() above must run
                        // before this line.
                        header.removeElementAt(header.size() - 1);
                        // Several documents: discounts weighted by field 19
                        if (((Vector) groups.elementAt(m)).size() > 1) {
                            // Positions 12, 13 and 14 each become the sum of value times weight
                            // divided by the sum of the weights, using field 19 at position 47 as
                            // the weight. For example, 10.00 with weight 1 and 20.00 with weight 3
                            // give (10.00 + 60.00) / 4 = 17.50. When all weights are zero the
                            // three values are set to 0; the copied values are not kept.
                            long weighted1 = 0L;
                            long weighted2 = 0L;
                            long weighted3 = 0L;
                            long totalWeight = 0L;
                            for (Vector row : (Vector<Vector>) headerRows) {
                                weighted1 += FixedPointMath.multiply((Long) ((Value) row.elementAt(12)).getValue(),
                                        (Long) ((Value) row.get(47)).getValue());
                                weighted2 += FixedPointMath.multiply((Long) ((Value) row.elementAt(13)).getValue(),
                                        (Long) ((Value) row.get(47)).getValue());
                                weighted3 += FixedPointMath.multiply((Long) ((Value) row.elementAt(14)).getValue(),
                                        (Long) ((Value) row.get(47)).getValue());
                                totalWeight += (Long) ((Value) row.get(47)).getValue();
                            }
                            long average1 = 0L;
                            long average2 = 0L;
                            long average3 = 0L;
                            if (totalWeight != 0L) {
                                average1 = FixedPointMath.divide(Long.valueOf(weighted1), Long.valueOf(totalWeight));
                                average2 = FixedPointMath.divide(Long.valueOf(weighted2), Long.valueOf(totalWeight));
                                average3 = FixedPointMath.divide(Long.valueOf(weighted3), Long.valueOf(totalWeight));
                            }
                            header.setElementAt(new CurrencyValue(average1, 2), 12);
                            header.setElementAt(new CurrencyValue(average2, 2), 13);
                            header.setElementAt(new CurrencyValue(average3, 2), 14);
                        }
                        // This drops field 19. The value appended next takes its place and goes to
                        // field 16, the last entry of targetFields.
                        header.removeElementAt(header.size() - 1);
                        // Field 16 is 1 for budgets, 4 for orders and 5 for any other target. The
                        // customer-header branch sets the same values.
                        if (targetDocument.equals(BudgetDocument.getInstance())) {
                            header.add(new LongValue(1L));
                        } else if (targetDocument.equals(OrderDocument.getInstance())) {
                            header.add(new LongValue(4L));
                        } else {
                            header.add(new LongValue(5L));
                        }
                        // createDateForGroup is read by group index m. In mode 0 it is
                        // periodicCosts itself, which matches because each document is then its
                        // own group. The date goes to position 16 (field 18).
                        if (createDateForGroup != null) {
                            header.setElementAt((Value) createDateForGroup.elementAt(m), 16);
                            // periods is also read by group index m. For example, a create date
                            // with a period of 3 gives an end date three months later. Text
                            // already in field 10 is kept after a newline.
                            if (periods != null) {
                                CalendarDate endDate = ((CalendarDate) createDateForGroup.elementAt(m))
                                        .addMonths(((IntValue) periods.elementAt(m)).getNumber().intValue());
                                String text = Messages.get("desde") + " "
                                        + ((CalendarDate) createDateForGroup.elementAt(m)).asText() + " "
                                        + Messages.get("hasta").toLowerCase() + " " + endDate.asText();
                                if (((Value) header.elementAt(10)).asText().trim().length() > 0) {
                                    text = text + "\n" + ((Value) header.elementAt(10)).asText();
                                }
                                header.setElementAt(new TextValue(text), 10);
                            }
                        }
                        // The bill-to customer replaces the customer at position 2 before field 78
                        // is looked up, so field 78 comes from the final customer. For delivery
                        // notes not grouped by customer, field 66 of the first document of the
                        // group wins. Otherwise field 32 of the customer is used. Either applies
                        // only when positive and different from the current customer.
                        if (targetDocument instanceof InvoiceListView) {
                            boolean billToFound = false;
                            if (sourceDocument instanceof AlbaranView && gridPanel.groupingMode() != 1) {
                                Vector billToFields = new Vector<>();
                                billToFields.add(new FilterCondition(sourceDocument.field(66)));
                                Vector billToRecord = DatabaseSession.getInstance()
                                        .readRecord(sourceDocument, billToFields,
                                        (LongValue) ((Vector) groups.elementAt(m)).firstElement());
                                if ((Long) ((Value) billToRecord.firstElement()).getValue() > 0L
                                        && !((Value) billToRecord.firstElement()).equals(customer)) {
                                    customer = (ReferenceValue) billToRecord.elementAt(0);
                                    header.setElementAt(customer, 2);
                                    billToFound = true;
                                }
                            }
                            if (!billToFound) {
                                Vector billingFields = new Vector<>();
                                billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                                Vector billingRecord = DatabaseSession.getInstance()
                                        .readRecord(PersonaTable.getPersonaTable(), billingFields, customer.getKey());
                                if (billingRecord != null
                                        && (Long) ((Value) billingRecord.firstElement()).getValue() > 0L
                                        && !((Value) billingRecord.firstElement()).equals(customer)) {
                                    header.setElementAt((ReferenceValue) billingRecord.firstElement(), 2);
                                }
                            }
                        }
                        Vector targetFields = new Vector<>();
                        targetFields.add(targetDocument.field(0));
                        targetFields.add(targetDocument.field(2));
                        targetFields.add(targetDocument.field(3));
                        targetFields.add(targetDocument.field(4));
                        targetFields.add(targetDocument.field(5));
                        targetFields.add(targetDocument.field(6));
                        targetFields.add(targetDocument.field(7));
                        targetFields.add(targetDocument.field(8));
                        targetFields.add(targetDocument.field(9));
                        targetFields.add(targetDocument.field(11));
                        targetFields.add(targetDocument.field(10));
                        targetFields.add(targetDocument.field(12));
                        targetFields.add(targetDocument.field(13));
                        targetFields.add(targetDocument.field(14));
                        targetFields.add(targetDocument.field(15));
                        targetFields.add(targetDocument.field(17));
                        targetFields.add(targetDocument.field(18));
                        targetFields.add(targetDocument.field(22));
                        targetFields.add(targetDocument.field(23));
                        targetFields.add(targetDocument.field(24));
                        targetFields.add(targetDocument.field(25));
                        targetFields.add(targetDocument.field(27));
                        targetFields.add(targetDocument.field(28));
                        targetFields.add(targetDocument.field(31));
                        targetFields.add(targetDocument.field(36));
                        targetFields.add(targetDocument.field(37));
                        targetFields.add(targetDocument.field(38));
                        targetFields.add(targetDocument.field(39));
                        targetFields.add(targetDocument.field(40));
                        targetFields.add(targetDocument.field(41));
                        targetFields.add(targetDocument.field(42));
                        targetFields.add(targetDocument.field(43));
                        targetFields.add(targetDocument.field(44));
                        targetFields.add(targetDocument.field(45));
                        targetFields.add(targetDocument.field(46));
                        targetFields.add(targetDocument.field(47));
                        targetFields.add(targetDocument.field(48));
                        targetFields.add(targetDocument.field(49));
                        targetFields.add(targetDocument.field(50));
                        targetFields.add(targetDocument.field(51));
                        targetFields.add(targetDocument.field(52));
                        targetFields.add(targetDocument.field(53));
                        targetFields.add(targetDocument.field(55));
                        targetFields.add(targetDocument.field(56));
                        targetFields.add(targetDocument.field(57));
                        targetFields.add(targetDocument.field(58));
                        targetFields.add(targetDocument.field(59));
                        targetFields.add(targetDocument.field(16));
                        // Field 1 is sent only when the panel has a date; otherwise it is not part
                        // of the insert.
                        if (!gridPanel.dateField.getFieldValue().isEmpty2()) {
                            targetFields.add(targetDocument.field(1));
                            header.add(gridPanel.dateField.getFieldValue());
                        }
                        if ((Boolean) correctionForGroup.elementAt(m) && targetDocument instanceof InvoiceListView) {
                            targetFields.add(targetDocument.field(77));
                            header.add(new BooleanValue(((Boolean) correctionForGroup.elementAt(m)).booleanValue()));
                        }
                        // Field 9 is at position 8 of targetFields, and the panel's period value
                        // overwrites the copied one.
                        if (groupByPeriod && !gridPanel.periodField.isBlank()) {
                            int position = targetFields.indexOf(targetDocument.field(9));
                            header.setElementAt(gridPanel.periodField.getFieldValue(), position);
                        }
                        // Field 70 is set to 1 for delivery note targets in both header branches.
                        if (targetDocument instanceof AlbaranView) {
                            targetFields.add(targetDocument.field(70));
                            header.add(new LongValue(1L));
                        } else if (targetDocument instanceof InvoiceListView) {
                            Vector personFields = new Vector<>();
                            personFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(53)));
                            Vector personRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), personFields,
                                    ((ReferenceValue) header.get(2)).getKey());
                            if (personRecord != null) {
                                targetFields.add(targetDocument.field(78));
                                header.add(((ReferenceValue) personRecord.get(0)).getKey());
                            }
                        }
                        // When grouping by period, the second document is inserted first with the
                        // header as it stands. Position 1 (field 2) is then set to 1 for the main
                        // document, and both inserts share the same header Vector.
                        if (targetDocument instanceof AlbaranView && groupByPeriod) {
                            secondDocument = DatabaseSession.getInstance().insert(targetDocument, targetFields, header, true);
                            header.setElementAt(new LongValue(1L), 1);
                        }
                        newDocument = DatabaseSession.getInstance().insert(targetDocument, targetFields, header, true);
                        item.add(newDocument);
                    } else {
                        // Header built from the customer of the first source document
                        Vector sourceFields = new Vector<>();
                        sourceFields.add(new FilterCondition(sourceDocument.field(3)));
                        sourceFields.add(new FilterCondition(sourceDocument.field(0)));
                        // firstElement is the first key added to the group, not the one with the
                        // lowest code, unlike the copied-header branch.
                        Vector sourceRecord = DatabaseSession.getInstance()
                                .readRecord(sourceDocument, sourceFields,
                                (LongValue) ((Vector) groups.elementAt(m)).firstElement());
                        // Layout of customerRecord: 0 field 28, used as the agent; 1 field 44,
                        // written to field 22; 2 field 26, the payment method written to field 6;
                        // 3 field 25, the rate written to field 8.
                        Vector customerFields = new Vector<>();
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(28)));
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(44)));
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(26)));
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(25)));
                        Vector customerRecord = DatabaseSession.getInstance()
                                .readRecord(PersonaTable.getPersonaTable(), customerFields,
                                ((ReferenceValue) sourceRecord.firstElement()).getKey());
                        paymentMethod = (ReferenceValue) customerRecord.elementAt(2);
                        Vector fields = new Vector<>();
                        Vector values = new Vector<>();
                        ReferenceValue series = (ReferenceValue) sourceRecord.elementAt(1);
                        if (targetDocument instanceof AlbaranView && sourceDocument instanceof OrderDocument
                                && ((Value) sourceRecord.elementAt(1)).equals(ValueCache.getByName("serie_pedidos_habituales"))) {
                            series = DatabaseSession.getInstance()
                                    .reference(Series.getInstance(),
                                    (LongValue) ValueCache.getByName("serie_de_cv_por_defecto"));
                            markSourceLines = false;
                        }
                        if (!gridPanel.seriesCombo.getSelected().isEmpty2()) {
                            series = gridPanel.seriesCombo.getSelected();
                        }
                        fields.add(targetDocument.field(0));
                        values.add(series);
                        Vector seriesFields = new Vector<>();
                        seriesFields.add(new FilterCondition(Series.getInstance().field(3)));
                        Vector seriesRecord = DatabaseSession.getInstance()
                                .readRecord(Series.getInstance(), seriesFields, series.getKey());
                        if (seriesRecord != null && !((Value) seriesRecord.firstElement()).isEmpty2()) {
                            fields.add(targetDocument.field(7));
                            values.add((Value) seriesRecord.firstElement());
                        }
                        ReferenceValue customer = (ReferenceValue) sourceRecord.elementAt(0);
                        fields.add(targetDocument.field(3));
                        values.add(customer);
                        ReferenceValue agent;
                        if (gridPanel.agentCombo.getSelected().isEmpty2()) {
                            agent = (ReferenceValue) customerRecord.elementAt(0);
                            boolean customerAgentFound = false;
                            if (((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()
                                    || targetDocument instanceof InvoiceListView
                                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                    .getValue()) && (agent.getValue6() > 0L || targetDocument instanceof InvoiceListView
                                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                    .getValue())) {
                                customerAgentFound = true;
                            }
                            if (!customerAgentFound) {
                                if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
                                    agent = Aplicacion.connectionState;
                                } else {
                                    agent = new ReferenceValue(new LongValue(0L), new NumericValue(0L),
                                            new TextValue(""));
                                }
                            }
                        } else {
                            agent = gridPanel.agentCombo.getSelected();
                        }
                        if (!gridPanel.referenceField.getSelected().isEmpty2()) {
                            fields.add(targetDocument.field(17));
                            values.add(gridPanel.referenceField.getSelected());
                        }
                        fields.add(targetDocument.field(4));
                        values.add(agent);
                        fields.add(targetDocument.field(6));
                        values.add((Value) customerRecord.elementAt(2));
                        fields.add(targetDocument.field(8));
                        // The customer's rate is used only when its getValue6() is positive;
                        // otherwise the reference for tarifa_por_omision_en_ventas is used.
                        if (((ReferenceValue) customerRecord.elementAt(3)).getValue6() > 0L) {
                            values.add((Value) customerRecord.elementAt(3));
                        } else {
                            values.add(DatabaseSession.getInstance()
                                    .reference(Rates.getInstance(),
                                    (LongValue) ValueCache.getByName("tarifa_por_omision_en_ventas")));
                        }
                        // As in the copied-header branch, fields 13, 14 and 15 of each source
                        // document are collected in group order for the line step.
                        if (gridPanel.moveDiscountsToLines()) {
                            Vector discountFields = new Vector<>();
                            discountFields.add(new FilterCondition(sourceDocument.field(13)));
                            discountFields.add(new FilterCondition(sourceDocument.field(14)));
                            discountFields.add(new FilterCondition(sourceDocument.field(15)));
                            discountFields.add(new FilterCondition(sourceDocument.idField()));
                            Vector discountFilter = new Vector<>();
                            discountFilter.add(new FilterNode(new FilterCondition(sourceDocument.idField()),
                                    (Vector) groups.elementAt(m)));
                            Vector discountRows = DatabaseSession.getInstance()
                                    .select(sourceDocument, discountFields, discountFilter, 0,
                                    new FilterCondition(sourceDocument.codeField()), SortOrder.ASCENDING);
                            for (int k = 0; k < ((Vector) groups.elementAt(m)).size(); k++) {
                                for (Vector row : (Vector<Vector>) discountRows) {
                                    if (((Value) row.lastElement()).equals(((Vector) groups.elementAt(m)).elementAt(k))) {
                                        ((Vector) baseForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(0));
                                        ((Vector) taxForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(1));
                                        ((Vector) otherForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(2));
                                        break;
                                    }
                                }
                            }
                        } else {
                            fields.add(targetDocument.field(13));
                            // Both discounts use the customer's own rate key, even when field 8
                            // got the default rate above.
                            LongValue rate = ((ReferenceValue) customerRecord.elementAt(3)).getKey();
                            values.add(customerRateDiscount(DatabaseSession.getInstance(), rate,
                                    ((ReferenceValue) sourceRecord.firstElement()).getKey()));
                            fields.add(targetDocument.field(15));
                            LongValue payment = ((ReferenceValue) customerRecord.elementAt(2)).getKey();
                            values.add(ArticleLookup.paymentDiscount(DatabaseSession.getInstance(), rate, payment));
                        }
                        fields.add(targetDocument.field(22));
                        values.add((Value) customerRecord.elementAt(1));
                        fields.add(targetDocument.field(16));
                        if (targetDocument.equals(BudgetDocument.getInstance())) {
                            values.add(new LongValue(1L));
                        } else if (targetDocument.equals(OrderDocument.getInstance())) {
                            values.add(new LongValue(4L));
                        } else {
                            values.add(new LongValue(5L));
                        }
                        if (createDateForGroup != null) {
                            fields.add(targetDocument.field(18));
                            values.add((Value) createDateForGroup.elementAt(m));
                            if (periods != null) {
                                CalendarDate endDate = ((CalendarDate) createDateForGroup.elementAt(m))
                                        .addMonths(((IntValue) periods.elementAt(m)).getNumber().intValue());
                                String text = Messages.get("desde") + " "
                                        + ((CalendarDate) createDateForGroup.elementAt(m)).asText() + " "
                                        + Messages.get("hasta").toLowerCase() + " " + endDate.asText();
                                fields.add(targetDocument.field(10));
                                values.add(new TextValue(text));
                            }
                        }
                        if (!gridPanel.dateField.getFieldValue().isEmpty2()) {
                            fields.add(targetDocument.field(1));
                            values.add(gridPanel.dateField.getFieldValue());
                        }
                        if (groupByPeriod && !gridPanel.periodField.isBlank()) {
                            int position = fields.indexOf(targetDocument.field(9));
                            values.setElementAt(gridPanel.periodField.getFieldValue(), position);
                        }
                        if (targetDocument instanceof AlbaranView) {
                            fields.add(targetDocument.field(70));
                            values.add(new LongValue(1L));
                        } else if (targetDocument instanceof InvoiceListView) {
                            Vector billingFields = new Vector<>();
                            billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                            Vector billingRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), billingFields, customer.getKey());
                            if (billingRecord != null
                                    && (Long) ((Value) billingRecord.firstElement()).getValue() > 0L) {
                                // When the billing customer is positive it replaces the customer
                                // in place, so the field 78 lookup below uses it. Unlike the
                                // copied-header branch, it is not compared with the customer
                                // first.
                                values.setElementAt((ReferenceValue) billingRecord.firstElement(),
                                        fields.indexOf(targetDocument.field(3)));
                            }
                        }
                        if ((Boolean) correctionForGroup.elementAt(m) && targetDocument instanceof InvoiceListView) {
                            fields.add(targetDocument.field(77));
                            values.add(new BooleanValue(((Boolean) correctionForGroup.elementAt(m)).booleanValue()));
                        }
                        if (targetDocument instanceof InvoiceListView) {
                            Vector personFields = new Vector<>();
                            personFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(53)));
                            Vector personRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), personFields,
                                    ((ReferenceValue) values.get(fields.indexOf(targetDocument.field(3)))).getKey());
                            if (personRecord != null) {
                                fields.add(targetDocument.field(78));
                                values.add(((ReferenceValue) personRecord.get(0)).getKey());
                            }
                        }
                        // Only the main document's key goes to item; the second document is only
                        // filled, linked and recalculated.
                        newDocument = DatabaseSession.getInstance().insert(targetDocument, fields, values, true);
                        // Here the order is the reverse of the copied-header branch. The main
                        // document is inserted first, then field 2 with value 2 is appended and
                        // the second document is inserted with otherwise the same values.
                        if (targetDocument instanceof AlbaranView && groupByPeriod) {
                            fields.add(targetDocument.field(2));
                            values.add(new LongValue(2L));
                            secondDocument = DatabaseSession.getInstance().insert(targetDocument, fields, values, true);
                        }
                        item.add(newDocument);
                    }
                    // Field 3 of the payment method decides registerCash, and field 18 decides
                    // whether deliveries on account are assigned without asking. Both stay false
                    // for other targets and when no record is found.
                    if (targetDocument instanceof InvoiceListView) {
                        Vector paymentFields = new Vector<>();
                        paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().field(3)));
                        paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().field(18)));
                        Vector paymentRecord = DatabaseSession.getInstance()
                                .readRecord(PaymentMethodTable.getInstance(), paymentFields, paymentMethod.getKey());
                        if (paymentRecord != null && paymentRecord.size() > 0) {
                            registerCash = (Boolean) ((Value) paymentRecord.elementAt(0)).getValue();
                            assignDeliveriesAutomatically = (Boolean) ((Value) paymentRecord.elementAt(1)).getValue();
                        }
                    }
                    // These are fourteen fields: the document key, the twelve line values copied
                    // from g and the line number. Every row passed to insertRows with these fields
                    // must have this shape, and that includes the legend rows built in the
                    // document-ordered mode.
                    Vector lineTargetFields = new Vector<>();
                    lineTargetFields.add(targetDocument.lineas.field(0));
                    lineTargetFields.add(targetDocument.lineas.field(1));
                    lineTargetFields.add(targetDocument.lineas.field(2));
                    lineTargetFields.add(targetDocument.lineas.field(3));
                    lineTargetFields.add(targetDocument.lineas.field(4));
                    lineTargetFields.add(targetDocument.lineas.field(5));
                    lineTargetFields.add(targetDocument.lineas.field(6));
                    lineTargetFields.add(targetDocument.lineas.field(8));
                    lineTargetFields.add(targetDocument.lineas.field(9));
                    lineTargetFields.add(targetDocument.lineas.field(11));
                    lineTargetFields.add(targetDocument.lineas.field(10));
                    lineTargetFields.add(targetDocument.lineas.field(13));
                    lineTargetFields.add(targetDocument.lineas.field(14));
                    lineTargetFields.add(targetDocument.lineas.field(12));
                    // The clone is taken before field 20 is added, so the first insert keeps
                    // fourteen fields. The second document's rows get their extra true value only
                    // after the first insert has run.
                    Vector secondLineFields = (Vector) lineTargetFields.clone();
                    if (targetDocument instanceof AlbaranView) {
                        secondLineFields.add(targetDocument.lineas.field(20));
                    }
                    // This must run before the lines are built. Position 7 (line field 4) receives
                    // the three document discounts of its own source document, found by matching
                    // position 1 against the group's keys; k is the index into the per-group
                    // discount vectors.
                    if (gridPanel.moveDiscountsToLines()) {
                        for (Vector row : (Vector<Vector>) g) {
                            for (int k = 0; k < ((Vector) groups.elementAt(m)).size(); k++) {
                                if (((Value) row.elementAt(1)).equals(((Vector) groups.elementAt(m)).elementAt(k))) {
                                    row.setElementAt(FixedPointMath.applyDiscount(FixedPointMath.applyDiscount(FixedPointMath.applyDiscount((CurrencyValue) row.elementAt(7),
                                            (CurrencyValue) ((Vector) baseForGroup.elementAt(m)).elementAt(k)),
                                            (CurrencyValue) ((Vector) taxForGroup.elementAt(m)).elementAt(k)),
                                            (CurrencyValue) ((Vector) otherForGroup.elementAt(m)).elementAt(k)), 7);
                                    break;
                                }
                            }
                        }
                    }
                    // Recalculation is off during the line inserts and turned back on before the
                    // explicit recalculate calls, so each document is recalculated after all its
                    // lines exist.
                    DatabaseSession.getInstance().setRecalculation(false);
                    int ln = 1;
                    if (gridPanel.lineGroupingMode() == 0) {
                        // One target line per source line
                        Vector newLines = new Vector<>();
                        // Source lines get field 20 set to true one by one, before the target rows
                        // are inserted. That keeps them out of the line queries of later runs.
                        for (int i = 0; i < g.size(); i++) {
                            // Contract and invoice source lines are never marked. Source lines are
                            // also left unmarked when markSourceLines was cleared in the
                            // serie_pedidos_habituales case.
                            if (!(sourceDocument instanceof ContractDocument) && !(sourceDocument instanceof InvoiceListView)
                                    && markSourceLines) {
                                Vector updateFields = new Vector<>();
                                updateFields.add(sourceDocument.lineas.field(20));
                                Vector updateValues = new Vector<>();
                                updateValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance()
                                        .updateRow(sourceDocument.lineas, (LongValue) ((Vector) g.elementAt(i)).elementAt(0),
                                        updateFields, updateValues);
                            }
                            // A target line is the new document key followed by positions 4 onward
                            // of the source row, so its index j holds row index j + 3. It lines up
                            // with lineTargetFields: 1 the article (field 1), 2 field 2, 3 field
                            // 3, and so on up to 12 field 14. The ln value appended last fills
                            // field 12, the final entry of lineTargetFields.
                            Vector newLine = new Vector<>();
                            newLine.add(newDocument);
                            for (int k = 4; k < ((Vector) g.elementAt(i)).size(); k++) {
                                newLine.add((Value) ((Vector) g.elementAt(i)).elementAt(k));
                            }
                            // In correction groups the line carries field 21 as an extra element
                            // at index 13. That value is folded into field 3 through
                            // FixedPointMath.multiply with field 21 times 100, keeping the
                            // decimals of field 3, and is then removed. After that the line again
                            // has exactly one value per entry of lineTargetFields.
                            if ((Boolean) correctionForGroup.elementAt(m)) {
                                newLine.setElementAt(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) newLine.elementAt(3))
                                        .getValue(),
                                        Long.valueOf(((Long) ((Value) newLine.elementAt(13)).getValue()).longValue() * 100L))
                                        .longValue(), ((DecimalValue) newLine.elementAt(3)).getDecimals()), 3);
                                newLine.removeElementAt(13);
                            }
                            newLine.add(new IntValue(ln++));
                            LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                            if (!changedItems.contains(article)) {
                                changedItems.add(article);
                            }
                            newLines.add(newLine);
                        }
                        // Lines of extra delivery notes are marked in DeliveryNoteLines whenever
                        // markSourceLines holds, and they skip the correction step.
                        if (g2 != null) {
                            for (int i = 0; i < g2.size(); i++) {
                                if (markSourceLines) {
                                    DatabaseSession.getInstance().setVerbose(true);
                                    Vector updateFields = new Vector<>();
                                    updateFields.add(DeliveryNoteLines.getInstance().field(20));
                                    Vector updateValues = new Vector<>();
                                    updateValues.add(new BooleanValue(true));
                                    DatabaseSession.getInstance()
                                            .updateRow(DeliveryNoteLines.getInstance(),
                                            (LongValue) ((Vector) g2.elementAt(i)).elementAt(0), updateFields, updateValues);
                                    DatabaseSession.getInstance().setVerbose(false);
                                }
                                Vector newLine = new Vector<>();
                                newLine.add(newDocument);
                                for (int k = 4; k < ((Vector) g2.elementAt(i)).size(); k++) {
                                    newLine.add((Value) ((Vector) g2.elementAt(i)).elementAt(k));
                                }
                                newLine.add(new IntValue(ln++));
                                LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                                if (!changedItems.contains(article)) {
                                    changedItems.add(article);
                                }
                                newLines.add(newLine);
                            }
                        }
                        DatabaseSession.getInstance().insertRows(targetDocument.lineas, lineTargetFields, newLines, false);
                        // The same row objects are reused for the second document, but only after
                        // the first insert. Field 2 is negated in place, the document key is
                        // swapped and field 20 is appended as true. Moving this before the first
                        // insert would write negated quantities into the main document as well,
                        // because the DecimalValue objects are shared with g.
                        if (secondDocument != null) {
                            for (Vector row : (Vector<Vector>) newLines) {
                                ((DecimalValue) row.elementAt(2)).negate();
                                row.setElementAt(secondDocument, 0);
                                row.add(new BooleanValue(true));
                            }
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, secondLineFields, newLines, false);
                        }
                        if (targetDocument instanceof InvoiceListView && sourceDocument instanceof AlbaranView
                                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                            // Row layout: 0 the article key, 1 article field 36, 2 field 3 of the
                            // delivery note classification, 3 field 7 of the article
                            // classification, used as a formula key, 4 the delivery note key.
                            Vector classificationFields = new Vector<>();
                            FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                    .field(1), Boolean.valueOf(true));
                            FilterList classArticleJoin = classificationJoin.copy();
                            classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), Boolean.valueOf(true));
                            classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                            classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(0)));
                            Vector classificationFilter = new Vector<>();
                            classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                    .field(0)), (Vector) groups.elementAt(m)));
                            Vector classificationRows = DatabaseSession.getInstance()
                                    .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                    classificationFilter, 0, null, null, false);
                            Vector classificationLines = new Vector<>();
                            HashMap positions = new HashMap<>();
                            for (Vector row : (Vector<Vector>) classificationRows) {
                                if (!((Value) row.elementAt(0)).isEmpty2()) {
                                    LongValue formula = (LongValue) row.elementAt(3);
                                    // An empty formula key always includes the row. A non-empty
                                    // one includes it only when the source documents matching the
                                    // formula and this delivery note number more than zero.
                                    Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                            Aplicacion.connectionState.getOwnerKey());
                                    pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                            .idField()), (Value) row.elementAt(4)));
                                    // Skip delivery notes with nothing pending for this formula
                                    if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                        continue;
                                    }
                                    // This produces one line per article. positions maps the
                                    // article key to its index in classificationLines, and later
                                    // rows for the same article add their amount. For example,
                                    // amounts 10 and 4 for one article give a single line with 14.
                                    Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                            .getValue());
                                    if (position == null) {
                                        Integer newPosition = classificationLines.size();
                                        positions.put((Long) ((Value) row.elementAt(0)).getValue(),
                                                newPosition);
                                        // The row shape matches classificationLineFields: the
                                        // document, the article (field 1), DecimalValue(1000000,
                                        // 0) for field 2, the amount for field 3, article field 36
                                        // for field 6 and the line number for field 12.
                                        classificationLines.add(new Vector());
                                        ((Vector) classificationLines.lastElement()).add(newDocument);
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(0));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new DecimalValue(1000000L, 0));
                                        // A fresh DecimalValue is used here, so adding later rows
                                        // leaves the queried row unchanged. The other two modes
                                        // store the row's own value and add into it.
                                        DecimalValue amount = new DecimalValue(0L,
                                                ((DecimalValue) row.elementAt(2)).getDecimals());
                                        amount.add((DecimalValue) row.elementAt(2));
                                        ((Vector) classificationLines.lastElement()).add(amount);
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(1));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new IntValue(ln++));
                                        LongValue classificationArticle = (LongValue) row.elementAt(0);
                                        if (!changedItems.contains(classificationArticle)) {
                                            changedItems.add(classificationArticle);
                                        }
                                        continue;
                                    }
                                    ((DecimalValue) ((Vector) classificationLines.get(position)).get(3))
                                            .add((DecimalValue) row.get(2));
                                }
                            }
                            // Only six fields are written, so classification rows must keep
                            // exactly the six values built above.
                            Vector classificationLineFields = new Vector<>();
                            classificationLineFields.add(targetDocument.lineas.field(0));
                            classificationLineFields.add(targetDocument.lineas.field(1));
                            classificationLineFields.add(targetDocument.lineas.field(2));
                            classificationLineFields.add(targetDocument.lineas.field(3));
                            classificationLineFields.add(targetDocument.lineas.field(6));
                            classificationLineFields.add(targetDocument.lineas.field(12));
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                    classificationLines, false);
                        }
                    } else if (gridPanel.lineGroupingMode() == 1) {
                        // Equal lines are merged, adding quantities and texts
                        Vector lineKeys = new Vector<>();
                        Vector newLines = new Vector<>();
                        for (int i = 0; i < g.size(); i++) {
                            if (!(sourceDocument instanceof ContractDocument) && !(sourceDocument instanceof InvoiceListView)
                                    && markSourceLines) {
                                Vector updateFields = new Vector<>();
                                updateFields.add(sourceDocument.lineas.field(20));
                                Vector updateValues = new Vector<>();
                                updateValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance()
                                        .updateRow(sourceDocument.lineas, (LongValue) ((Vector) g.elementAt(i)).elementAt(0),
                                        updateFields, updateValues);
                            }
                            Vector row = (Vector) g.elementAt(i);
                            // Lines merge when this key matches. It is built from positions 4, 6
                            // to 12 and 14 (line fields 1, 3, 4, 5, 6, 8, 9, 11 and 13), plus
                            // field 21 in correction groups. Position 5 (field 2) is summed,
                            // position 13 (field 10) is concatenated, and position 15 (field 14)
                            // is kept from the first line. Having field 21 in the key means merged
                            // lines share the factor applied to field 3.
                            String lineKey = ((Value) row.elementAt(4)).asText() + "+"
                                    + ((Value) row.elementAt(6)).asText() + "+"
                                    + ((Value) row.elementAt(7)).asText() + "+"
                                    + ((Value) row.elementAt(8)).asText() + "+"
                                    + ((Value) row.elementAt(9)).asText() + "+"
                                    + ((Value) row.elementAt(10)).asText() + "+"
                                    + ((Value) row.elementAt(11)).asText() + "+"
                                    + ((Value) row.elementAt(12)).asText() + "+"
                                    + ((Value) row.elementAt(14)).asText();
                            // Only rows of correction groups have a seventeenth element.
                            if (row.size() > 16) {
                                lineKey = lineKey + "+" + ((Value) row.elementAt(16)).asText();
                            }
                            // lineKeys and newLines are parallel.
                            int position = lineKeys.indexOf(lineKey);
                            if (position == -1) {
                                lineKeys.add(lineKey);
                                newLines.add(new Vector());
                                ((Vector) newLines.lastElement()).add(newDocument);
                                for (int k = 4; k < row.size(); k++) {
                                    ((Vector) newLines.lastElement()).add((Value) row.elementAt(k));
                                }
                                if ((Boolean) correctionForGroup.elementAt(m)) {
                                    ((Vector) newLines.lastElement())
                                            .setElementAt(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) ((Vector) newLines.lastElement())
                                            .elementAt(3)).getValue(),
                                            Long.valueOf(((Long) ((Value) ((Vector) newLines.lastElement())
                                            .elementAt(13)).getValue()).longValue() * 100L)).longValue(),
                                            ((DecimalValue) ((Vector) newLines.lastElement()).elementAt(3)).getDecimals()), 3);
                                    ((Vector) newLines.lastElement()).removeElementAt(13);
                                }
                                ((Vector) newLines.lastElement()).add(new IntValue(ln++));
                                LongValue article = ((ReferenceValue) ((Vector) newLines.lastElement()).elementAt(1)).getKey();
                                if (!changedItems.contains(article)) {
                                    changedItems.add(article);
                                }
                            } else {
                                ((DecimalValue) ((Vector) newLines.elementAt(position)).elementAt(2))
                                        .add((DecimalValue) row.elementAt(5));
                                // Merging adds field 2 of the later line into the first one and
                                // appends its field 10 text with no separator. For example,
                                // quantities 3 and 2 give one line with 5. The add changes the
                                // DecimalValue object taken from the first source row.
                                String text = ((Value) ((Vector) newLines.elementAt(position)).elementAt(10)).asText()
                                        + ((Value) row.elementAt(13)).asText();
                                ((Vector) newLines.elementAt(position)).setElementAt(new TextValue(text), 10);
                            }
                        }
                        if (g2 != null) {
                            for (int i = 0; i < g2.size(); i++) {
                                if (markSourceLines) {
                                    DatabaseSession.getInstance().setVerbose(true);
                                    Vector updateFields = new Vector<>();
                                    updateFields.add(DeliveryNoteLines.getInstance().field(20));
                                    Vector updateValues = new Vector<>();
                                    updateValues.add(new BooleanValue(true));
                                    DatabaseSession.getInstance()
                                            .updateRow(DeliveryNoteLines.getInstance(),
                                            (LongValue) ((Vector) g2.elementAt(i)).elementAt(0), updateFields, updateValues);
                                    DatabaseSession.getInstance().setVerbose(false);
                                }
                                Vector row = (Vector) g2.elementAt(i);
                                String lineKey = ((Value) row.elementAt(4)).asText() + "+"
                                        + ((Value) row.elementAt(6)).asText() + "+"
                                        + ((Value) row.elementAt(7)).asText() + "+"
                                        + ((Value) row.elementAt(8)).asText() + "+"
                                        + ((Value) row.elementAt(9)).asText() + "+"
                                        + ((Value) row.elementAt(10)).asText() + "+"
                                        + ((Value) row.elementAt(11)).asText() + "+"
                                        + ((Value) row.elementAt(12)).asText() + "+"
                                        + ((Value) row.elementAt(14)).asText();
                                if (row.size() > 16) {
                                    lineKey = lineKey + "+" + ((Value) row.elementAt(16)).asText();
                                }
                                // Extra delivery note lines share lineKeys with the source lines,
                                // so they can merge into a line of a source document.
                                int position = lineKeys.indexOf(lineKey);
                                if (position == -1) {
                                    lineKeys.add(lineKey);
                                    newLines.add(new Vector());
                                    ((Vector) newLines.lastElement()).add(newDocument);
                                    for (int k = 4; k < row.size(); k++) {
                                        ((Vector) newLines.lastElement()).add((Value) row.elementAt(k));
                                    }
                                    ((Vector) newLines.lastElement()).add(new IntValue(ln++));
                                    LongValue article = ((ReferenceValue) ((Vector) newLines.lastElement()).elementAt(1)).getKey();
                                    if (!changedItems.contains(article)) {
                                        changedItems.add(article);
                                    }
                                } else {
                                    ((DecimalValue) ((Vector) newLines.elementAt(position)).elementAt(2))
                                            .add((DecimalValue) row.elementAt(5));
                                    String text = ((Value) ((Vector) newLines.elementAt(position)).elementAt(10)).asText()
                                            + ((Value) row.elementAt(13)).asText();
                                    ((Vector) newLines.elementAt(position)).setElementAt(new TextValue(text), 10);
                                }
                            }
                        }
                        DatabaseSession.getInstance().insertRows(targetDocument.lineas, lineTargetFields, newLines, false);
                        if (secondDocument != null) {
                            for (int i = 0; i < newLines.size(); i++) {
                                ((DecimalValue) ((Vector) newLines.elementAt(i)).elementAt(2)).negate();
                                ((Vector) newLines.elementAt(i)).setElementAt(secondDocument, 0);
                                ((Vector) newLines.elementAt(i)).add(new BooleanValue(true));
                            }
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, secondLineFields, newLines, false);
                        }
                        if (targetDocument instanceof InvoiceListView && sourceDocument instanceof AlbaranView
                                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                            Vector classificationFields = new Vector<>();
                            FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                    .field(1), Boolean.valueOf(true));
                            FilterList classArticleJoin = classificationJoin.copy();
                            classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), Boolean.valueOf(true));
                            classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                            classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(0)));
                            Vector classificationFilter = new Vector<>();
                            classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                    .field(0)), (Vector) groups.elementAt(m)));
                            Vector classificationRows = DatabaseSession.getInstance()
                                    .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                    classificationFilter, 0, null, null, false);
                            Vector classificationLines = new Vector<>();
                            HashMap positions = new HashMap<>();
                            for (Vector row : (Vector<Vector>) classificationRows) {
                                LongValue formula = (LongValue) row.elementAt(3);
                                Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                        Aplicacion.connectionState.getOwnerKey());
                                pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                        .idField()), (Value) row.elementAt(4)));
                                if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                    continue;
                                }
                                Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                        .getValue());
                                if (position == null) {
                                    Integer newPosition = classificationLines.size();
                                    positions.put((Long) ((Value) row.elementAt(0)).getValue(),
                                            newPosition);
                                    // Here the row's own amount is stored, and later rows for the
                                    // same article add into it.
                                    classificationLines.add(new Vector());
                                    ((Vector) classificationLines.lastElement()).add(newDocument);
                                    ((Vector) classificationLines.lastElement())
                                            .add((Value) row.elementAt(0));
                                    ((Vector) classificationLines.lastElement())
                                            .add(new DecimalValue(1000000L, 0));
                                    ((Vector) classificationLines.lastElement())
                                            .add((Value) row.elementAt(2));
                                    ((Vector) classificationLines.lastElement())
                                            .add((Value) row.elementAt(1));
                                    ((Vector) classificationLines.lastElement()).add(new IntValue(ln++));
                                    LongValue classificationArticle = (LongValue) row.elementAt(0);
                                    if (!changedItems.contains(classificationArticle)) {
                                        changedItems.add(classificationArticle);
                                    }
                                    continue;
                                }
                                ((DecimalValue) ((Vector) classificationLines.get(position)).get(3))
                                        .add((DecimalValue) row.get(2));
                            }
                            Vector classificationLineFields = new Vector<>();
                            classificationLineFields.add(targetDocument.lineas.field(0));
                            classificationLineFields.add(targetDocument.lineas.field(1));
                            classificationLineFields.add(targetDocument.lineas.field(2));
                            classificationLineFields.add(targetDocument.lineas.field(3));
                            classificationLineFields.add(targetDocument.lineas.field(6));
                            classificationLineFields.add(targetDocument.lineas.field(12));
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                    classificationLines, false);
                        }
                    } else {
                        // Lines ordered by source document, each document introduced by a text line
                        g.sort((left, right) -> ((Comparable) ((Vector) left).elementAt(1))
                                .compareTo(((Vector) right).elementAt(1)));
                        if (g2 != null) {
                            g2.sort((left, right) -> ((Comparable) ((Vector) left).elementAt(1))
                                    .compareTo(((Vector) right).elementAt(1)));
                        }
                        // g was sorted by source document key just before this, so the lines of
                        // each document are contiguous and a change of documentId marks a new
                        // document. The sort is stable, so lines keep their orderField order
                        // within a document. lastDocument starts at -1, so the first document gets
                        // a legend but no classification step.
                        long lastDocument = -1L;
                        Vector newLines = new Vector<>();
                        for (int i = 0; i < g.size(); i++) {
                            if (!(sourceDocument instanceof ContractDocument) && !(sourceDocument instanceof InvoiceListView)
                                    && markSourceLines) {
                                Vector updateFields = new Vector<>();
                                updateFields.add(sourceDocument.lineas.field(20));
                                Vector updateValues = new Vector<>();
                                updateValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance()
                                        .updateRow(sourceDocument.lineas, (LongValue) ((Vector) g.elementAt(i)).elementAt(0),
                                        updateFields, updateValues);
                            }
                            // documentId is the source document key at position 1.
                            long documentId = (Long) ((Value) ((Vector) g.elementAt(i)).elementAt(1)).getValue();
                            // A legend line goes before the first line of each source document.
                            // Before that legend, the classification lines of the previous
                            // document are inserted.
                            if (lastDocument != documentId) {
                                if (lastDocument > -1L && targetDocument instanceof InvoiceListView
                                        && sourceDocument instanceof AlbaranView
                                        && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                                    // Only four columns are read here. The delivery note is
                                    // lastDocument, so no key column is needed.
                                    Vector classificationFields = new Vector<>();
                                    FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                            .field(1), Boolean.valueOf(true));
                                    FilterList classArticleJoin = classificationJoin.copy();
                                    classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), Boolean.valueOf(true));
                                    classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                                    classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                                    classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                                    classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                                    Vector classificationFilter = new Vector<>();
                                    classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                            .field(0)), new LongValue(lastDocument)));
                                    Vector classificationRows = DatabaseSession.getInstance()
                                            .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                            classificationFilter, 0, null, null, false);
                                    Vector classificationLines = new Vector<>();
                                    HashMap positions = new HashMap<>();
                                    for (Vector row : (Vector<Vector>) classificationRows) {
                                        if (!((Value) row.elementAt(0)).isEmpty2()) {
                                            LongValue formula = (LongValue) row.elementAt(3);
                                            Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                                    Aplicacion.connectionState.getOwnerKey());
                                            pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                                    .idField()), new LongValue(lastDocument)));
                                            if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                                continue;
                                            }
                                            Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                                    .getValue());
                                            if (position == null) {
                                                Integer newPosition = classificationLines.size();
                                                positions.put((Long) ((Value) row.elementAt(0))
                                                        .getValue(), newPosition);
                                                classificationLines.add(new Vector());
                                                ((Vector) classificationLines.lastElement()).add(newDocument);
                                                ((Vector) classificationLines.lastElement())
                                                        .add((Value) row.elementAt(0));
                                                ((Vector) classificationLines.lastElement())
                                                        .add(new DecimalValue(1000000L, 0));
                                                ((Vector) classificationLines.lastElement())
                                                        .add((Value) row.elementAt(2));
                                                ((Vector) classificationLines.lastElement())
                                                        .add((Value) row.elementAt(1));
                                                ((Vector) classificationLines.lastElement())
                                                        .add(new IntValue(ln++));
                                                LongValue classificationArticle = (LongValue) row.elementAt(0);
                                                if (!changedItems.contains(classificationArticle)) {
                                                    changedItems.add(classificationArticle);
                                                }
                                                continue;
                                            }
                                            ((DecimalValue) ((Vector) classificationLines.get(position))
                                                    .get(3)).add((DecimalValue) row.get(2));
                                        }
                                    }
                                    Vector classificationLineFields = new Vector<>();
                                    classificationLineFields.add(targetDocument.lineas.field(0));
                                    classificationLineFields.add(targetDocument.lineas.field(1));
                                    classificationLineFields.add(targetDocument.lineas.field(2));
                                    classificationLineFields.add(targetDocument.lineas.field(3));
                                    classificationLineFields.add(targetDocument.lineas.field(6));
                                    classificationLineFields.add(targetDocument.lineas.field(12));
                                    // These rows are written at once, while the document's own
                                    // lines are inserted after the loop. Their place in the
                                    // document comes from the ln values, which are taken in
                                    // sequence between the lines of the two documents.
                                    DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                            classificationLines, false);
                                }
                                Vector legendFields = new Vector<>();
                                legendFields.add(new FilterCondition(sourceDocument.codeField()));
                                legendFields.add(new FilterCondition(sourceDocument.field(1)));
                                legendFields.add(new FilterCondition(sourceDocument.field(9)));
                                legendFields.add(new FilterCondition(sourceDocument.field(45)));
                                Vector legendRecord = DatabaseSession.getInstance()
                                        .readRecord(sourceDocument, legendFields, new LongValue(documentId));
                                String legend = ((Value) legendRecord.elementAt(0)).asText();
                                // With gestionar_ventas_leyenda_corta on, only the code is shown.
                                // Otherwise fields 1 and 9 follow, and the tag of field 45 is
                                // added when that field's source is an AttachmentBaseTable and its
                                // key is positive.
                                if (!(Boolean) ValueCache.getByName("gestionar_ventas_leyenda_corta").getValue()) {
                                    legend = legend + " " + ((Value) legendRecord.elementAt(1)).asText()
                                            + " " + ((Value) legendRecord.elementAt(2)).asText();
                                    if (((ListField) sourceDocument.field(45)).getSource() instanceof AttachmentBaseTable
                                            && legendRecord.elementAt(3) != null
                                            && (Long) ((Value) legendRecord.elementAt(3)).getValue() > 0L) {
                                        legend = legend + " "
                                                + ((ReferenceValue) legendRecord.elementAt(3)).getTag().asText();
                                    }
                                }
                                // The legend row has the same fourteen positions as
                                // lineTargetFields. It carries a zero article and zero amounts,
                                // empty fields 11 and 14, the legend text in field 10 and the
                                // running line number in field 12.
                                Vector legendLine = new Vector<>();
                                legendLine.add(newDocument);
                                legendLine.add(new LongValue(0L));
                                legendLine.add(new DecimalValue(0L, 0));
                                legendLine.add(new DecimalValue(0L, 0));
                                legendLine.add(new CurrencyValue(0L, 0));
                                legendLine.add(new CurrencyValue(0L, 0));
                                legendLine.add(new CurrencyValue(0L, 0));
                                legendLine.add(new LongValue(0L));
                                legendLine.add(new LongValue(0L));
                                legendLine.add(new TextValue(""));
                                legendLine.add(new TextValue(sourceDocument.fieldLabel(1) + ": " + legend));
                                legendLine.add(new DecimalValue(0L, 0));
                                legendLine.add(new TextValue(""));
                                legendLine.add(new IntValue(ln++));
                                newLines.add(legendLine);
                            }
                            Vector newLine = new Vector<>();
                            newLine.add(newDocument);
                            for (int k = 4; k < ((Vector) g.elementAt(i)).size(); k++) {
                                newLine.add((Value) ((Vector) g.elementAt(i)).elementAt(k));
                            }
                            if ((Boolean) correctionForGroup.elementAt(m)) {
                                newLine.setElementAt(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) newLine.elementAt(3))
                                        .getValue(),
                                        Long.valueOf(((Long) ((Value) newLine.elementAt(13)).getValue()).longValue() * 100L))
                                        .longValue(), ((DecimalValue) newLine.elementAt(3)).getDecimals()), 3);
                                newLine.removeElementAt(13);
                            }
                            newLine.add(new IntValue(ln++));
                            LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                            if (!changedItems.contains(article)) {
                                changedItems.add(article);
                            }
                            newLines.add(newLine);
                            lastDocument = documentId;
                        }
                        if (g2 != null) {
                            for (int i = 0; i < g2.size(); i++) {
                                if (markSourceLines) {
                                    DatabaseSession.getInstance().setVerbose(true);
                                    Vector updateFields = new Vector<>();
                                    updateFields.add(DeliveryNoteLines.getInstance().field(20));
                                    Vector updateValues = new Vector<>();
                                    updateValues.add(new BooleanValue(true));
                                    DatabaseSession.getInstance()
                                            .updateRow(DeliveryNoteLines.getInstance(),
                                            (LongValue) ((Vector) g2.elementAt(i)).elementAt(0), updateFields, updateValues);
                                    DatabaseSession.getInstance().setVerbose(false);
                                }
                                long documentId = (Long) ((Value) ((Vector) g2.elementAt(i)).elementAt(1)).getValue();
                                // g2 lines continue the same lastDocument tracking, so each extra
                                // delivery note also gets a legend line.
                                if (lastDocument != documentId) {
                                    Vector legendFields = new Vector<>();
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().codeField()));
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().field(1)));
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().field(9)));
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().field(45)));
                                    Vector legendRecord = DatabaseSession.getInstance()
                                            .readRecord(AlbaranView.getInstance(), legendFields, new LongValue(documentId));
                                    String legend = ((Value) legendRecord.elementAt(0)).asText();
                                    if (!(Boolean) ValueCache.getByName("gestionar_ventas_leyenda_corta").getValue()) {
                                        legend = legend + " " + ((Value) legendRecord.elementAt(1)).asText()
                                                + " " + ((Value) legendRecord.elementAt(2)).asText();
                                        if (((ListField) AlbaranView.getInstance().field(45)).getSource() instanceof AttachmentBaseTable
                                                && legendRecord.elementAt(3) != null
                                                && (Long) ((Value) legendRecord.elementAt(3)).getValue() > 0L) {
                                            legend = legend + " " + ((ReferenceValue) legendRecord.elementAt(3))
                                                    .getTag().asText();
                                        }
                                    }
                                    Vector legendLine = new Vector<>();
                                    legendLine.add(newDocument);
                                    legendLine.add(new LongValue(0L));
                                    legendLine.add(new DecimalValue(0L, 0));
                                    legendLine.add(new DecimalValue(0L, 0));
                                    legendLine.add(new CurrencyValue(0L, 0));
                                    legendLine.add(new CurrencyValue(0L, 0));
                                    legendLine.add(new CurrencyValue(0L, 0));
                                    legendLine.add(new LongValue(0L));
                                    legendLine.add(new LongValue(0L));
                                    legendLine.add(new TextValue(""));
                                    legendLine.add(new TextValue(AlbaranView.getInstance().fieldLabel(1) + ": " + legend));
                                    legendLine.add(new DecimalValue(0L, 0));
                                    legendLine.add(new TextValue(""));
                                    legendLine.add(new IntValue(ln++));
                                    newLines.add(legendLine);
                                }
                                Vector newLine = new Vector<>();
                                newLine.add(newDocument);
                                for (int k = 4; k < ((Vector) g2.elementAt(i)).size(); k++) {
                                    newLine.add((Value) ((Vector) g2.elementAt(i)).elementAt(k));
                                }
                                newLine.add(new IntValue(ln++));
                                LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                                if (!changedItems.contains(article)) {
                                    changedItems.add(article);
                                }
                                newLines.add(newLine);
                                lastDocument = documentId;
                            }
                        }
                        DatabaseSession.getInstance().insertRows(targetDocument.lineas, lineTargetFields, newLines, false);
                        if (secondDocument != null) {
                            for (Vector row : (Vector<Vector>) newLines) {
                                ((DecimalValue) row.elementAt(2)).negate();
                                row.setElementAt(secondDocument, 0);
                                row.add(new BooleanValue(true));
                            }
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, secondLineFields, newLines, false);
                        }
                        // After the loops lastDocument is the last document whose lines were
                        // added, from g or from g2; -1 means no line was added.
                        if (lastDocument > -1L && targetDocument instanceof InvoiceListView && sourceDocument instanceof AlbaranView
                                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                            Vector classificationFields = new Vector<>();
                            FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                    .field(1), Boolean.valueOf(true));
                            FilterList classArticleJoin = classificationJoin.copy();
                            classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), Boolean.valueOf(true));
                            classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                            classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                            Vector classificationFilter = new Vector<>();
                            classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                    .field(0)), new LongValue(lastDocument)));
                            Vector classificationRows = DatabaseSession.getInstance()
                                    .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                    classificationFilter, 0, null, null, false);
                            Vector classificationLines = new Vector<>();
                            HashMap positions = new HashMap<>();
                            for (Vector row : (Vector<Vector>) classificationRows) {
                                if (!((Value) row.elementAt(0)).isEmpty2()) {
                                    LongValue formula = (LongValue) row.elementAt(3);
                                    Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                            Aplicacion.connectionState.getOwnerKey());
                                    pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                            .idField()), new LongValue(lastDocument)));
                                    if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                        continue;
                                    }
                                    Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                            .getValue());
                                    if (position == null) {
                                        Integer newPosition = classificationLines.size();
                                        positions.put((Long) ((Value) row.elementAt(0)).getValue(),
                                                newPosition);
                                        classificationLines.add(new Vector());
                                        ((Vector) classificationLines.lastElement()).add(newDocument);
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(0));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new DecimalValue(1000000L, 0));
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(2));
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(1));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new IntValue(ln++));
                                        LongValue classificationArticle = (LongValue) row.elementAt(0);
                                        if (!changedItems.contains(classificationArticle)) {
                                            changedItems.add(classificationArticle);
                                        }
                                        continue;
                                    }
                                    ((DecimalValue) ((Vector) classificationLines.get(position)).get(3))
                                            .add((DecimalValue) row.get(2));
                                }
                            }
                            Vector classificationLineFields = new Vector<>();
                            classificationLineFields.add(targetDocument.lineas.field(0));
                            classificationLineFields.add(targetDocument.lineas.field(1));
                            classificationLineFields.add(targetDocument.lineas.field(2));
                            classificationLineFields.add(targetDocument.lineas.field(3));
                            classificationLineFields.add(targetDocument.lineas.field(6));
                            classificationLineFields.add(targetDocument.lineas.field(12));
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                    classificationLines, false);
                        }
                    }
                    DatabaseSession.getInstance().setRecalculation(true);
                    DatabaseSession.getInstance().setVerbose(true);
                    // The recalculation passes depend on the target: 0 always, 2 for delivery
                    // notes, and 1, 2 and 4 for invoices. The second document gets 0, 1 and 2.
                    targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 0, 0);
                    if (targetDocument instanceof AlbaranView) {
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 2, 0);
                    } else if (targetDocument instanceof InvoiceListView) {
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 1, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 2, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 4, 0);
                    }
                    // Order and delivery note sources are recalculated after their lines have been
                    // marked.
                    if (sourceDocument instanceof OrderDocument || sourceDocument instanceof AlbaranView) {
                        for (LongValue sourceKey : (Vector<LongValue>) groups.elementAt(m)) {
                            sourceDocument.recalculate(DatabaseSession.getInstance(), sourceKey, 1, 0);
                        }
                    }
                    if (secondDocument != null) {
                        targetDocument.recalculate(DatabaseSession.getInstance(), secondDocument, 0, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), secondDocument, 1, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), secondDocument, 2, 0);
                    }
                    // Links between source and created documents
                    for (LongValue sourceKey : (Vector<LongValue>) groups.elementAt(m)) {
                        Vector sourceKeys = new Vector<>();
                        sourceKeys.add(sourceKey);
                        Vector targetKeys = new Vector<>();
                        targetKeys.add(newDocument);
                        if (secondDocument != null) {
                            sourceKeys.add(sourceKey);
                            targetKeys.add(secondDocument);
                        }
                        PaymentAllocator.linkDocuments(sourceDocument, sourceKeys, targetDocument, targetKeys);
                    }
                    // Extra delivery notes are linked to the main document only.
                    if (!groups2.isEmpty()) {
                        for (LongValue extraKey : (Vector<LongValue>) groups2.get(m)) {
                            Vector sourceKeys = new Vector<>();
                            sourceKeys.add(extraKey);
                            Vector targetKeys = new Vector<>();
                            targetKeys.add(newDocument);
                            PaymentAllocator.linkDocuments(AlbaranView.getInstance(), sourceKeys, targetDocument, targetKeys);
                        }
                    }
                    if (targetDocument instanceof InvoiceListView) {
                        // Element 0 of the result holds the pending delivery keys.
                        Vector related = PaymentAllocator.pendingDeliveries(PaymentAllocator.relatedDocuments(InvoiceListView.getInstance(),
                                newDocument));
                        Vector deliveryKeys = new Vector<>();
                        for (Value value : (Vector<Value>) related.elementAt(0)) {
                            deliveryKeys.add((LongValue) value);
                        }
                        // The question is asked only when there are deliveries and the payment
                        // method does not assign them automatically.
                        if (deliveryKeys.size() > 0 && (assignDeliveriesAutomatically || Dialogs.showConfirm(progress,
                                Messages.format("asignar1",
                                new String[]{Messages.get("entregasACuenta")})) == 0)) {
                            Vector deliveryFields = new Vector<>();
                            deliveryFields.add(new FilterCondition(CollectionsList.getInstance().idField()));
                            deliveryFields.add(new FilterCondition(CollectionsList.getInstance().field(6)));
                            Vector deliveryFilter = new Vector<>();
                            deliveryFilter.add(new FilterNode(new FilterCondition(CollectionsList.getInstance()
                                    .idField()), deliveryKeys));
                            // Each delivery is assigned with its amount from field 6.
                            for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
                                    .selectJoined((Section) CollectionsList.getInstance(), deliveryFields, deliveryFilter)) {
                                PaymentAllocator.assignDelivery(newDocument,
                                        (LongValue) row.elementAt(0),
                                        (DecimalValue) row.elementAt(1));
                            }
                        }
                        // This runs only when actualizar_iva_facturas is on.
                        if ((Boolean) ValueCache.getByName("actualizar_iva_facturas").getValue()) {
                            refreshAgentLines(targetDocument, newDocument, (Vector) null);
                        }
                    }
                    if (registerCash) {
                        CashBoxOperations.registerCash(newDocument, null);
                    }
                }
                progress.step();
            }
            // Articles are recalculated once, after all groups, and only for delivery note
            // targets; changedItems holds each article key once.
            if (targetDocument instanceof AlbaranView && changedItems.size() > 0) {
                Articles.getInstance().recalculateAll(DatabaseSession.getInstance(), changedItems, 0, 4);
                Articles.getInstance().recalculateAll(DatabaseSession.getInstance(), changedItems, 1, 4);
            }
            progress.reset();
            // This returns the keys of every created main document; second documents are not
            // included.
            return item;
        }
        return null;
    }
}
