/*
 * Builds the initial import choice page. On one OS type it scans fixed locations for data files of
 * known programs and lists each hit as a choice, then appends six fixed choices. Each label in
 * values has a ReferenceValue in entries at the same index, holding a source number and a file
 * path, which is empty for the fixed choices. refresh replaces the parent's index result with the
 * chosen entry, and a DatabaseWipeTask is added as the page's child to act on it.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class ImportPage extends ChoicePage {

	/**
	 * Kept parallel to the labels built in the constructor, so entries.elementAt(i) belongs to
	 * radio button i.
	 */
	Vector entries = new Vector();

	public ImportPage() {
		super(Messages.get("importacionInicial"), Messages
				.get("textoImportacionInicial"));
		Vector values = new Vector();
		int defaultOption = 0;
		// Detection runs only when detectOsType returns 1; otherwise only the six fixed choices
		// appear.
		if (DeviceUtils.detectOsType() == 1) {
			File g4100Root = new File("c:/Ei6/G4100/");
			if (g4100Root.exists()) {
				// Ficheros de configuración de G4100 2
				Vector files = FileDialogs.listFilesByExtension(g4100Root,
						".cfg");
				for (Iterator i = files.iterator(); i.hasNext();) {
					File configFile = (File) i.next();
					// Only .cfg files whose names start with "config" count; each becomes source 1
					// with its absolute path.
					if (configFile.getName().startsWith("config")) {
						values.add(Messages.format(
								"posibleInstalacionDetectadaDe1_2", new String[] {
										"GESTION-4100 vers. 2",
										configFile.getName() }));
						entries.add(new ReferenceValue(new LongValue(1),
								new NumericValue(0), new TextValue(
										configFile.getAbsolutePath())));
					}
				}
			}
			File cDir = new File("c:/");
			// Derectorios de instalación de Factusol
			Vector roots = FileDialogs.listDirectoriesByPrefix(cDir,
					"Factusol");
			for (Iterator i = roots.iterator(); i.hasNext();) {
				File root = (File) i.next();
				File dataPath = new File(root.getAbsolutePath() + "/Datos/");
				if (dataPath.exists()) {
					Vector dataFiles = FileDialogs.listFilesByExtension(
							dataPath, ".mdb");
					for (Iterator i2 = dataFiles.iterator(); i2.hasNext();) {
						File dataFile = (File) i2.next();
						try {
							// Keeps only names ending in a four-digit number. "xyz2023.mdb" drops
							// ".mdb" to give "xyz2023", and "2023" parses. "datos.mdb" gives
							// "atos", so the parse throws and the file is skipped; names too short
							// for substring throw and are skipped as well.
							String last = dataFile.getName().substring(0,
									dataFile.getName().length() - 4);
							String year = last.substring(last.length() - 4);
							Integer.parseInt(year);
							values.add(Messages.format(
									"posibleInstalacionDetectadaDe1_2",
									new String[] { "FactuSol",
											dataFile.getName() }));
							entries.add(new ReferenceValue(new LongValue(2),
									new NumericValue(0), new TextValue(
											dataFile.getAbsolutePath())));
						}
						catch (Exception e) {
						}
					}
				}
			}
			// A second layout: program folders under a vendor directory, with .accdb files in a
			// deeper data folder.
			Vector roots2 = FileDialogs.listDirectoriesByPrefix(cDir,
					"Software DELSOL");
			for (Iterator i = roots2.iterator(); i.hasNext();) {
				File firstRoot = (File) i.next();
				Vector classes = FileDialogs.listDirectoriesByPrefix(firstRoot,
						"FactuSOL");
				for (Iterator i2 = classes.iterator(); i2.hasNext();) {
					File root = (File) i2.next();
					File dataPath = new File(
							root.getAbsolutePath() + "/Datos/FS/");
					if (dataPath.exists()) {
						Vector dataFiles = FileDialogs.listFilesByExtension(
								dataPath, ".accdb");
						for (Iterator i3 = dataFiles.iterator(); i3.hasNext();) {
							File dataFile = (File) i3.next();
							try {
								// Same year check, but six characters are cut for ".accdb":
								// "abc2024.accdb" gives "abc2024" and year "2024".
								String last = dataFile.getName().substring(0,
										dataFile.getName().length() - 6);
								String year = last.substring(last.length() - 4);
								Integer.parseInt(year);
								values.add(Messages.format(
										"posibleInstalacionDetectadaDe1_2",
										new String[] { "FactuSol",
												dataFile.getName() }));
								entries.add(new ReferenceValue(
										new LongValue(2),
										new NumericValue(0), new TextValue(
												dataFile.getAbsolutePath())));
							}
							catch (Exception e) {
							}
						}
					}
				}
			}
		}
		// When anything was detected, the first detected entry is preselected, else "No importar",
		// the last of the six fixed choices below.
		if (values.size() > 0) {
			defaultOption = 0;
		}
		else {
			defaultOption = 5;
		}
		// Fixed choices follow the detected ones, so with n detections they take indexes n to n+5
		// and carry source numbers 1 to 6 with empty paths.
		values.add("GESTION-4100 vers. 2");
		entries.add(new ReferenceValue(new LongValue(1), new NumericValue(0),
				new TextValue("")));
		values.add("FactuSol");
		entries.add(new ReferenceValue(new LongValue(2), new NumericValue(0),
				new TextValue("")));
		values.add("DistritoK");
		entries.add(new ReferenceValue(new LongValue(3), new NumericValue(0),
				new TextValue("")));
		values.add("OfiPlus");
		entries.add(new ReferenceValue(new LongValue(4), new NumericValue(0),
				new TextValue("")));
		values.add("Sage50");
		entries.add(new ReferenceValue(new LongValue(5), new NumericValue(0),
				new TextValue("")));
		values.add("No importar");
		entries.add(new ReferenceValue(new LongValue(6), new NumericValue(0),
				new TextValue("")));
		// values and entries must be built in the same order, since refresh maps button i straight
		// to entries[i].
		build(values, defaultOption);
		children.add(new DatabaseWipeTask(this, entries));
	}

	public void refresh() {
		selected = new Vector();
		for (int i = 0; i < buttons.size(); i++) {
			if (((RadioButtonField) buttons.elementAt(i)).isSelected2()) {
				// Stores the whole ReferenceValue instead of the index; when no button is selected
				// the Vector stays empty.
				selected.add(((Value) entries.elementAt(i)));
				break;
			}
		}
	}

}
