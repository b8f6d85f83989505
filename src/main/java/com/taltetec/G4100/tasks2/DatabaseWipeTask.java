/*
 * Runs the import chosen on an import page. Slot 0 of results must hold a ReferenceValue: its key
 * gives the option number and its tag text gives a detected file path, possibly empty. Numbers 1
 * to 4 each pick a source. Each of these first asks for confirmation when a global company exists
 * and goes on only when the dialog returns 0; with no company set it goes straight on. Sources 1
 * and 2 try the detected path first and fall back to asking the user, 3 always asks for a file,
 * and 4 always asks for connection data.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.sync.CatalogLoader;
import com.taltetec.G4100.sync.DataImporter;
import com.taltetec.G4100.sync.DataImporter2;
import com.taltetec.G4100.sync.DocumentImporter2;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ConnectionPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class DatabaseWipeTask extends Task {

	public Vector options;

	public DatabaseWipeTask(Page currentPage, Vector options) {
		// Slot 0 reads from the current page at index 0.
		ints.add(0);
		sources.add(currentPage);
		results.add(null);
		sourceTasks.add(null);
		this.options = options;
	}

	@Override
	public void execute(ProgressDialog progressDialog) {
		ReferenceValue option = (ReferenceValue) results.elementAt(0);
		// getKey and getTag are dereferenced here, so slot 0 must already hold a value when
		// execute runs. An empty tag text means no file was detected.
		int optionNumber = option.getKey().getValue5().intValue();
		String filePath = option.getTag().getText();
		switch (optionNumber) {
		case 1:
			// *** GESTION 4100 2 ***
			int overwrite = 0;
			if (CompanySelector.getGlobalCompany() != null) {
				overwrite = Dialogs.confirmDelicateAction(Messages
						.format("estaUtilidadBorraTodosLosDatos1",
								new String[] { "G4100 2.02" }));
			}
			// overwrite stays 0 when no company is set, so the import runs without asking.
			if (overwrite == 0) {
				boolean imported = false;
				// The detected file is read as a properties file, and the connection URL is
				// assembled from its host, port, database name and credential keys, with fixed
				// extra parameters appended.
				if (filePath != null && filePath.length() > 0) {
					File file = new File(filePath);
					if (file.exists()) {
						Properties property = new Properties();
						try {
							property
									.load(new FileInputStream(file));
							imported = DocumentImporter2
									.importFrom(property
											.getProperty("direccionBD")
											+ ":"
											+ property
													.getProperty("puertoBD")
											+ "/"
											+ property
													.getProperty("nombreBD")
											+ "?user="
											+ property
													.getProperty("usuarioBD")
											+ "&password="
											+ property.getProperty("claveBD")
											+ "&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid");
						}
						catch (IOException e) {
							// A read failure only prints the trace; imported stays false, so the
							// manual connection dialog below still opens.
							e.printStackTrace();
						}
					}
				}
				if (!imported) {
					ConnectionPanel panel = new ConnectionPanel(false);
					// Loops while the user confirms (result 0) and the import fails; cancelling or
					// a successful import ends the loop.
					while (Dialogs
							.confirmPanel(panel, Messages
									.get("introduzcaLosDatosDeConexion")) == 0) {
						if (DocumentImporter2
								.importFrom(panel.getConnectionUrl())) {
							break;
						}
					}
				}
			}
			break;
		case 2:
			// *** FACTUSOL ***
			int overwrite2 = 0;
			if (CompanySelector.getGlobalCompany() != null) {
				overwrite2 = Dialogs.confirmDelicateAction(Messages.format(
						"estaUtilidadBorraTodosLosDatos1",
						new String[] { "Factusol" }));
			}
			if (overwrite2 == 0) {
				boolean imported2 = false;
				if (filePath != null && filePath.length() > 0) {
					File file = new File(filePath);
					if (file.exists()) {
						// The result of importFile is not checked; imported2 becomes true whenever
						// the file exists, so the picker is skipped.
						DataImporter2.importFile(file, true);
						imported2 = true;
					}
				}
				if (!imported2) {
					// Pedir la ruta de la base de datos
					Vector extArr = new Vector();
					extArr.add(".mdb");
					extArr.add(".MDB");
					extArr.add(".accdb");
					File dbFile = FileDialogs.pickFilteredFile(Messages
							.get("ficherosSoportados"), extArr);
					// A cancelled picker (null) or a missing file skips the import without any
					// message.
					if (dbFile != null && dbFile.exists()) {
						DataImporter2.importFile(dbFile, true);
					}
				}
			}
			break;
		case 3:
			// *** DISTRITO KONTROL ***
			int overwrite3 = 0;
			if (CompanySelector.getGlobalCompany() != null) {
				overwrite3 = Dialogs.confirmDelicateAction(Messages.format(
						"estaUtilidadBorraTodosLosDatos1",
						new String[] { "DistritoK" }));
			}
			if (overwrite3 == 0) {
				// No detected path is used for this source; the file always comes from the picker.
				Vector extArr = new Vector();
				extArr.add(".fdb");
				extArr.add(".FDB");
				File dbFile = FileDialogs.pickFilteredFile(Messages
						.get("ficherosSoportados"), extArr);
				if (dbFile != null && dbFile.exists()) {
					DataImporter.importDatabase(dbFile);
				}
			}
			break;
		case 4:
			// *** OFIPLUS ***
			int overwrite4 = 0;
			if (CompanySelector.getGlobalCompany() != null) {
				overwrite4 = Dialogs.confirmDelicateAction(Messages.format(
						"estaUtilidadBorraTodosLosDatos1",
						new String[] { "OfiPlus" }));
			}
			if (overwrite4 == 0) {
				ConnectionPanel panel = new ConnectionPanel(
						false, new String[]{" " + Messages.get("principal").toLowerCase() + " (ofpfct*)", " " + Messages.get("contabilidad").toLowerCase() + " (ofpcnt*)"});
				while (Dialogs
						.confirmPanel(panel, Messages
								.get("introduzcaLosDatosDeConexion")) == 0) {
					// Same retry loop as source 1, ending on cancel or when startImport returns
					// true.
					if (CatalogLoader.startImport(panel.buildUrl(0), panel.buildUrl(1))) {
						break;
					}
				}
			}
			break;
		// Option numbers 5 and 6 from the import page, and any other number, land here and run
		// nothing.
		default:
			break;
		}
	}

}
