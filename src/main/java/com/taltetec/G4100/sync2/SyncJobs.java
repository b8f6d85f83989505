/*
 * Reads and runs scheduled tasks of the connected agent. loadOptions selects the agent's task rows
 * with a condition on column 4 against the current time, describeJob turns one task's type and
 * column 4 into a two-line label, and runJob executes a task on a background thread. runJob shares
 * a static set of running task keys, guarded by a one-permit semaphore, so a key already in
 * progress is ignored. For types 3 to 7 the worker afterwards either calls isLinked or moves
 * column 4 forward by the task's repeat step.
 */
package com.taltetec.G4100.sync2;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.a.accountdigits.DataBackup;
import com.taltetec.G4100.support.callbacks.MessageSink;
import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;

import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class SyncJobs {
	
	public static Vector loadOptions() {	
		Vector cs = new Vector();
		cs.add(new FilterNode(
				new FilterCondition(ScheduledTasks.getInstance().getColumn(2)), 
				Aplicacion.connectionState.getAgentKey()
		));
		cs.add(new FilterNode(
				new FilterCondition(ScheduledTasks.getInstance().getColumn(4)), 
				new DateTime(true), 4
		));
		return DatabaseSession.getInstance().selectWhere(ScheduledTasks.getInstance(), cs);
	}
	
	public static String describeJob(LongValue jobKey) {
		Vector leerCols = new Vector();
		leerCols.add(new FilterCondition(ScheduledTasks.getInstance().getColumn(0)));
		leerCols.add(new FilterCondition(ScheduledTasks.getInstance().getColumn(4)));
		Vector row1 = DatabaseSession.getInstance().queryByAgent(ScheduledTasks.getInstance() , leerCols, jobKey);
		// Element 0 is column 0, whose value is the job type; a type outside 1 to 7 leaves the
		// first line empty.
		int jobType = ((ReferenceValue)row1.firstElement()).getValue6().intValue();
		String key1 = "";
		switch (jobType) {
		case 1: key1 = Messages.get("enviosDeEmail"); break; 
		case 2: key1 = Messages.get("copiaDeSeguridad"); break; 
		case 3: key1 = Messages.format("importar1", new String[]{Messages.get("catalogo")}) + ": " +
						Messages.get("soloNuevos"); break; 
		case 4: key1 = Messages.format("importar1", new String[]{Messages.get("catalogo")}) + ": " +
						Messages.get("todos"); break; 
		case 5: key1 = Messages.format("actualizar1", new String[]{Messages.get("disponibilidad")}); break; 
		case 6: key1 = Messages.format("importar1", new String[]{Messages.format("1API", new String[]{Messages.get("ficheros")})}); break; 
		case 7: key1 = Messages.format("enviar1", new String[]{Messages.get("existencias")}); break; 
		}
		// Element 1 is column 4 as text, which becomes the second line.
		String key2 = ((Value)row1.elementAt(1)).asText();
		return key1+"\n"+key2;
	}
	
	/**
	 * Held only for the check-and-add and for the removal, never while a job runs.
	 */
	static Semaphore lock = new Semaphore(1);
	/**
	 * Keys of tasks started and not yet released.
	 */
	static HashSet pending = new HashSet();
	
	public static void runJob(DatabaseSession session, FileStorage fileStorage, LongValue key, MessageSink callback) {
		try {
			lock.acquire();
			// Checking and adding under one acquire keeps two concurrent calls with the same key
			// from both starting a thread.
			if (pending.contains(key.getValue5())) {
				lock.release();
				return;
			} else {
				pending.add(key.getValue5());
				lock.release();
			}
			// runJob returns once the key is recorded; the work runs on this thread.
			new Thread(() -> {
				try {
				ScheduledTasks jt = (ScheduledTasks)session.sessionHelper.getTable(30);
				Vector query = new Vector();
				query.add(new FilterCondition(jt.getColumn(0)));
				query.add(new FilterCondition(jt.getColumn(4)));
				query.add(new FilterCondition(jt.getColumn(7)));
				Vector rec = session.queryByAgent(jt, query, key);
				// Elements follow the query order: 0 is the type, 1 the column 4 date, 2 the
				// column 7 text.
				int jobType = ((ReferenceValue)rec.firstElement()).getValue6().intValue();
				LongValue catKey = new LongValue(0);
				// Column 7 holds "<catalogKey>_<repeatMode>" for catalog jobs
				if (jobType > 2 && jobType < 8) {
					try {
						// For "12_1" the catalog key is 12; if parsing fails catKey stays 0 and
						// the handler is created with key 0.
						String[] sArr = ((Value)rec.elementAt(2)).asText().split("_");
						catKey = new LongValue(Long.parseLong(sArr[0]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				switch (jobType) {
				case 1: EmailComposer.sendStoredEmails(session, fileStorage, key, callback); break; 
				case 2: DataBackup.runScheduledBackup(key, callback); break; 
				case 3: case 4: CatalogHandler.createHandler(session, catKey).refreshCatalog(callback, jobType == 3); break;
				case 5: CatalogHandler.createHandler(session, catKey).updateAvailability(callback, null); break; 
				case 6: CatalogHandler.createHandler(session, catKey).importFiles(callback); break; 
				case 7: CatalogHandler.createHandler(session, catKey).sendStock(callback); break; 
				}
				
				if (jobType > 2 && jobType < 8) {
					try {
						// The part after "_" is the repeat mode; 0 calls isLinked, 1 to 3
						// reschedule.
						int increase = Integer.parseInt(((Value)rec.elementAt(2)).asText().split("_")[1]);
						if (increase == 0) {
							session.isLinked(jt, key);
						} else {
							DateTime newVal = (DateTime)rec.elementAt(1);
							// Adds one step at least once, then repeats until the date is not
							// before now; with mode 2 a date 20 days past moves 21 days, to one
							// day ahead.
							do {
								if (increase == 1) {
									newVal = newVal.addDays(1);
								} else if (increase == 2) {
									newVal = newVal.addDays(7);
								} else if (increase == 3) {
									newVal = newVal.addMonths(1);
								}
							} while (newVal.compareWith(new DateTime(true)) < 0);
		
							Vector cols1 = new Vector();
							cols1.add(jt.getColumn(4));
							cols1.add(jt.getColumn(5));
							Vector vals1 = new Vector();
							vals1.add(newVal);
							vals1.add(new DateTime(true));
							// Column 4 receives the next date and column 5 the current time.
							session.updateLinks(jt, key, cols1, vals1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				} finally {
				// Runs whether the job finished or threw, keeping the key blocked for 65 seconds
				// after it ends.
				try {
					// Keep the job marked as running for a while so it is not started twice
					Thread.sleep(65000);
					lock.acquire();
					pending.remove(key.getValue5());
					lock.release();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
			}).start();
			} catch (InterruptedException e) {
			// An interrupted acquire starts no thread and adds no key.
			e.printStackTrace();
		}
	}
	
}
