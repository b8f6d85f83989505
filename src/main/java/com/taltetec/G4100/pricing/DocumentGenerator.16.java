package com.taltetec.G4100.pricing;

import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.core.columns.Column;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.query.FilterList;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.AlbaranView;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.OrderDocument;
import com.taltetec.G4100.core.tables.BudgetDocument;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.ShippingMethods;
import com.taltetec.G4100.core.tables.ShippingPriceTable;
import com.taltetec.G4100.core.tables.TrazabilidadPedidosFabricacion;
import com.taltetec.G4100.core.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.core.tables.TrazabilidadPresupuestosCobros;
import com.taltetec.G4100.core.tables.TrazabilidadPresupuestosPedidos;
import com.taltetec.G4100.core.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.core.tables.DeliveryNoteCollectionTrace;
import com.taltetec.G4100.core.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.core.tables.ContractInvoiceTrace;
import com.taltetec.G4100.core.tables.ManufacturingDeliveryNoteTrace;
import com.taltetec.G4100.core.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.core.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.core.tables.OrderCollectionTrace;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import java.util.Vector;
import javax.swing.SortOrder;

/**
 * Static helpers over commercial documents: merging several documents into one, and filling in
 * shipping data.
 */
public class DocumentGenerator {

    /**
     * Fusiona los documentos indicados en uno solo. Verifica que no se haya contabilizado
     * ninguna factura si es de ventas (un condicionante para unificarlas será que sean del
     * mismo estado, mismo cliente, y ninguna haya sido contabilizada).
     *
     * @param vClaves claves de los documentos a fusionar
     * @return El nuevo numero de documento comercial, o bien null si no ha realizado la
     * fusión porque alguna factura ya está contabilizada o los documentos no coinciden en
     * cliente o situación.
     */
    public static LongValue checkNotManagedYet(DocumentoComercial table, Vector vClaves) {
        // The journal check and the customer and state checks all return null before any write, so
        // a refused merge changes nothing. Only invoices are checked against journal entries, by
        // journal item 7 matching any of the keys.
        if (table instanceof InvoiceListView) {
            Vector vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(7)), vClaves));
            if (DatabaseSession.getInstance().countFor(JournalEntries.getInstance(), vFiltros) > 0) {
                Dialogs.showError(Messages.get("algunaDeLasFacturasYaHaSidoContabilizada"));
                return null;
            }
        }

        long lCliente = -1;
        long lEstado = -1;
        LongValue idNumero = null;

        // vam a rellenar un vector de cosa a juntar otro con los valores a sustituir.
        Vector vFusionar = (Vector) vClaves.clone();

        // obtener el número de cada uno de los campos que necesitamos de las tablas, la del documento a fusionar
        Vector vTablasDoc = new Vector();
        vTablasDoc.add(new FilterCondition(table.getHelper()));
        vTablasDoc.add(new FilterCondition(table.getItem(3)));
        vTablasDoc.add(new FilterCondition(table.getItem(16)));

        Vector vFiltroDoc = new Vector();
        vFiltroDoc.add(new FilterNode(new FilterCondition(table.getHelper()), vFusionar));

        // The first document by the table's sort field, ascending, is kept and the rest are
        // absorbed into it. For keys 12, 10 and 11 sorting as 10, 11, 12, document 10 survives.
        Vector vDocumentos = DatabaseSession.getInstance().queryOrderedFull(table, vTablasDoc, vFiltroDoc, 0,
                new FilterCondition(table.getSortField()), SortOrder.ASCENDING, false);
        for (Vector vValores : (Vector<Vector>) vDocumentos) {
            // -1 marks that no row has been read yet. The first row fixes the customer and state
            // that every other document must match.
            if (lCliente == -1) {
                idNumero = (LongValue) vValores.elementAt(0);
                lCliente = (Long) ((Value) vValores.elementAt(1)).getValue();
                lEstado = (Long) ((Value) vValores.elementAt(2)).getValue();
            } else {
                if (lCliente != (Long) ((Value) vValores.elementAt(1)).getValue()) {
                    Dialogs.showError(Messages.format("elCampo1NoCoincide", new String[]{Messages.get("cliente")}));
                    return null;
                }
                if (lEstado != (Long) ((Value) vValores.elementAt(2)).getValue()) {
                    Dialogs.showError(Messages.format("elCampo1NoCoincide", new String[]{Messages.get("situacion")}));
                    return null;
                }
            }
        }

        // quitamos de en medio el número que va a ser nuestro
        vFusionar.removeElement(idNumero);
        // From here vFusionar holds only the absorbed keys. It is a clone, so the removal leaves
        // the caller's vClaves unchanged.
        vFiltroDoc = new Vector();
        vFiltroDoc.add(new FilterNode(new FilterCondition(table.lineas.getItem(0)), vFusionar));

        Vector vColumnas = new Vector();
        vColumnas.add(table.lineas.getItem(0));

        Vector vValores = new Vector();
        vValores.add(idNumero);

        // The absorbed documents' lines move to the kept one by rewriting their document column.
        // This happens before the documents are deleted below, so no line is left pointing at a
        // removed document.
        DatabaseSession.getInstance().replaceRecords(table.lineas, vFiltroDoc, vColumnas, vValores);

        for (Section s : (Vector<Section>) getPrimaryTypes(table)) {
            Vector vTrazas = new Vector();
            vTrazas.add(new FilterCondition(s.getHelper()));
            vTrazas.add(new FilterCondition(s.getItem(1)));
            // Only trace tables with more than two columns carry an amount, and every size() > 2
            // check below depends on that column being read third.
            if (s.getItems().size() > 2) {
                vTrazas.add(new FilterCondition(s.getItem(2)));
            }

            Vector vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(0)), idNumero));

            Vector vBuscar = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);

            vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(0)), vFusionar));

            Vector vBuscados = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);
            Vector vLeidos = new Vector();
            Vector vLDecimal = new Vector();
            Vector vIncluir = new Vector();
            Vector vIDecimal = new Vector();
            Vector vBorrar = new Vector();

            // Worked example: kept document 10 has a trace to 5 for 100. Absorbed document 11 has
            // traces to 5 for 40 and to 7 for 30, and absorbed document 12 has one to 7 for 20.
            // Afterwards trace (10, 5) holds 140, a new trace (10, 7) holds 50, and the three
            // traces of 11 and 12 are deleted.
            for (Vector vTraza : (Vector<Vector>) vBuscados) {
                boolean bEncontrado = false;
                vLeidos.add((LongValue) vTraza.elementAt(0));
                // tenemos que averiguar si lo hemos leído o no...
                for (Vector vAComparar : (Vector<Vector>) vBuscar) {
                    // A trace from an absorbed document that points at a counterpart the kept
                    // document already links is folded into the kept trace, adding its amount.
                    // vLDecimal holds the kept trace keys and vIncluir their running totals at the
                    // same index.
                    if (((Value) vAComparar.elementAt(1)).equals(vTraza.elementAt(1))) {
                        bEncontrado = true;
                        if (vAComparar.size() > 2) {
                            // The totals grow only through add called on the DecimalValue stored
                            // in vIncluir or vBorrar; the return value of add is never used.
                            int iPos = vLDecimal.indexOf(vAComparar.elementAt(0));
                            if (iPos == -1) {
                                vLDecimal.add((LongValue) vAComparar.elementAt(0));
                                vIncluir.add((DecimalValue) vAComparar.elementAt(2));
                                iPos = vLDecimal.size() - 1;
                            }
                            ((DecimalValue) vIncluir.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                        }
                    }
                }
                // Counterparts the kept document has no trace to are gathered once each in
                // vIDecimal, with their amounts summed at the same index in vBorrar. Two absorbed
                // documents linked to one counterpart therefore give a single new trace.
                if (!bEncontrado) {
                    int iPos = vIDecimal.indexOf(vTraza.elementAt(1));
                    if (iPos == -1) {
                        vIDecimal.add((LongValue) vTraza.elementAt(1));
                        if (vTraza.size() > 2) {
                            vBorrar.add((DecimalValue) vTraza.elementAt(2));
                        }
                    } else if (vTraza.size() > 2) {
                        ((DecimalValue) vBorrar.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                    }
                }
            }

            // guardamos
            // Incluir clave que conservaremos...
            int i = 0;
            for (i = 0; i < vLDecimal.size(); i++) {
                Vector vIncluido = new Vector();
                vIncluido.add(s.getItem(2));

                Vector vBuscado = new Vector();
                vBuscado.add((Value) vIncluir.elementAt(i));
                DatabaseSession.getInstance().updateLinks(s, (LongValue) vLDecimal.elementAt(i), vIncluido, vBuscado);
            }

            // Añadir el nuevo identificador de documento...
            for (i = 0; i < vIDecimal.size(); i++) {
                Vector vBusqueda = new Vector();
                vBusqueda.add(s.getItem(0));
                vBusqueda.add(s.getItem(1));
                if (s.getItems().size() > 2) {
                    vBusqueda.add(s.getItem(2));
                }
                Vector vIBuscar = new Vector();
                vIBuscar.add(idNumero);
                vIBuscar.add((Value) vIDecimal.elementAt(i));
                if (s.getItems().size() > 2) {
                    vIBuscar.add((Value) vBorrar.elementAt(i));
                }
                // Writes a trace linking the kept document to the counterpart, with the summed
                // amount when the table has a third column.
                DatabaseSession.getInstance().firstRecord(s, vBusqueda, vIBuscar, false);
            }

            // Eliminar los identificadores (IMPORTANTE)
            if (vLeidos.size() > 0) {
                // Every trace of an absorbed document is deleted by its own key, whether it was
                // folded or copied. The keys were gathered before the inserts, so the rows just
                // written are not in this list.
                Vector vBusqueda = new Vector();
                vBusqueda.add(new FilterNode(new FilterCondition(s.getHelper()), vLeidos));
                DatabaseSession.getInstance().removeRecords(s, vBusqueda);
            }
        }

        // This is the same merge as above with the two key columns swapped: item 1 is the merged
        // document and item 0 the counterpart, so the read columns, filters and inserted values
        // follow that order. A trace table may appear in both lists, and then each pass handles
        // one side of it.
        for (Section s : (Vector<Section>) getSecondaryTypes(table)) {
            Vector vTrazas = new Vector();
            vTrazas.add(new FilterCondition(s.getHelper()));
            vTrazas.add(new FilterCondition(s.getItem(0)));
            if (s.getItems().size() > 2) {
                vTrazas.add(new FilterCondition(s.getItem(2)));
            }

            Vector vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(1)), idNumero));

            Vector vBuscar = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);

            vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(1)), vFusionar));

            Vector vBuscados = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);
            Vector vLeidos = new Vector();
            Vector vLDecimal = new Vector();
            Vector vIncluir = new Vector();
            Vector vIDecimal = new Vector();
            Vector vBorrar = new Vector();

            for (Vector vTraza : (Vector<Vector>) vBuscados) {
                boolean bEncontrado = false;
                vLeidos.add((LongValue) vTraza.elementAt(0));
                // tenemos que averiguar si lo hemos leído o no...
                for (Vector vAComparar : (Vector<Vector>) vBuscar) {
                    if (((Value) vAComparar.elementAt(1)).equals(vTraza.elementAt(1))) {
                        bEncontrado = true;
                        if (vAComparar.size() > 2) {
                            int iPos = vLDecimal.indexOf(vAComparar.elementAt(0));
                            if (iPos == -1) {
                                vLDecimal.add((LongValue) vAComparar.elementAt(0));
                                vIncluir.add((DecimalValue) vAComparar.elementAt(2));
                                iPos = vLDecimal.size() - 1;
                            }
                            ((DecimalValue) vIncluir.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                        }
                    }
                }
                if (!bEncontrado) {
                    int iPos = vIDecimal.indexOf(vTraza.elementAt(1));
                    if (iPos == -1) {
                        vIDecimal.add((LongValue) vTraza.elementAt(1));
                        if (vTraza.size() > 2) {
                            vBorrar.add((DecimalValue) vTraza.elementAt(2));
                        }
                    } else if (vTraza.size() > 2) {
                        ((DecimalValue) vBorrar.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                    }
                }
            }

            // guardamos
            // Incluir clave que conservaremos...
            int i = 0;
            for (i = 0; i < vLDecimal.size(); i++) {
                Vector vIncluido = new Vector();
                vIncluido.add(s.getItem(2));

                Vector vBuscado = new Vector();
                vBuscado.add((Value) vIncluir.elementAt(i));
                DatabaseSession.getInstance().updateLinks(s, (LongValue) vLDecimal.elementAt(i), vIncluido, vBuscado);
            }

            // Añadir el nuevo identificador de documento...
            for (i = 0; i < vIDecimal.size(); i++) {
                Vector vBusqueda = new Vector();
                vBusqueda.add(s.getItem(0));
                vBusqueda.add(s.getItem(1));
                if (s.getItems().size() > 2) {
                    vBusqueda.add(s.getItem(2));
                }
                Vector vIBuscar = new Vector();
                // The counterpart goes first and the kept document second, matching the column
                // order in vBusqueda.
                vIBuscar.add((Value) vIDecimal.elementAt(i));
                vIBuscar.add(idNumero);
                if (s.getItems().size() > 2) {
                    vIBuscar.add((Value) vBorrar.elementAt(i));
                }
                DatabaseSession.getInstance().firstRecord(s, vBusqueda, vIBuscar, false);
            }

            // Eliminar los identificadores (IMPORTANTE)
            if (vLeidos.size() > 0) {
                Vector vBusqueda = new Vector();
                vBusqueda.add(new FilterNode(new FilterCondition(s.getHelper()), vLeidos));
                DatabaseSession.getInstance().removeRecords(s, vBusqueda);
            }
        }

        // The absorbed documents' tax breakdown rows are deleted, not moved.
        Vector vBorrar = new Vector();
        vBorrar.add(new FilterNode(new FilterCondition(table.desgloseIva.getItem(0)), vFusionar));
        DatabaseSession.getInstance().removeRecords(table.desgloseIva, vBorrar);

        vBorrar = new Vector();
        vBorrar.add(new FilterNode(new FilterCondition(table.getHelper()), vFusionar));
        DatabaseSession.getInstance().removeRecords(table, vBorrar);

        // These calls run last, after lines and traces have moved and the absorbed documents are
        // removed, so the kept document is recalculated from the merged content.
        table.recalculate(DatabaseSession.getInstance(), idNumero, 0, 0);
        table.recalculate(DatabaseSession.getInstance(), idNumero, 1, 0);
        table.recalculate(DatabaseSession.getInstance(), idNumero, 2, 0);

        return idNumero;
    }

    /**
     * Lists the trace tables whose item 0 is a document of the given type; getSecondaryTypes lists
     * those whose item 1 is. A type with no entry gets an empty list, and its traces are not
     * merged.
     */
    private static Vector getPrimaryTypes(DocumentoComercial table1) {
        Vector vListas = new Vector();
        if (table1 instanceof BudgetDocument) {
            vListas.add(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos());
            vListas.add(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros());
        } else if (table1 instanceof OrderDocument) {
            vListas.add(OrderDeliveryNoteTrace.getInstance());
            vListas.add(OrderCollectionTrace.getInstance());
            vListas.add(TrazabilidadPedidosPedidosC.getTrazabilidadPedidosPedidosC());
            vListas.add(TrazabilidadPedidosFabricacion.getTrazabilidadPedidosFabricacion());
        } else if (table1 instanceof AlbaranView) {
            vListas.add(DeliveryNoteInvoiceTrace.getInstance());
            vListas.add(DeliveryNoteCollectionTrace.getInstance());
            vListas.add(DeliveryNoteTraceability.getInstance());
        } else if (table1 instanceof InvoiceListView) {
            vListas.add(SalesInvoiceCollectionTrace.getInstance());
        }
        return vListas;
    }

    private static Vector getSecondaryTypes(DocumentoComercial table1) {
        Vector vListas = new Vector();
        if (table1 instanceof OrderDocument) {
            vListas.add(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos());
        } else if (table1 instanceof AlbaranView) {
            vListas.add(OrderDeliveryNoteTrace.getInstance());
            vListas.add(DeliveryNoteTraceability.getInstance());
            vListas.add(ManufacturingDeliveryNoteTrace.getInstance());
        } else if (table1 instanceof InvoiceListView) {
            vListas.add(DeliveryNoteInvoiceTrace.getInstance());
            vListas.add(ContractInvoiceTrace.getInstance());
        }
        return vListas;
    }

    /**
     * Actualizar el Importe de cada transporte
     */
    public static void updateBalances(final DocumentoComercial table1, final Vector vClavesPrepago) {
        // Writes a ShippingMethods key into item 31 and that method's item 2 into item 22. Only
        // documents from vClavesPrepago whose item 22 and item 31 are both 0 are read, so
        // documents already filled are skipped on a later run. The person columns are reached
        // through the document's item 3.
        FilterList vID = new FilterList();
        vID.addCriterion((Column) table1.getItem(3), true);
        Vector vICampos = new Vector();
        vICampos.add(new FilterCondition(table1.getHelper()));
        vICampos.add(new FilterCondition(table1.getItem(32)));
        vICampos.add(new FilterCondition(PersonaTable.getInstance().getItem(20), vID));
        Vector vIFiltro = new Vector();
        vIFiltro.add(new FilterNode(new FilterCondition(table1.getHelper()), vClavesPrepago));
        vIFiltro.add(new FilterNode(new FilterCondition(table1.getItem(22)), new LongValue(0L)));
        vIFiltro.add(new FilterNode(new FilterCondition(table1.getItem(31)), new LongValue(0L)));
        vIFiltro.add(new FilterNode(new FilterCondition(PersonaTable.getInstance().getItem(20), vID), new LongValue(0L), 8));
        Vector vRT = DatabaseSession.getInstance().queryOrderedFull(table1, vICampos, vIFiltro, 0, null, null,
                false);

        // The price lookup filters are built once, and their values are replaced for each
        // document. The indexes written in the loop (0, the first child of 1, and 2) follow this
        // construction order. The second child of node 1, item 2 equal to 0, stays fixed.
        vID = new FilterList();
        vID.addCriterion((Column) ShippingPriceTable.getInstance().getItem(0), true);

        vICampos = new Vector();
        vICampos.add(new FilterCondition(ShippingMethods.getInstance().getHelper(), vID));
        vICampos.add(new FilterCondition(ShippingMethods.getInstance().getItem(2), vID));

        vIFiltro = new Vector();
        vIFiltro.add(new FilterNode(new FilterCondition(ShippingPriceTable.getInstance().getItem(1)), new LongValue(0L)));
        vIFiltro.add(new FilterNode(6));
        ((FilterNode) vIFiltro.lastElement()).children
            .add(new FilterNode(new FilterCondition(ShippingPriceTable.getInstance().getItem(2)), new DecimalValue(0L, 0), 3));
        ((FilterNode) vIFiltro.lastElement()).children
            .add(new FilterNode(new FilterCondition(ShippingPriceTable.getInstance().getItem(2)), new DecimalValue(0L, 0)));
        vIFiltro.add(new FilterNode(new FilterCondition(ShippingMethods.getInstance().getItem(4), vID), new DecimalValue(0L, 0), 4));

        // This order must match the values taken from the result: item 31 receives the method key
        // and item 22 its item 2.
        Vector vFCampos = new Vector();
        vFCampos.add(table1.getItem(31));
        vFCampos.add(table1.getItem(22));

        // Obtenemos el importe a aplicar...
        for (Vector vValores : (Vector<Vector>) vRT) {
            ((FilterNode) vIFiltro.elementAt(0)).value = (Value) vValores.elementAt(2);
            ((FilterNode) ((FilterNode) vIFiltro.elementAt(1)).children.elementAt(0)).value = (Value) vValores
                .elementAt(1);
            ((FilterNode) vIFiltro.elementAt(2)).value = (Value) vValores.elementAt(1);

            // Each vRT row holds the document key, item 32 and the person's item 20 at positions
            // 0, 1 and 2. Only the first row by ShippingMethods item 8, descending, is used, and a
            // document with no matching row is left unchanged.
            Vector vResultado = DatabaseSession.getInstance().queryOrderedFull(ShippingPriceTable.getInstance(), vICampos,
                vIFiltro, 1, new FilterCondition(ShippingMethods.getInstance().getItem(8), vID), SortOrder.DESCENDING, false);
            if (vResultado.size() > 0) {
                Vector vCFiltro = new Vector();
                vCFiltro.add((Value) ((Vector) vResultado.elementAt(0)).elementAt(0));
                vCFiltro.add((Value) ((Vector) vResultado.elementAt(0)).elementAt(1));
                DatabaseSession.getInstance().updateLinks(table1, (LongValue) vValores.elementAt(0), vFCampos,
                    vCFiltro);
            }
        }
    }
}
