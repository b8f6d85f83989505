package com.taltetec.G4100.worker;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.catalog.ApiclientesSource;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.ProveedorTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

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
				Vector fields = new Vector();
				fields.add(new FilterCondition(emails.getKeyField()));
				fields.add(new FilterCondition(emails.getField(7)));
				fields.add(new FilterCondition(emails.getField(6)));
				fields.add(new FilterCondition(emails.getField(8)));
				Vector filters = new Vector();
				filters.add(new FilterNode(new FilterCondition(emails.getField(2)), supplier));
				HashSet<String> stored = new HashSet<>();
				for (Vector record : (Vector<Vector>) DatabaseSession.getInstance().queryBasic(emails, fields, filters))
					stored.add(((Value) record.get(1)).asText());

				// Documents the service lists that are not stored yet
				ApiclientesSource source = new ApiclientesSource(DatabaseSession.getInstance(), supplier);
				HashSet<String> keys = new HashSet<>(source.listEntries());
				keys.removeAll(stored);
				Vector<DocumentRecord> fetched = source.listByKeys(keys);
				logPanel.append(Messages.get("proveedor") + " " + supplier.asText() + ": " + fetched.size() + " " + Messages.get("documentos"));
				Vector storeFields = new Vector();
				for (int index : new int[]{0, 2, 3, 5, 6, 7, 9})
					storeFields.add(emails.getField(index));
				for (DocumentRecord document : fetched) {
					Vector values = new Vector();
					values.add(document.id);
					values.add(document.parentId);
					values.add(document.date);
					values.add(document.description);
					values.add(new TextValue(FileDialogs.readTextDefault(document.attachment)));
					values.add(document.number);
					values.add(document.series);
					DatabaseSession.getInstance().firstRecord(emails, storeFields, values, false);
				}

				// The stored documents not imported yet: "A" delivery notes, "F" invoices
				filters.add(new FilterNode(new FilterCondition(emails.getField(8)), new BooleanValue(false)));
				HashMap resources = new HashMap();
				for (Vector record : (Vector<Vector>) DatabaseSession.getInstance().queryBasic(emails, fields, filters)) {
					String number = ((Value) record.get(1)).asText();
					LongValue imported = number.startsWith("A") ? ApiclientesSource.importSeriesOne(((Value) record.get(2)).asText(), supplier, true, resources)
							: number.startsWith("F") ? ApiclientesSource.importSeriesTwo(((Value) record.get(2)).asText(), supplier, true, resources) : null;
					if (imported != null) {
						Vector flag = new Vector();
						flag.add(emails.getField(8));
						Vector values = new Vector();
						values.add(new BooleanValue(true));
						DatabaseSession.getInstance().updateRecord(emails, (LongValue) record.get(0), flag, values);
						logPanel.append(Messages.get("importado") + ": " + number.substring(1) + " (" + (number.startsWith("A") ? Messages.get("entrada") : Messages.get("factura")) + " " + imported.asText() + ")");
					}
				}
			}
		}

}
