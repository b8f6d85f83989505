/*
 * Turns a list of call ids into sales invoices on its own thread. It reads the calls in slices of
 * 1000 and writes a corrected rate back when the rate looked up by column 3 differs from the
 * stored one. It also counts calls and seconds per rate, inside groups keyed by rate name or by a
 * type-size pair. Each group is then priced with tier and fallback rules, and matching contract
 * lines can be added. A group whose total reaches the minimum gets an invoice and its calls are
 * stamped with it. The shared ProgressDialog tracks both phases, and at the end the user is
 * offered the new invoices.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.JOptionPane;

class CallBillingThread extends Thread {
    /**
     * Groups whose priced total is below this amount produce no invoice.
     */
    final com.taltetec.G4100.datetime.DecimalValue minimumAmount;

    final InvoiceBillingPanel owner;

    /**
     * When true, groups are keyed by "type-size", so several rates can share one invoice;
     * otherwise each rate name forms its own group.
     */
    final boolean groupByPeriod;

    /**
     * Fields written by updateRows when a call's rate is corrected; each update row holds one
     * value, the new rate's nameNode.
     */
    final Vector updateFields;

    /**
     * Columns selected for each call. The loop reads them by index (0 id, 1 date-time, 2 and 5
     * durations, 3 lookup text, 4 stored rate id), so their order must match.
     */
    final Vector rates;

    final HashMap rateByKey;

    final com.taltetec.G4100.dialog.ProgressDialog progressMonitor;

    /**
     * Keyed by rate id as Long; the pricing phase also writes tier prices into the FormState
     * objects held here.
     */
    final HashMap rateById;

    /**
     * Keyed by a group's leftNode long; each row holds a minute threshold followed by three
     * prices.
     */
    final HashMap tierRates;

    final boolean addServiceLines;

    final Vector calls;

    @Override
    public void run() {
        com.taltetec.G4100.report.ScheduleSupport.clearCaches();
        LongValue default_horario = ((LongValue) com.taltetec.G4100.cache.ValueCache.getByName("facturas_llamadas_horario_defecto"));
        // Group map from key text to ViewState; it lives across all slices, so a group gathers
        // calls from every slice.
        HashMap h = new HashMap();
        int caretPos = 0;
        // Calls are read in slices of at most 1000 ids; 2500 calls give slices of 1000, 1000 and
        // 500.
        while (calls.size() > caretPos) {
            Vector part = new Vector();
            for (int i = caretPos; i < calls.size() && i < caretPos + 1000; i++) {
                part.add(((LongValue) calls.get(i)));
            }
            caretPos += part.size();
            Vector f1all = new Vector();
            f1all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.Call.getInstance().getIdField()), part));
            // Only calls whose field 12 is 0 are read; field 12 is later set to the generated
            // invoice, so calls that already carry one are skipped.
            f1all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.Call.getInstance().getField(12)), new LongValue(0L)));
            Vector ll = com.taltetec.G4100.access.DatabaseSession.getInstance().select(com.taltetec.G4100.tables.Call.getInstance(), rates, f1all, 0, null, null, false);
            // / ll is a list of the calls
            // now update them
            Vector updates = new Vector();// list of updates
            Vector update_keys = new Vector();// values of the keys for
            // each update
            for (final Vector i : ((Vector<Vector>) ll)) {
                String livr = ((com.taltetec.G4100.datetime.Value) i.get(3)).asText();
                FormState p = ((FormState) rateByKey.get(livr));
                // p is the rate chosen by the call's column-3 text, p2 the rate currently stored
                // in column 4.
                FormState p2 = ((FormState) rateById.get((Long) ((com.taltetec.G4100.datetime.Value) i.get(4)).getObject()));
                // Reference comparison: a correction is queued when a rate was found by text and
                // it is not the stored rate object.
                if ((p != null) && (p != p2)) {
                    // /rate is different. We need to update
                    p2 = p;
                    // updates and update_keys grow together, one single-value row per call id, so
                    // the two stay index-aligned for updateRows.
                    updates.add(new Vector());
                    ((Vector) updates.lastElement()).add(p2.nameNode);
                    update_keys.add(((LongValue) i.get(0)));
                }
                // Calls without a usable rate are skipped but still stepped, so the progress count
                // still reaches the number of calls.
                if ((p2 == null) || ((p2.typeNode.isEmpty()) || (p2.sizeNode.isEmpty()))) {
                    // no rate specified
                    progressMonitor.step();
                    continue;
                }
                String atk = null;
                // For example, type text "7" and size text "12" give the key "7-12".
                if (groupByPeriod) {
                    atk = p2.typeNode.toText() + "-" + p2.sizeNode.toText();
                } else {
                    atk = p2.nameNode.toText();
                }
                ViewState qu = null;
                if (h.containsKey(atk)) {
                    qu = ((ViewState) h.get(atk));
                } else {
                    // A new group takes its type and size from the first rate seen for its key;
                    // these are later passed to createSalesInvoice and used as contract filter
                    // values.
                    qu = new ViewState(owner);
                    qu.leftNode = p2.typeNode;
                    qu.rightNode = p2.sizeNode;
                    h.put(atk, qu);
                }
                // Counters are kept per rate id inside a group, so a group with several rates
                // prices each one separately; the key matches the rateById key used when pricing.
                CallCounters c = (qu.cache.computeIfAbsent(p2.nameNode.getLong(), (Function<Long, CallCounters>) ( id) -> {
                    CallCounters cc = new CallCounters(owner);
                    return cc;
                }));
                // If neither the rate nor the default schedule is set, the call counts as out of
                // schedule.
                boolean OnTime = false;
                if (!p2.valueNode.isEmpty()) {
                    OnTime = com.taltetec.G4100.report.ScheduleSupport.isWithinRange(p2.valueNode, (com.taltetec.G4100.datetime.DateTime) i.get(1));
                } else {
                    if (!default_horario.isEmpty())
                        OnTime = com.taltetec.G4100.report.ScheduleSupport.isWithinRange(default_horario, (com.taltetec.G4100.datetime.DateTime) i.get(1));
                }
                int cons = 0;
                // The rate's enabled flag picks which duration column, 2 or 5, is counted as
                // seconds.
                if (p2.enabled) {
                    cons = ((Integer) ((com.taltetec.G4100.datetime.Value) i.get(2)).getObject());
                } else {
                    cons = ((Integer) ((com.taltetec.G4100.datetime.Value) i.get(5)).getObject());
                }
                if (OnTime) {
                    c.inHourCalls++;
                    c.inHourSeconds += cons;
                } else {
                    c.outHourCalls++;
                    c.outHourSeconds += cons;
                }
                // Call ids kept so this group's calls can be stamped with its invoice later.
                qu.children.add(((LongValue) i.get(0)));
                com.taltetec.G4100.datetime.CalendarDate callDate = ((com.taltetec.G4100.datetime.DateTime) i.get(1)).getDate();
                // The group's first and last call dates later bound the contract line query.
                if ((qu.startPoint == null) || (callDate.compareTo(qu.startPoint) < 0))
                    qu.startPoint = callDate;
                if ((qu.endPoint == null) || (callDate.compareTo(qu.endPoint) > 0))
                    qu.endPoint = callDate;
                progressMonitor.step();
            }
            // Rate corrections are written once per slice, in a single updateRows call.
            if (!updates.isEmpty()) {
                com.taltetec.G4100.access.DatabaseSession.getInstance().updateRows(com.taltetec.G4100.tables.Call.getInstance(), update_keys, updateFields, updates);
            }
        }
        // updated all rates
        progressMonitor.reset();
        // The second phase steps once per group.
        progressMonitor.setMaximum(h.size());
        // / generate the invoices
        Vector l = new Vector();// invoice list
        // article ids
        LongValue fq = ((LongValue) com.taltetec.G4100.cache.ValueCache.getByName("llamadas_articulo_cuota"));
        // Together with fq, these five cached values are the articles for fee, in-schedule call,
        // in-schedule minute, out-of-schedule call and out-of-schedule minute lines.
        LongValue fc = ((LongValue) com.taltetec.G4100.cache.ValueCache.getByName("llamadas_articulo_llamada"));
        LongValue fm = ((LongValue) com.taltetec.G4100.cache.ValueCache.getByName("llamadas_articulo_minuto"));
        LongValue fco = ((LongValue) com.taltetec.G4100.cache.ValueCache.getByName("llamadas_articulo_llamada_fuera_hora"));
        LongValue fmo = ((LongValue) com.taltetec.G4100.cache.ValueCache.getByName("llamadas_articulo_minuto_fuera_hora"));
        // stores articles and data
        for (final ViewState p : ((Collection<ViewState>) h.values())) {
            // Minutes are rounded up per counter and per schedule side: 61 in-schedule seconds
            // plus 30 out-of-schedule seconds give 2 + 1 = 3 minutes.
            long total_minutos = 0;
            for (Map.Entry<Long, CallCounters> i : p.cache.entrySet()) {
                CallCounters cc = i.getValue();
                total_minutos += Math.ceil(cc.inHourSeconds / 60.0);
                total_minutos += Math.ceil(cc.outHourSeconds / 60.0);
            }
            for (Map.Entry<Long, CallCounters> i : p.cache.entrySet()) {
                FormState fs = ((FormState) rateById.get(i.getKey()));
                // The first tier row, in stored order, whose threshold is at most the group's
                // total minutes replaces the rate's first, fourth and fifth prices. These values
                // stay on the shared FormState; if no row matches, the prices are left as they
                // are.
                for (Vector cct : ((Vector<Vector>) tierRates.getOrDefault(p.leftNode.getLong(), new Vector()))) {
                    if (((Integer) ((com.taltetec.G4100.datetime.Value) cct.get(0)).getObject()) <= total_minutos) {
                        fs.firstField = ((com.taltetec.G4100.datetime.DecimalValue) cct.get(1));
                        fs.fourthField = ((com.taltetec.G4100.datetime.DecimalValue) cct.get(2));
                        fs.fifthField = ((com.taltetec.G4100.datetime.DecimalValue) cct.get(3));
                        break;
                    }
                }
            }
            // Sum of price amounts times plain counts, compared with minimumAmount below.
            long total = 0;
            // Nine parallel vectors, one entry per invoice line at the same index, passed in this
            // order to createSalesInvoice. Every branch below must append to all nine.
            Vector _articulos = new Vector();
            Vector _arti_it_IVA = new Vector();
            Vector _arti_it_lote = new Vector();
            Vector _arti_it_sn = new Vector();
            Vector _arti_it_total = new Vector();
            Vector _arti_it_descpor = new Vector();
            Vector _arti_it_precioneto = new Vector();
            Vector _arti_it_iva = new Vector();
            Vector _arti_leyenda = new Vector();
            for (Map.Entry<Long, CallCounters> i : p.cache.entrySet()) {
                CallCounters cc = i.getValue();
                FormState fs = ((FormState) rateById.get(i.getKey()));
                // Fee line with quantity 1_000_000, since quantities are written as count ×
                // 1_000_000.
                if (fs.firstField.getAmount() != 0) {
                    _articulos.add(fq);
                    _arti_it_IVA.add(new LongValue(0L));
                    _arti_it_lote.add(new LongValue(0L));
                    _arti_it_sn.add(new TextValue(""));
                    _arti_it_total.add(new com.taltetec.G4100.datetime.DecimalValue(1_000_000L, 0));
                    _arti_it_descpor.add(new com.taltetec.G4100.datetime.DecimalValue(0L, 0));
                    _arti_it_precioneto.add(fs.firstField);
                    _arti_it_iva.add(new com.taltetec.G4100.datetime.CurrencyValue(0L, 0));
                    _arti_leyenda.add(new TextValue(fs.label + ": " + com.taltetec.G4100.app.text.Messages.get("cuota")));
                    total += fs.firstField.getAmount();
                }
                // An in-schedule call line needs both a nonzero per-call price and at least one
                // call.
                if ((fs.secondField.getAmount() != 0) && (cc.inHourCalls != 0)) {
                    _articulos.add(fc);
                    _arti_it_IVA.add(new LongValue(0L));
                    _arti_it_lote.add(new LongValue(0L));
                    _arti_it_sn.add(new TextValue(""));
                    _arti_it_total.add(new com.taltetec.G4100.datetime.DecimalValue(cc.inHourCalls * 1_000_000L, 0));
                    _arti_it_descpor.add(new com.taltetec.G4100.datetime.DecimalValue(0L, 0));
                    _arti_it_precioneto.add(fs.secondField);
                    _arti_it_iva.add(new com.taltetec.G4100.datetime.CurrencyValue(0L, 0));
                    _arti_leyenda.add(new TextValue(fs.label + ": " + com.taltetec.G4100.app.text.Messages.get("llamadas") + " " + com.taltetec.G4100.app.text.Messages.get("enHorario")));
                    total += (fs.secondField.getAmount() * cc.inHourCalls);
                }
                // 125 seconds round up to 3 minutes, so the quantity is 3_000_000 and the total
                // grows by the fourth price times 3. The line is added even when that price is
                // zero.
                if (cc.inHourSeconds != 0) {
                    _articulos.add(fm);
                    _arti_it_IVA.add(new LongValue(0L));
                    _arti_it_lote.add(new LongValue(0L));
                    _arti_it_sn.add(new TextValue(""));
                    _arti_it_total.add(new com.taltetec.G4100.datetime.DecimalValue(((long) Math.ceil(cc.inHourSeconds / 60.0)) * 1_000_000L, 0));
                    _arti_it_descpor.add(new com.taltetec.G4100.datetime.DecimalValue(0L, 0));
                    _arti_it_precioneto.add(fs.fourthField);
                    _arti_it_iva.add(new com.taltetec.G4100.datetime.CurrencyValue(0L, 0));
                    _arti_leyenda.add(new TextValue(fs.label + ": " + com.taltetec.G4100.app.text.Messages.get("minutos") + " " + com.taltetec.G4100.app.text.Messages.get("enHorario")));
                    total += (fs.fourthField.getAmount() * (long) Math.ceil(cc.inHourSeconds / 60.0));
                }
                // Out-of-schedule calls use the third price, or the second price when the third is
                // zero.
                if (((fs.thirdField.getAmount() != 0) || (fs.secondField.getAmount() != 0)) && (cc.outHourCalls != 0)) {
                    _articulos.add(fco);
                    _arti_it_IVA.add(new LongValue(0L));
                    _arti_it_lote.add(new LongValue(0L));
                    _arti_it_sn.add(new TextValue(""));
                    _arti_it_total.add(new com.taltetec.G4100.datetime.DecimalValue(cc.outHourCalls * 1_000_000L, 0));
                    _arti_it_descpor.add(new com.taltetec.G4100.datetime.DecimalValue(0L, 0));
                    if (fs.thirdField.getAmount() != 0) {
                        _arti_it_precioneto.add(fs.thirdField);
                        total += fs.thirdField.getAmount() * cc.outHourCalls;
                    } else {
                        _arti_it_precioneto.add(fs.secondField);
                        total += fs.secondField.getAmount() * cc.outHourCalls;
                    }
                    _arti_it_iva.add(new com.taltetec.G4100.datetime.CurrencyValue(0L, 0));
                    _arti_leyenda.add(new TextValue(fs.label + ": " + com.taltetec.G4100.app.text.Messages.get("llamadas") + " " + com.taltetec.G4100.app.text.Messages.get("fueraHorario")));
                }
                // Out-of-schedule minutes use the fifth price, or the fourth price when the fifth
                // is zero.
                if (cc.outHourSeconds != 0) {
                    _articulos.add(fmo);
                    _arti_it_IVA.add(new LongValue(0L));
                    _arti_it_lote.add(new LongValue(0L));
                    _arti_it_sn.add(new TextValue(""));
                    _arti_it_total.add(new com.taltetec.G4100.datetime.DecimalValue(((long) Math.ceil(cc.outHourSeconds / 60.0)) * 1_000_000L, 0));
                    _arti_it_descpor.add(new com.taltetec.G4100.datetime.DecimalValue(0L, 0));
                    if (fs.fifthField.getAmount() != 0) {
                        _arti_it_precioneto.add(fs.fifthField);
                        total += fs.fifthField.getAmount() * (long) Math.ceil(cc.outHourSeconds / 60.0);
                    } else {
                        _arti_it_precioneto.add(fs.fourthField);
                        total += fs.fourthField.getAmount() * (long) Math.ceil(cc.outHourSeconds / 60.0);
                    }
                    _arti_it_iva.add(new com.taltetec.G4100.datetime.CurrencyValue(0L, 0));
                    _arti_leyenda.add(new TextValue(fs.label + ": " + com.taltetec.G4100.app.text.Messages.get("minutos") + " " + com.taltetec.G4100.app.text.Messages.get("fueraHorario")));
                }
            }
            if (addServiceLines && p.startPoint != null) {
                // Every ContractDocument condition below goes through this FilterList built on
                // ContractLines field 0.
                FilterList fito = new FilterList((com.taltetec.G4100.field.ListField) com.taltetec.G4100.tables.ContractLines.getInstance().getField(0), true);
                {
                    // The column order here maps to the nine line vectors through indexes 0 to 8
                    // read below.
                    Vector fl = new Vector();
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(1)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(9)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(8)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(11)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(2)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(13)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(3)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(4)));
                    fl.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractLines.getInstance().getField(10)));
                    Vector f2all = new Vector();
                    // Contract documents must have field 71 equal to 3 and match the group's
                    // leftNode in field 3 and rightNode in field 0.
                    f2all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(71), fito), new LongValue(3L)));
                    f2all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(3), fito), p.leftNode));
                    f2all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(0), fito), p.rightNode));
                    // Two compound nodes, each pairing a condition on a null value with a
                    // comparison: field 65 against the group's last call date, field 66 against
                    // its first.
                    f2all.add(new com.taltetec.G4100.core.query.FilterNode(6));
                    ((com.taltetec.G4100.core.query.FilterNode) f2all.lastElement()).children.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(65), fito), null, 12));
                    ((com.taltetec.G4100.core.query.FilterNode) f2all.lastElement()).children.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(65), fito), p.endPoint, 4));
                    f2all.add(new com.taltetec.G4100.core.query.FilterNode(6));
                    ((com.taltetec.G4100.core.query.FilterNode) f2all.lastElement()).children.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(66), fito), null, 12));
                    ((com.taltetec.G4100.core.query.FilterNode) f2all.lastElement()).children.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.ContractDocument.getStandard().getField(66), fito), p.startPoint, 3));
                    Vector cc = com.taltetec.G4100.access.DatabaseSession.getInstance().select(com.taltetec.G4100.tables.ContractLines.getInstance(), fl, f2all, 0, null, null, false);
                    for (final Vector i : ((Vector<Vector>) cc)) {
                        _articulos.add(((LongValue) i.get(0)));
                        _arti_it_IVA.add(((LongValue) i.get(1)));
                        _arti_it_lote.add(((LongValue) i.get(2)));
                        _arti_it_sn.add(((TextValue) i.get(3)));
                        _arti_it_total.add(((com.taltetec.G4100.datetime.DecimalValue) i.get(4)));
                        _arti_it_descpor.add(((com.taltetec.G4100.datetime.DecimalValue) i.get(5)));
                        _arti_it_precioneto.add(((com.taltetec.G4100.datetime.DecimalValue) i.get(6)));
                        _arti_it_iva.add(((com.taltetec.G4100.datetime.CurrencyValue) i.get(7)));
                        _arti_leyenda.add(((TextValue) i.get(8)));
                        // Contract line totals use multiplyRoundMicros on the raw quantity and
                        // price longs instead of the plain count products used above.
                        total += com.taltetec.G4100.report.FixedPointMath.multiplyRoundMicros((Long) ((com.taltetec.G4100.datetime.Value) i.get(4)).getObject(), (Long) ((com.taltetec.G4100.datetime.Value) i.get(6)).getObject());
                    }
                }
            }
            // Groups below the minimum create nothing, and their calls keep field 12 at 0, so a
            // later run selects them again.
            if (total >= minimumAmount.getAmount()) {
                // The invoice text reads "desde <from> hasta <to>", taken from the owner's two
                // date range controls.
                l.add(com.taltetec.G4100.pricing.DocumentGenerator.createSalesInvoice(com.taltetec.G4100.access.DatabaseSession.getInstance(), com.taltetec.G4100.Aplicacion.connectionState.getKey(), com.taltetec.G4100.tables.InvoiceListView.getInvoiceView(), _articulos, _arti_it_IVA, _arti_it_lote, _arti_it_sn, _arti_it_total, _arti_it_descpor, _arti_it_precioneto, _arti_it_iva, _arti_leyenda, p.leftNode, p.rightNode, new LongValue(0L), new TextValue(""), new TextValue(((com.taltetec.G4100.app.text.Messages.get("desde") + " " + ((com.taltetec.G4100.ui.field.BaseField) owner.dateRange.getControls().get(0)).getValue().asText()) + " ") + ((com.taltetec.G4100.app.text.Messages.get("hasta").toLowerCase() + " ") + ((com.taltetec.G4100.ui.field.BaseField) owner.dateRange.getControls().get(1)).getValue().asText())), owner.clientFilter.getDate(), null, null));
                // Field 12 of every call in the group is set to the invoice just appended to l.
                Vector k = new Vector();
                k.add(com.taltetec.G4100.tables.Call.getInstance().getField(12));
                Vector v = new Vector();
                v.add(((com.taltetec.G4100.datetime.Value) l.lastElement()));
                // Call ids are written in batches of 1000; 2300 ids give 1000, 1000 and 300.
                for (Vector i : ((Vector<Vector>) com.taltetec.G4100.access.DatabaseSession.partitionList(p.children, 1000))) {
                    com.taltetec.G4100.access.DatabaseSession.getInstance().updateEach(com.taltetec.G4100.tables.Call.getInstance(), i, k, v);
                }
            }
            // Stepped for every group, whether or not an invoice was created.
            progressMonitor.step();
        }
        progressMonitor.finish();
        // Reports how many invoices were made; on yes, opens the invoice listing filtered to
        // exactly those ids.
        if (com.taltetec.G4100.dialog.Dialogs.confirm(com.taltetec.G4100.app.text.Messages.format("seHanGenerado12", new String[]{ String.valueOf(l.size()), com.taltetec.G4100.app.text.Messages.get("facturas") }) + "\n" + com.taltetec.G4100.app.text.Messages.get("deseasAbrirLosDocumentosGenerados")) == JOptionPane.YES_OPTION) {
            Vector sal = new Vector();
            sal.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.InvoiceListView.getInvoiceView().getIdField()), l));
            com.taltetec.G4100.report.MenuActions.showListing(((com.taltetec.G4100.tables.Section) com.taltetec.G4100.tables.InvoiceListView.getInvoiceView()), sal);
        }
    }

    /**
     * Parameters map as call→calls, rate_by_k→rateByKey, rate_by_v→rateById, updObjs→updateFields
     * and ratesC→tierRates; no work starts until start() runs run().
     */
    CallBillingThread(InvoiceBillingPanel owner, String name, Vector call, Vector rates, HashMap rate_by_k, HashMap rate_by_v, boolean groupByPeriod, com.taltetec.G4100.dialog.ProgressDialog progressMonitor, Vector updObjs, HashMap ratesC, boolean addServiceLines, com.taltetec.G4100.datetime.DecimalValue minimumAmount) {
        super(name);
        this.owner = owner;
        calls = call;
        this.rates = rates;
        rateByKey = rate_by_k;
        rateById = rate_by_v;
        this.groupByPeriod = groupByPeriod;
        this.progressMonitor = progressMonitor;
        updateFields = updObjs;
        tierRates = ratesC;
        this.addServiceLines = addServiceLines;
        this.minimumAmount = minimumAmount;
    }
}
