package com.taltetec.G4100.worker;

import com.taltetec.G4100.a.treasury.DocumentImportPanel;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.catalog.ApiclientesSource;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.ProveedorTable;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

public class SupplierSyncService extends BackgroundService
{
		public SupplierSyncService() {
			super(Messages.format("1API",new String[]{Messages.get("proveedores")}));

			thread = new Thread(() -> {

				while(true) {

					if(running) {

						try { importDocuments(); } catch(Exception ex) { logPanel.append(Messages.get("error") + ": " + ex); ex.printStackTrace(); }

						try { Thread.sleep(60000); } catch(InterruptedException ex) { ex.printStackTrace(); }

					} else {
						try { Thread.sleep(500); } catch(InterruptedException ex) { ex.printStackTrace(); }
					}

				}

			});

			thread.start();
		}

		/**
		 * For each supplier whose API format is the supplier documents service (1), stores the
		 * documents it lists that are not stored yet, as the documents window's download does, then
		 * imports the stored ones not imported yet, as its import does, and flags them.
		 */
		void importDocuments() {
			EmailTable emails = EmailTable.getInstance();
			Vector suppliers = new Vector();
			suppliers.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getItem(15)), new LongValue(1L)));
			for (LongValue supplier : (Vector<LongValue>) DatabaseSession.getInstance().queryUnsorted(ProveedorTable.getInstance(), suppliers)) {
				// Documents the service lists that are not stored yet
				Vector<DocumentRecord> fetched = DocumentImportPanel.storeNewDocuments(new ApiclientesSource(DatabaseSession.getInstance(), supplier), supplier, null);
				logPanel.append(Messages.get("proveedor") + " " + supplier.asText() + ": " + fetched.size() + " " + Messages.get("documentos"));

				// The stored documents not imported yet: "A" delivery notes, "F" invoices, in the
				// import button's row layout (key, field 6, field 0, field 2, field 7) and query,
				// sorted by field 3
				Vector fields = new Vector();
				fields.add(new FilterCondition(emails.getKeyField()));
				for (int index : new int[]{6, 0, 2, 7})
					fields.add(new FilterCondition(emails.getField(index)));
				Vector filters = new Vector();
				filters.add(new FilterNode(new FilterCondition(emails.getField(2)), supplier));
				filters.add(new FilterNode(new FilterCondition(emails.getField(8)), new BooleanValue(false)));
				HashMap resources = new HashMap();
				for (Vector record : (Vector<Vector>) DatabaseSession.getInstance().querySorted(emails, fields, filters, 0, new FilterCondition(emails.getField(3)), SortOrder.ASCENDING, false)) {
					String number = ((Value) record.get(4)).asText();
					Vector imported = new Vector();
					DocumentImportPanel.importSeries(record, imported, imported, resources);
					if (!imported.isEmpty())
						logPanel.append(Messages.get("importado") + ": " + number.substring(1) + " (" + (number.startsWith("A") ? Messages.get("entrada") : Messages.get("factura")) + " " + ((LongValue) imported.get(0)).asText() + ")");
				}
			}
		}

}
