package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.model.conditions.FilterCondition;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.tables.AlbaranView;
import com.taltetec.G4100.model.tables.ChangeLog;
import com.taltetec.G4100.model.tables.DeliveryNoteBreakdownDef;
import com.taltetec.G4100.model.tables.DeliveryNoteLines;
import com.taltetec.G4100.model.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.PedidosLineasView;
import com.taltetec.G4100.model.tables.SalesOrderBreakdownDef;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.database.DatabaseSession;
import com.taltetec.G4100.report.i18n.Messages;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;

public class DocumentGenerator {

	public static void generateReports(Vector vIdsPedido, CalendarDate fechaEntrega) {
		// Logging and verbose output stay off for the whole bulk insert. The catch below takes
		// every Throwable, so both are switched back on at the end even after a failure.
		DatabaseSession.getInstance().setVerbose(false);
		DatabaseSession.getInstance().setLogEnabled(false);
		try {
			HashMap hm = new HashMap();
			Vector vColumnasPedido = new Vector();
			vColumnasPedido.add(new FilterCondition(OrderDocument.getStandardInstance().getIdItem()));
			// Each row holds the id first, then items 0 to 64. The id is removed again below, so
			// the row lines up with delivery note items 0 to 64.
			for (int n = 0 ; n < 65 ; n++) {
				vColumnasPedido.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(n)));
			}

			Vector vFiltrosPedido = new Vector();
			vFiltrosPedido.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getIdItem()), vIdsPedido));

			// Rows come back in ascending id order. The pairing of order ids with new delivery
			// note ids below depends on this order being kept.
			Vector vPedidos = DatabaseSession.getInstance().queryOrderedFull(OrderDocument.getStandardInstance(), vColumnasPedido, vFiltrosPedido, 0, (FilterCondition) vColumnasPedido.firstElement(), SortOrder.ASCENDING, false);
			Vector vIdPedidos = new Vector();
			// Guardar IDs pedido, quitarlos de cada fila y poner la fecha de entrega.
			for (Vector vPedido : ((Vector<Vector>) vPedidos)) {
				vIdPedidos.add((LongValue) vPedido.get(0));
				vPedido.removeElementAt(0);
				// After the id is removed, index 1 holds order item 1. It is overwritten with the
				// delivery date.
				vPedido.setElementAt(fechaEntrega, 1);
			}

			// Insertar albaranes
			Vector vColumnasAlbaran = new Vector();
			for (int n = 0 ; n < 65 ; n++) {
				vColumnasAlbaran.add(AlbaranView.getAlbaran().getItem(n));
			}
			// Item 70 takes the value 1 appended to every row below.
			vColumnasAlbaran.add(AlbaranView.getAlbaran().getItem(70));
			// Añadir agrupado =1 a cada fila de vPedidos.
			for (Vector vPedido : ((Vector<Vector>) vPedidos)) vPedido.add(new LongValue(1L));
			// The returned vector is used as the new delivery note ids. It is taken to follow the
			// order of the rows passed in.
			Vector vIdsAlbaran = DatabaseSession.getInstance().queryAll(AlbaranView.getAlbaran(), vColumnasAlbaran, vPedidos, true);
			// A continuación se han de relacionar los ids de vIdsPedido con los de vIdsAlbaran
			// para insertar las líneas de albarán.
			for (int n = 0; n < vIdPedidos.size() && n < vIdsAlbaran.size() ; n++) {
				hm.put(((LongValue) vIdPedidos.get(n)).getLongValue(), ((LongValue) vIdsAlbaran.get(n)).getLongValue());
			}
			// Insertar líneas de albarán
			Vector vColumnasLineas1 = new Vector();
			for (int n = 0 ; n < 20 ; n++) {
				vColumnasLineas1.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(n)));
			}
			Vector vFiltrosLineas1 = new Vector();
			vFiltrosLineas1.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(0)), vIdsPedido));
			Vector vLineas1 = DatabaseSession.getInstance().queryOrderedFull(PedidosLineasView.getPedidosLineas(), vColumnasLineas1, vFiltrosLineas1, 0, (FilterCondition) vColumnasLineas1.firstElement(), SortOrder.ASCENDING, false);
			for (Vector vLinea : ((Vector<Vector>) vLineas1)) {
				// Column 0 holds the order id and is replaced with its delivery note id. The
				// lookup only matches if getValue() yields a Long equal to the key stored from
				// getLongValue().
				vLinea.setElementAt(new LongValue((Long) hm.get(((Value) vLinea.get(0)).getValue())), 0);
			}
			Vector vColumnasLineas2 = new Vector();
			for (int n = 0 ; n < 20 ; n++) {
				vColumnasLineas2.add(DeliveryNoteLines.getInstance().getItem(n));
			}
			DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(), vColumnasLineas2, vLineas1, false);
			Vector vColumnasDesg1 = new Vector();
			for (int n = 0; n < SalesOrderBreakdownDef.getInstance().getItems().size(); n++)
				vColumnasDesg1.add(new FilterCondition(SalesOrderBreakdownDef.getInstance().getItem(n)));
			Vector vFiltrosDesg1 = new Vector();
			vFiltrosDesg1.add(new FilterNode(new FilterCondition(SalesOrderBreakdownDef.getInstance().getItem(0)), vIdsPedido));
			Vector vDesg1 = DatabaseSession.getInstance().queryOrderedFull(SalesOrderBreakdownDef.getInstance(), vColumnasDesg1, vFiltrosDesg1, 0, (FilterCondition) vColumnasDesg1.firstElement(), SortOrder.ASCENDING, false);
			for (Vector vDesg : ((Vector<Vector>) vDesg1)) {
				// The order id is swapped for the delivery note id here too, in the same way as
				// for the lines.
				vDesg.setElementAt(new LongValue((Long) hm.get(((Value) vDesg.get(0)).getValue())), 0);
			}
			Vector vColumnasDesg2 = new Vector();
			for (int n = 0; n < DeliveryNoteBreakdownDef.getInstance().getItems().size(); n++)
				vColumnasDesg2.add(DeliveryNoteBreakdownDef.getInstance().getItem(n));
			DatabaseSession.getInstance().queryAll(DeliveryNoteBreakdownDef.getInstance(), vColumnasDesg2, vDesg1, false);
			// Crear resguardos
			Vector vColumnasResguardos = new Vector();
			vColumnasResguardos.add(OrderDeliveryNoteTrace.getInstance().getItem(0));
			vColumnasResguardos.add(OrderDeliveryNoteTrace.getInstance().getItem(1));
			Vector vFilasResguardos = new Vector();
			// The trace rows use the same pairing by position as the map above.
			for (int n = 0; n < vIdPedidos.size() && n < vIdsAlbaran.size() ; n++) {
				Vector vFila = new Vector();
				vFila.add((Value) vIdPedidos.get(n));
				vFila.add((Value) vIdsAlbaran.get(n));
				vFilasResguardos.add(vFila);
			}
			DatabaseSession.getInstance().queryAll(OrderDeliveryNoteTrace.getInstance(), vColumnasResguardos, vFilasResguardos, false);
			// Guardar registro de los cambios (RegCambios.)
			ChangeLog registroCambios = new ChangeLog(AlbaranView.getAlbaran());
			Vector vColRegCambios = new Vector();
			Vector vFilRegCambios = new Vector();
			vColRegCambios.add(registroCambios.getItem(0));
			vColRegCambios.add(registroCambios.getItem(3));
			vColRegCambios.add(registroCambios.getItem(6));
			// One change-log entry is written for each delivery note created.
			for (LongValue lvIdCabeceraAlbaran : (Vector<LongValue>) vIdsAlbaran) {
				Vector vFil = new Vector();
				vFil.add(lvIdCabeceraAlbaran);
				vFil.add(new TextValue(Messages.get("nuevaFicha")));
				vFil.add(Aplicacion.connectionState.getCurrentDateTime());
				vFilRegCambios.add(vFil);
			}
			DatabaseSession.getInstance().queryAll(registroCambios, vColRegCambios, vFilRegCambios, false);
			// Only a return value of 0 opens the listing, filtered to the new delivery notes.
			if (Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
				Vector vFiltros = new Vector();
				vFiltros.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getIdItem()), vIdsAlbaran));
				MenuActions.showListing((Section) AlbaranView.getAlbaran(), vFiltros);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		DatabaseSession.getInstance().setLogEnabled(true);
		DatabaseSession.getInstance().setVerbose(true);
	}

}
