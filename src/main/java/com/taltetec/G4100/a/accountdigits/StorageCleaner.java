/*
 * Offers three cleanup options, asks for a second confirmation with one warning line per chosen
 * option, and then runs the chosen steps in order on a background thread that reports to a
 * ProgressDialog. The first step releases every section whose isRequired() returns true. The
 * second deletes image records whose keys no image-list field refers to. The last step,
 * deleteUnusedDocuments, builds a set of file names still referenced by several tables, email
 * templates and HTML text fields. It then deletes each stored file whose name is not in that set.
 * collectEmbeddedPaths supplies the internal paths found in src attributes.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * Libera espacio: vacía las papeleras, borra las imágenes sin uso y los
 * documentos sin uso
 */

public class StorageCleaner {
	public static void freeSpace() {
		CheckBoxPanel containerCheckBox = new CheckBoxPanel(Messages.get("vaciarPapeleras"));
		CheckBoxPanel imageCheckBox = new CheckBoxPanel(Messages.get("borrarImagenesSinUso"));
		CheckBoxPanel fileCheckBox = new CheckBoxPanel(Messages.get("documentosSinUso"));
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		mainPanel.addChild(containerCheckBox);
		mainPanel.addChild(imageCheckBox);
		mainPanel.addChild(fileCheckBox);
		// Only answer 0 continues; the checkbox states are read after the dialog closes and made
		// final so the worker lambda can capture them.
		if (Dialogs.confirmPanel(mainPanel, Messages.get("liberarEspacio")) == 0) {
			final boolean freeContainer = containerCheckBox.isChecked();
			final boolean freeImages = imageCheckBox.isChecked();
			final boolean freeFiles = fileCheckBox.isChecked();
			String warningMessage = "";
			if (freeContainer) {
				warningMessage += Messages.get("advertenciaVaciarPapelera") + "\n";
			}
			if (freeImages) {
				warningMessage += Messages.get("advertenciaBorrarImagenes") + "\n";
			}
			if (freeFiles) {
				warningMessage += Messages.get("advertenciaBorrarDocumentos") + "\n";
			}
			// Both conditions are needed: the second confirmation must return 0 and at least one
			// option must be checked.
			if (Dialogs.confirmDelicateAction(warningMessage) == 0
					&& (freeContainer || freeImages || freeFiles)) {
				// Cuenta los pasos de progreso; las imágenes ocupan dos
				final ProgressDialog connectionDialog = new ProgressDialog(Messages.get("liberarEspacio"), true, true);
				// Step count: 1 for bins, 2 for images, 1 for files, so all three give 4. Images
				// take two because that step calls reset twice, while each of the other steps
				// calls it once.
				int sectionsCountToConsider = 0;
				if (freeContainer) {
					sectionsCountToConsider++;
				}
				if (freeImages) {
					sectionsCountToConsider += 2;
				}
				if (freeFiles) {
					sectionsCountToConsider++;
				}
				connectionDialog.setProgress(sectionsCountToConsider);
				// The work runs on a new thread so the progress dialog can show and update while
				// records are released and deleted.
				new Thread(() -> {
					// Fetched once and shared by the first two steps; each of those steps passes
					// its size to advance and calls resetSubProgress once per section.
					Vector sectionsRegistry = DatabaseSession.getInstance().sessionHelper.getSections();
					connectionDialog.showDialog();
					if (freeContainer) {
						connectionDialog.setMessage(Messages.get("vaciarPapeleras"));
						connectionDialog.advance(sectionsRegistry.size());
						// Vacía las papeleras
						for (Iterator sectionsIterator = sectionsRegistry.iterator(); sectionsIterator.hasNext();) {
							Section section = (Section) sectionsIterator.next();
							if (section != null && section.isRequired()) {
								DatabaseSession.getInstance().releaseRecord(section);
							}
							// This is the only cancellation check in the whole job; returning here
							// closes the dialog and skips the image and document steps.
							if (connectionDialog.isCancelled()) {
								connectionDialog.close();
								return;
							}
							connectionDialog.resetSubProgress();
						}
						connectionDialog.reset();
					}
					// Borra las imágenes no utilizadas
					if (freeImages) {
						connectionDialog.setMessage(Messages.get("borrarImagenesSinUso"));
						connectionDialog.advance(sectionsRegistry.size());
						// Primero obtiene una tabla con las claves de las
						// imágenes usadas actualmente
						// Y todas las imágenes existentes
						HashSet usedKeys = new HashSet();
						for (Iterator sectionsIterator = sectionsRegistry.iterator(); sectionsIterator.hasNext();) {
							Section section = (Section) sectionsIterator.next();
							for (Iterator fieldsIterator = section.getItems().iterator(); fieldsIterator
									.hasNext();) {
								Field field = (Field) fieldsIterator.next();
								// Only list fields whose source is the Images table can hold image
								// keys.
								if (field instanceof ListField && ((ListField) field).getSource() instanceof Images) {
									// The query returns just this field's column, filtered by a
									// FilterNode on the same field with value 1 and operator code
									// 3.
									Vector filter = new Vector();
									filter.add(new FilterCondition(field));
									Vector values = new Vector();
									values.add(
											new FilterNode(new FilterCondition(field), new LongValue(1L), 3));
									Vector recordsToReport = DatabaseSession.getInstance().queryOrdered(section, filter,
											values, 0, null, null, false);
									for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator
											.hasNext();) {
										Vector registry = (Vector) recordsIterator.next();
										// Only keys greater than zero count as used.
										if (((Long) ((Value) registry.firstElement()).getValue()) > 0 && !usedKeys
												.contains((Long) ((Value) registry.firstElement()).getValue())) {
											usedKeys.add((Long) ((Value) registry.firstElement()).getValue());
										}
									}
								}
							}
							connectionDialog.resetSubProgress();
						}
						// Each element of the result is cast to LongValue and treated as one image
						// key.
						Vector imagesRegistry = DatabaseSession.getInstance().queryUnsorted(Images.getInstance(),
								new Vector());
						Vector selectedImages = new Vector();
						for (Iterator imagesRegistryIterator = imagesRegistry.iterator(); imagesRegistryIterator
								.hasNext();) {
							LongValue imageKey = (LongValue) imagesRegistryIterator.next();
							if (!usedKeys.contains(imageKey.getLongValue())) {
								selectedImages.add(imageKey);
							}
						}
						// Borra las imágenes sin uso
						connectionDialog.reset();
						// Deletion is a single operation, so no sub-steps are announced.
						connectionDialog.advance(0);
						// One FilterNode matches the key field against the whole list of unused
						// keys, so all of them are removed in a single call; the call is skipped
						// when the list is empty.
						if (selectedImages.size() > 0) {
							Vector selectedLinks = new Vector();
							selectedLinks.add(new FilterNode(new FilterCondition(Images.getInstance().getKeyField()), selectedImages));
							DatabaseSession.getInstance().removeRecords(Images.getInstance(), selectedLinks);
						}
						connectionDialog.reset();
					}
					// Borra todos los documentos no utilizados
					if (freeFiles) {
						deleteUnusedDocuments(connectionDialog);
					}
					connectionDialog.close();
				}).start();
			}
		}
	}

	/**
	 * Public and usable without the dialog, in which case all progress calls are skipped. It first
	 * fills usedFiles from every source, and only then deletes anything. Because of that order, an
	 * early return while gathering deletes nothing.
	 */
	public static void deleteUnusedDocuments(ProgressDialog connectionDialog) {
		// Borra todos los documentos no utilizados
		// El diálogo de progreso es opcional (puede ser null)
		// Debe primero obtener una lista de todos los documentos usados
		// actualmente
		// Y compararla con todos los archivos almacenados
		// Borrando los que no se usan actualmente
		if (connectionDialog != null) {
			connectionDialog.advance(0);
		}
		HashSet usedFiles = new HashSet();
		// Primero revisa cuales rutas hay en los diversos módulos
		// Los documentos simples
		Vector files = new Vector();
		// Two columns are read per row, and both values of each row are added as used names.
		files.add(new FilterCondition(DocumentEntity.getInstance().getField(10)));
		files.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
		Vector recordsToReport = DatabaseSession.getInstance().queryFromStart(DocumentEntity.getInstance(), files,
				new Vector());
		for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
			Vector registry = (Vector) recordsIterator.next();
			usedFiles.add(((Value) registry.elementAt(0)).asText());
			usedFiles.add(((Value) registry.elementAt(1)).asText());
		}
		// Los documentos simples, con la otra consulta
		recordsToReport = DatabaseSession.getInstance().queryAtStart(DocumentEntity.getInstance(), files,
				new Vector());
		for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
			Vector registry = (Vector) recordsIterator.next();
			usedFiles.add(((Value) registry.elementAt(0)).asText());
			usedFiles.add(((Value) registry.elementAt(1)).asText());
		}
		// Las facturas
		files = new Vector();
		// Both invoice views are read through field 87, which gives one name per row.
		files.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(87)));
		recordsToReport = DatabaseSession.getInstance().queryBasic(InvoiceListView.getInvoiceView(), files, new Vector());
		for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
			Vector registry = (Vector) recordsIterator.next();
			usedFiles.add(((Value) registry.get(0)).asText());
		}
		// Las otras facturas
		files = new Vector();
		files.add(new FilterCondition(InvoiceListView.getAltInvoiceView().getField(87)));
		recordsToReport = DatabaseSession.getInstance().queryBasic(InvoiceListView.getAltInvoiceView(), files, new Vector());
		for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
			Vector registry = (Vector) recordsIterator.next();
			usedFiles.add(((Value) registry.get(0)).asText());
		}
		// Los modelos de Email
		files = new Vector();
		files.add(new FilterCondition(EmailModels.getInstance().getField(2)));
		recordsToReport = DatabaseSession.getInstance().queryFromStart(EmailModels.getInstance(), files, new Vector());
		for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
			Vector registry = (Vector) recordsIterator.next();
			String fileName = ((Value) registry.elementAt(0)).asText();
			usedFiles.add(fileName);
			// Obtiene el contenido del archivo de mensaje
			File emailTemplate = FileStorage.fetchFile(fileName, fileName + ".html");
			if (emailTemplate != null) {
				String emailData = FileDialogs.readTextDefault(emailTemplate);
				if (emailData != null) {
					try {
						// Itera sobre las etiquetas de imagen
						DOMParser domParser = new DOMParser();
						domParser.parse(new InputSource(new StringReader(emailData)));
						NodeList imageNodeList = domParser.getDocument().getElementsByTagName("img");
						// If an img tag has several src attributes, the last one seen wins,
						// because this loop does not stop at the first match.
						for (int x = 0; x < imageNodeList.getLength(); x++) {
							NamedNodeMap attributeNodesMap = imageNodeList.item(x).getAttributes();
							String imagePath = null;
							Node linkAttribute = null;
							for (int a = 0; a < attributeNodesMap.getLength(); a++) {
								Node currentLinkAttribute = attributeNodesMap.item(a);
								if (currentLinkAttribute.getNodeName().equals("src")) {
									imagePath = currentLinkAttribute.getNodeValue();
									linkAttribute = currentLinkAttribute;
								}
							}
							if (imagePath != null && linkAttribute != null) {
								// Si se encontró la ruta de la imagen la
								// almacena
								// Reconstruye el path como uri para evaluar si
								// es interna
								URI pathAsUri = new URI(imagePath.replace("\\", "/"));
								// Si usa el esquema interno lo agrega
								if (pathAsUri.getScheme() != null && pathAsUri.getScheme().equals("einube")) {
									usedFiles.add(pathAsUri.getAuthority());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Sin todas las imágenes usadas por el modelo no se borra nada
						return;
					}
					usedFiles.add(fileName);
				}
			}
		}
		// Los documentos usados en tareas agendadas
		files = new Vector();
		files.add(new FilterCondition(ScheduledTasks.getInstance().getField(6)));
		Vector scheduledValues = new Vector();
		// Only scheduled-task rows matching the FilterNode on field 0 with value 1 contribute
		// their field 6 value.
		scheduledValues.add(new FilterNode(new FilterCondition(ScheduledTasks.getInstance().getField(0)), new LongValue(1L)));
		recordsToReport = DatabaseSession.getInstance().queryFromStart(ScheduledTasks.getInstance(), files,
				scheduledValues);
		for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
			Vector registry = (Vector) recordsIterator.next();
			usedFiles.add(((Value) registry.firstElement()).asText());
		}
		// Considera los archivos enlazados desde campos de texto HTML
		Vector tables = DatabaseSession.getInstance().sessionHelper.getStubs();
		for (Iterator tablesIterator = tables.iterator(); tablesIterator.hasNext();) {
			Section currentSection = (Section) tablesIterator.next();
			for (Iterator sectionFieldsIterator = currentSection.getItems().iterator(); sectionFieldsIterator
					.hasNext();) {
				Field currentField = (Field) sectionFieldsIterator.next();
				// Only TextFields whose maxLength equals 2 are read and parsed as HTML.
				if (currentField instanceof TextField && ((TextField) currentField).maxLength == 2) {
					files = new Vector();
					files.add(new FilterCondition(currentField));
					recordsToReport = DatabaseSession.getInstance().queryFromStart(currentSection, files,
							new Vector());
					for (Iterator recordsIterator = recordsToReport.iterator(); recordsIterator.hasNext();) {
						Vector registry = (Vector) recordsIterator.next();
						try {
							// Obtiene las etiquetas de archivos de media
							DOMParser domParser = new DOMParser();
							// A row that fails to parse only loses its own links; the scan
							// continues with the next row.
							domParser.parse(new InputSource(new StringReader(((Value) registry.get(0)).asText())));
							Document htmlDocument = domParser.getDocument();
							// Internal src paths from img, source and audio tags all count as
							// used.
							usedFiles.addAll(collectEmbeddedPaths(htmlDocument.getElementsByTagName("img")));
							usedFiles.addAll(collectEmbeddedPaths(htmlDocument.getElementsByTagName("source")));
							usedFiles.addAll(collectEmbeddedPaths(htmlDocument.getElementsByTagName("audio")));
						} catch (Exception e) {
							// Si no se puede leer como html no agrega nada
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Lista todos los documentos almacenados y borra los que no están en
		// la lista de documentos usados
		try {
			FileStorage tmpStorage = new FileStorage();
			// Stored names are compared by exact string equality against the used set; one
			// sub-progress step is taken per stored file.
			Vector availableFiles = tmpStorage.listFiles();
			if (connectionDialog != null) {
				connectionDialog.advance(availableFiles.size());
			}
			for (Iterator storageFilesIterator = availableFiles.iterator(); storageFilesIterator.hasNext();) {
				String savedFileName = (String) storageFilesIterator.next();
				// Anything not referenced by any source gathered above is deleted.
				if (!usedFiles.contains(savedFileName)) {
					tmpStorage.delete(savedFileName);
				}
				if (connectionDialog != null) {
					connectionDialog.resetSubProgress();
				}
			}
			tmpStorage.close();
		} catch (Exception e) {
			// A storage failure is printed, and the final reset below still runs.
			e.printStackTrace();
		}
		if (connectionDialog != null) {
			connectionDialog.reset();
		}
	}

	private static Vector collectEmbeddedPaths(NodeList linkNodesList) {
		// Recorre las etiquetas recibidas buscando su atributo src
		Vector foundPaths = new Vector();
		for (int x = 0; x < linkNodesList.getLength(); x++) {
			NamedNodeMap attributeNodesMap = linkNodesList.item(x).getAttributes();
			String linkAddress = null;
			Node linkAttribute = null;
			for (int a = 0; a < attributeNodesMap.getLength(); a++) {
				Node currentLinkAttribute = attributeNodesMap.item(a);
				if (currentLinkAttribute.getNodeName().equals("src")) {
					linkAddress = currentLinkAttribute.getNodeValue();
					linkAttribute = currentLinkAttribute;
					break;
				}
			}
			if (linkAddress != null && linkAttribute != null) {
				// Si es una ruta interna la almacena sin el prefijo
				if (linkAddress.startsWith("ibnube://")) {
					foundPaths.add(linkAddress.substring(9));
				}
			}
		}
		return foundPaths;
	}
}
