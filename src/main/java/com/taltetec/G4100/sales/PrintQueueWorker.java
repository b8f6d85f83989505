/*
 * Runs as a background thread that prints entries queued for POS origins. It first resolves an
 * optional print layout from the cached setting and stops with an error if the layout's primary
 * form does not match the owner's document type. It then maps origin ids to printer names for
 * origins whose printer is installed and deletes stale queue entries. Finally, until the owner
 * allows closing, it fetches the first queued entry in ascending field 2 order for those origins
 * every ten seconds and prints it through the layout or the ticket printer.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.print.TicketPrinter;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Origins;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.TpvOriginTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.HashMap;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.SortOrder;

/**
 * Thread de procesamiento de la cola de impresión de origenes de TPV.
 * Mientras el panel POS no se cierre, cada 10 segundos toma el registro mas antiguo
 * de la cola para los origenes con impresora en el sistema y lo imprime.
 */
class PrintQueueWorker extends Thread {

	final PosScreen owner;

	/**
	 * Crea un worker de cola de impresión para el panel POS propietario.
	 *
	 * @param owner	 panel POS propietario
	 * @param name	 nombre del thread
	 */
	PrintQueueWorker(PosScreen owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		PrintLayout printFormat = null;

		// The setting is optional; when it is missing or not positive, printFormat stays null and
		// each entry is printed with the ticket printer instead.
		LongValue formatbId = (LongValue) ValueCache.getByName("formato_origenes_tpv");
		if (formatbId != null && formatbId.getValue5() > 0) {
			printFormat = new PrintLayout(DatabaseSession.getInstance(), formatbId);

			// The empty branch accepts the layout; any pairing of primary form and document type
			// not listed here aborts the thread before anything is queried.
			if (printFormat.primaryForm instanceof PresupuestosLineasView && owner.documentType instanceof BudgetDocument
			|| printFormat.primaryForm instanceof PedidosLineasView && owner.documentType instanceof OrderDocument
			|| printFormat.primaryForm instanceof DeliveryNoteLines && owner.documentType instanceof AlbaranView
			|| printFormat.primaryForm instanceof FacturasLineasView && owner.documentType instanceof InvoiceListView) {

			} else {
				Dialogs.showError(Messages.get("formatoNoValido"));
				return;
			}
		}

		int i;
		int j;
		HashMap dict = new HashMap();
		Vector availableOrigins = new Vector();

		Vector tableFields = new Vector();
		Vector groups = new Vector();

		Vector systemPrinters = new Vector();
		// Passing null for both flavor and attributes asks for every installed print service.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (i = 0; i < services.length; i++) {
			systemPrinters.add(services[i].getName());
		}

		// Each origin row returns its key at index 0 and field 1 at index 1; field 1 is compared
		// against the installed printer names.
		tableFields.add(new FilterCondition(Origins.getInstance().getKeyField()));
		tableFields.add(new FilterCondition(Origins.getInstance().getField(1)));

		Vector vec = DatabaseSession.getInstance().queryOrderedFull(Origins.getInstance(), tableFields, groups, 0,
				null, null, false);
		for (j = 0; j < vec.size(); j++) {
			Vector record = (Vector) vec.elementAt(j);
			// Origins whose printer is not installed are left out of both the id-to-name map and
			// the queue filter, so their entries are never fetched.
			if (systemPrinters.contains(((Value) record.elementAt(1)).asText())) {
				dict.put((Long) ((Value) record.elementAt(0)).getValue(),
						((Value) record.elementAt(1)).asText());
				availableOrigins.add((LongValue) record.elementAt(0));
			}
		}

		// Borra de la cola los registros anteriores a un dia
		Vector filters = new Vector();
		// This cleanup runs once when the thread starts, so entries that pass the one-day age
		// while the loop is running are not removed here.
		filters.add(new FilterNode(new FilterCondition(
				TpvOriginTable.getInstance().getField(2)), new DateTime(true)
				.addDays(-1), 9));
		DatabaseSession.getInstance().removeRecords(TpvOriginTable.getInstance(), filters);

		groups = new Vector();
		// Selects queue field 0 as the printed id and field 1 as the origin; rows are read back by
		// these positions.
		groups.add(new FilterCondition(TpvOriginTable.getInstance().getField(0)));
		groups.add(new FilterCondition(TpvOriginTable.getInstance().getField(1)));

		Vector filterOrigins = new Vector();
		filterOrigins.add(new FilterNode(new FilterCondition(
				TpvOriginTable.getInstance().getField(1)), availableOrigins));
		// With no usable origin, the thread ends without polling.
		if (!availableOrigins.isEmpty()) {
			// The flag is read once per pass, so stopping can lag by the ten-second sleep plus any
			// printing in progress.
			for (; !owner.closingAllowed;) {

				LongValue identifiant = null;
				String name = null;
				Vector row = DatabaseSession.getInstance().querySortedBy(TpvOriginTable.getInstance(), groups,
						filterOrigins, new FilterCondition(
								TpvOriginTable.getInstance().getField(2)),
						SortOrder.ASCENDING);
				// A null row means nothing is queued for these origins; this pass prints nothing.
				if (row != null) {
					identifiant = (LongValue) row.elementAt(0);
					name = (String) dict.get(((LongValue) row.elementAt(1)).getValue5());
				}

				if (identifiant != null) {
					if (printFormat != null) {
						Vector ids = new Vector();
						ids.add(identifiant);

						// Prints one copy of the layout for a list holding only this queue id,
						// sent to the printer mapped to the entry's origin.
						ReportBuilder.printWithCopies(owner.documentType.lineas, printFormat, ids, name, 1);
					} else {
						TicketPrinter.printTableSummary(owner.documentType, identifiant, name);

					}
				}
				try {
					// The sleep follows every pass, so at most one entry is printed each ten
					// seconds.
					sleep(10000);
				} catch (InterruptedException e) {
					// An interrupt does not end the loop; polling resumes on the next pass.
					e.printStackTrace();
				}
			}

		}
	}
}
