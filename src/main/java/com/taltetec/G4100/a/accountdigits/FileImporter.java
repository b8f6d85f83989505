/*
 * Gathers the chosen files, including everything inside chosen folders, and shows one checked box
 * per file with its size in KB. If the user confirms, it reads each still-checked file as text and
 * inserts a record into the document table. It then returns the records that were inserted. The
 * progress dialog passed in is used three ways: as the parent of the confirmation panel, for the
 * progress count, and to detect cancellation. Files whose text cannot be read get an error message
 * and are skipped.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class FileImporter {
	/*
	 * Importa los archivos seleccionados (y el contenido de las carpetas
	 * seleccionadas) a la tabla de documentos; el nombre de cada archivo va
	 * precedido por los nombres de sus carpetas, separados por guiones
	 * 
	 * Al terminar devuelve un vector con los registros insertados
	 */

	public static Vector importFiles(File[] filePaths, ProgressDialog connectionDialog) {
		// Reúne los archivos con el nombre que se mostrará
		Vector files = collectFiles(filePaths, "");
		// Kept parallel to files: the checkbox at index i belongs to the entry at index i, and the
		// import loop relies on that pairing.
		Vector fileSelectors = new Vector();
		WatermarkedPanel importPanel = new WatermarkedPanel();
		importPanel.setPanelLayout(new GridBagLayout());
		// Each file takes one grid row, numbered by its index, with the checkbox in column 0 and
		// the size label in column 1.
		for (int currentFile = 0; currentFile < files.size(); currentFile++) {
			fileSelectors.add(new CheckBoxPanel(((FileEntry) files.elementAt(currentFile)).relativePath));
			((CheckBoxPanel) fileSelectors.lastElement()).setChecked(true);
			importPanel.addChild((ComponentPanel) fileSelectors.lastElement(),
					new GridBagConstraints(0, currentFile, 1, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			// Size is rounded up to whole kilobytes; for example 1500 bytes gives 1500/1024.0 =
			// 1.46, and ceil gives 2.0, shown as "2.0 KB" because Math.ceil returns a double.
			importPanel.addChild(
					new HelpLabel(
							Math.ceil(((FileEntry) files.elementAt(currentFile)).file.length() / 1024.0) + " KB"),
					new GridBagConstraints(1, currentFile, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		// Any answer other than 0 imports nothing and returns an empty vector.
		if (Dialogs.confirmPanelIn(connectionDialog, importPanel, Messages.get("importar")) == 0) {
			// Cuenta los archivos marcados
			int totalFiles = 0;
			// Counted before importing so the progress total equals the number of files that will
			// actually be processed.
			for (Iterator fileSelectorsIterator = fileSelectors.iterator(); fileSelectorsIterator.hasNext();) {
				if (((CheckBoxPanel) fileSelectorsIterator.next()).isChecked()) {
					totalFiles++;
				}
			}
			// Un paso de progreso por cada archivo marcado
			connectionDialog.setProgress(totalFiles);
			// Guarda cada archivo y devuelve los registros agregados
			Vector insertedItems = new Vector();
			for (int currentFile = 0; currentFile < files.size(); currentFile++) {
				if (((CheckBoxPanel) fileSelectors.elementAt(currentFile)).isChecked()) {
					String documentData = FileStorage.readFileText(((FileEntry) files.elementAt(currentFile)).file);
					// A null result means the text could not be read; the loop goes on with the
					// next file, and no reset is called for this one.
					if (documentData == null) {
						Dialogs.showError(Messages.get("errorEnElEnvio") + ": "
								+ ((FileEntry) files.get(currentFile)).file.getName());
					} else {
						SimpleDateFormat changeFormat = new SimpleDateFormat("yyyy-MM-dd");
						Vector fieldsToSet = new Vector();
						// These five fields pair by position with the five values added below: the
						// relative path goes into the first two, then the bare file name, the file
						// text, and the last-modified date.
						fieldsToSet.add(DocumentEntity.getInstance().getField(0));
						fieldsToSet.add(DocumentEntity.getInstance().getField(8));
						fieldsToSet.add(DocumentEntity.getInstance().getField(11));
						fieldsToSet.add(DocumentEntity.getInstance().getField(10));
						fieldsToSet.add(DocumentEntity.getInstance().getField(4));
						Vector fieldValues = new Vector();
						fieldValues.add(new TextValue(((FileEntry) files.elementAt(currentFile)).relativePath));
						fieldValues.add(new TextValue(((FileEntry) files.elementAt(currentFile)).relativePath));
						fieldValues.add(new TextValue(((FileEntry) files.elementAt(currentFile)).file.getName()));
						fieldValues.add(new TextValue(documentData));
						// The modification time is formatted with the year-month-day pattern
						// before it is wrapped in CalendarDate.
						fieldValues.add(new CalendarDate(changeFormat.format(new Date(((FileEntry) files.elementAt(currentFile)).file.lastModified()))));
						insertedItems.add(DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), fieldsToSet, fieldValues, true));
						connectionDialog.reset();
						// Si se canceló, devuelve lo importado hasta ahora
						if (connectionDialog.isCancelled()) {
							return insertedItems;
						}
					}
				}
			}
			return insertedItems;
		} else {
			return new Vector();
		}
	}

	/**
	 * Walks the tree depth-first, in array order, building each name from its parent's name. For
	 * example, top-level "a.txt" stays "a.txt", while "b.txt" inside "docs/sub" becomes
	 * "docs-sub-b.txt". Paths that are neither a file nor a directory are skipped, as are
	 * directories whose listing returns null.
	 */
	private static Vector collectFiles(File[] filePaths, String forDirectory) {
		Vector contents = new Vector();
		for (File path : filePaths) {
			String fileName = forDirectory + (forDirectory.isEmpty() ? "" : "-") + path.getName();
			if (path.isFile()) {
				contents.add(new FileEntry(path, fileName));
			} else if (path.isDirectory()) {
				File[] subdir = path.listFiles();
				if (subdir != null) {
					contents.addAll(collectFiles(subdir, fileName));
				}
			}
		}
		return contents;
	}
}
