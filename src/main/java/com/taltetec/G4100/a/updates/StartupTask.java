/*
 * Runs the startup sequence on its own thread. It opens the database session, brings the schema up
 * to the running jar's version, resolves this installation's agent, moves local settings into the
 * database on a first run, and then hands control back through the owner's startApplication. Each
 * phase switches the owner's view as it begins. Later phases read the connection state that the
 * agent lookup replaces.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.SettingFactory;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.app.text.Messages;

import java.io.File;
import java.util.Vector;

class StartupTask extends Thread {
	final SessionManager owner;

	StartupTask(SessionManager owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		DatabaseSession.getInstance().initialize(true);
		// This stays empty when no version row exists. An empty string sorts before any jar name,
		// so a fresh database goes through SchemaUpdater with an empty starting version.
		TextValue currentVersion = new TextValue("");
		Vector condiciones = new Vector();
		condiciones.add(new FilterCondition(ConfigTable.getInstance().getField(1)));
		Vector fld = new Vector();
		fld.add(new FilterNode(new FilterCondition(ConfigTable.getInstance().getField(0)), new TextValue("version")));
		Vector records = DatabaseSession.getInstance().queryFirst(ConfigTable.getInstance(), condiciones, fld, 1);
		if (!records.isEmpty()) {
			currentVersion = (TextValue)((Vector)records.firstElement()).firstElement();
		}

		// This is a plain string comparison against the jar name. Below zero means the database is
		// older and gets upgraded. Above zero means a newer program wrote it, and after
		// confirmation the session runs read-only.
		int comparison = currentVersion.getText().compareTo(Aplicacion.jarFileName);
		if (comparison < 0) {
			this.owner.view.showDatabaseUpdate();
			SchemaUpdater.runUpdates(currentVersion.getText(), this.owner.view.progressPanel);
		} else if (comparison > 0) {
			// Any answer other than 0 ends the process with status 1.
			if (Dialogs.confirmMessage(Messages.get("versionAntiguaDeseaContinuar")) != 0) {
				System.exit(1);
			}

			Aplicacion.isReadOnly = true;
		}

		this.owner.view.showLoadingApp();
		condiciones = new Vector();
		condiciones.add(new FilterCondition(AgentTable.getInstance().getIdField()));
		condiciones.add(new FilterCondition(AgentTable.getInstance().getField(0)));
		fld = new Vector();
		// Matches agents whose code falls in the connection state's range and takes the id and the
		// first field of the first matching row.
		fld.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getCodeField()), Aplicacion.connectionState.getRange()));
		records = DatabaseSession.getInstance().queryFirst(AgentTable.getInstance(), condiciones, fld, 1);
		if (records != null && records.size() > 0) {
			// On a match, the connection state is rebuilt with the found id and name while keeping
			// its range. The new key becomes the default value of the four agent fields set below.
			Aplicacion.connectionState = new ReferenceValue((LongValue)((Vector)records.firstElement()).elementAt(0), Aplicacion.connectionState.getRange(), (TextValue)((Vector)records.firstElement()).elementAt(1));
			IncidentModule.getInstance().getField(0).setDefaultValue(Aplicacion.connectionState.getKey());
			Intervenciones.getInstance().getField(4).setDefaultValue(Aplicacion.connectionState.getKey());
			PresenceRecordTable.getInstance().getField(0).setDefaultValue(Aplicacion.connectionState.getKey());
			PresenceRecordTable.getInstance().getField(8).setDefaultValue(Aplicacion.connectionState.getKey());
		}

		// With no match the key keeps its earlier value, and a key of 0 marks guest mode.
		AppConfig.guestMode = Aplicacion.connectionState.getKey().longValue() == 0L;
		DatabaseSession.getInstance().serverAgent = Aplicacion.connectionState.getKey();
		DatabaseSession.getInstance().sessionHelper.reload(DatabaseSession.getInstance());
		// Settings with voice set are copied as rows of key, value and local id. Booleans (type 0)
		// are stored as the words true or false, and other types through their value's toString.
		if (this.owner.firstRun) {
			// Move locally stored settings into the configuration table
			Vector aux = Setting.collectAll();
			fld = new Vector();
			fld.add(ConfigTable.getInstance().getField(0));
			fld.add(ConfigTable.getInstance().getField(1));
			fld.add(ConfigTable.getInstance().getField(4));
			Vector registros = new Vector();

			for(int i = 0; i < aux.size(); ++i) {
				Setting s = (Setting)aux.elementAt(i);
				if (s.voice) {
					Value v = SettingFactory.createSetting(s);
					if (v != null) {
						String valor;
						if (s.type == 0) {
							valor = ((BooleanValue)v).getBoolean() ? "true" : "false";
						} else {
							valor = v.getValue().toString();
						}

						Vector fila = new Vector();
						fila.add(new TextValue(s.key));
						fila.add(new TextValue(valor));
						fila.add(new TextValue(Aplicacion.reportPath));
						registros.add(fila);
					}

					// The local file under ~/g4100 is deleted for each voice setting, even when no
					// value could be built and no row was added.
					File f = new File(System.getProperty("user.home") + "/g4100/" + s.key);
					if (f.exists()) {
						f.delete();
					}
				}
			}

			DatabaseSession.getInstance().insertRows(ConfigTable.getInstance(), fld, registros, false);
		}

		this.owner.startApplication();
	}
}
