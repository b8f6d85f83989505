/*
 * Builds a form for importing every image file in a chosen directory into the articles, families
 * or people table, matching each file name against a key field of the records. Once the form is
 * accepted, the radio selections are turned into integer codes for table, key field, output format
 * and resize mode. The directory is then listed for eight extensions. On a worker thread, each
 * file name is queried against the table, with "_" suffixes trimmed until a record matches, and
 * unmatched and conflicting files are counted. A summary is shown for confirmation, after which a
 * second thread reads each image, optionally resizes it and stores it in the Images table. It then
 * links the image to its record, either by overwriting the record's image field or, in add mode,
 * by attaching an extra image row. Both progress dialogs are given their total up front, and
 * reset() is called once per processed item.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ArticleImage;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.FileChooserPanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Only a static entry point; no state is kept between calls.
 */
public class ImageImporter {

	/**
	 * Everything after the form runs only when confirmPanel returns 0, and the database work runs
	 * on two chained threads, so this method returns once the first thread is started.
	 */
	public static void importImages() {
		
		FileChooserPanel2 directorio = new FileChooserPanel2();
		
		RadioButtonField articulos = new RadioButtonField(Messages.get("articulos"));
		RadioButtonField familias = new RadioButtonField(Messages.get("familias"));
		RadioButtonField personas = new RadioButtonField(Messages.get("personas"));
		
		RadioButtonField codigo = new RadioButtonField(Messages.get("codigo"));
		RadioButtonField codigoBarras = new RadioButtonField(Messages.get("codigoBarras"));
		RadioButtonField referenciaAlterna = new RadioButtonField(Messages.get("referenciaAlternativa"));
		RadioButtonField referenciaFabricante = new RadioButtonField(Messages.get("referenciaFabricante"));
		RadioButtonField referenciaProveedor = new RadioButtonField(Messages.get("referenciaProveedor"));
		RadioButtonField codigoRFID = new RadioButtonField(Messages.get("codigoRFID"));
		
		RadioButtonField sustituir = new RadioButtonField(Messages.get("sustituir"));
		RadioButtonField agregar = new RadioButtonField(Messages.get("agregar"));
		
		// Enables the key-field and update-mode choices only while articles is the chosen table.
		// For families or people it disables them, reselects codigo and re-enables sustituir,
		// because those tables are matched by their code field only and add mode is honoured only
		// for table 0.
		ActionListener actionListener = (actionEvent) -> {
			if (articulos.isSelected2()) {
				codigo.setEnabled(true);
				codigoBarras.setEnabled(true);
				referenciaAlterna.setEnabled(true);
				referenciaFabricante.setEnabled(true);
				referenciaProveedor.setEnabled(true);
				codigoRFID.setEnabled(true);
				sustituir.setEnabled(true);
				agregar.setEnabled(true);
			} else {
				codigo.setEnabled(false);
				codigoBarras.setEnabled(false);
				referenciaAlterna.setEnabled(false);
				referenciaFabricante.setEnabled(false);
				referenciaProveedor.setEnabled(false);
				codigoRFID.setEnabled(false);
				sustituir.setEnabled(false);
				agregar.setEnabled(false);
				codigo.setSelected2(true);
				sustituir.setEnabled(true);
			}
		};
		
		// The same listener goes on all three table buttons, so any switch of table re-evaluates
		// which options are usable.
		articulos.addActionListener4(actionListener);
		familias.addActionListener4(actionListener);
		personas.addActionListener4(actionListener);
		
		ButtonGroup grupo = new ButtonGroup();
		grupo.add(articulos.getRadioButton());
		grupo.add(familias.getRadioButton());
		grupo.add(personas.getRadioButton());
		articulos.setSelected2(true);
		
		WatermarkedPanel tablas = new WatermarkedPanel();
		tablas.addComponent(articulos);
		tablas.addComponent(familias);
		tablas.addComponent(personas);
		
		ButtonGroup opcion = new ButtonGroup();
		opcion.add(sustituir.getRadioButton());
		opcion.add(agregar.getRadioButton());

		WatermarkedPanel actualizacion = new WatermarkedPanel();
		actualizacion.addComponent(sustituir);
		actualizacion.addComponent(agregar);
		sustituir.setSelected2(true);
		
		ButtonGroup referencia = new ButtonGroup();
		referencia.add(codigo.getRadioButton());
		referencia.add(codigoBarras.getRadioButton());
		referencia.add(referenciaAlterna.getRadioButton());
		referencia.add(referenciaFabricante.getRadioButton());
		referencia.add(referenciaProveedor.getRadioButton());
		referencia.add(codigoRFID.getRadioButton());
		codigo.setSelected2(true);
		
		WatermarkedPanel tipoReferencia = new WatermarkedPanel();
		tipoReferencia.addComponent(codigo);
		tipoReferencia.addComponent(codigoBarras);
		tipoReferencia.addComponent(referenciaAlterna);
		tipoReferencia.addComponent(referenciaFabricante);
		tipoReferencia.addComponent(referenciaProveedor);
		tipoReferencia.addComponent(codigoRFID);
		
		// Default target size comes from cached values looked up by name; the cast requires each
		// cached value to be an Integer, and a null value would fail on unboxing.
		int anchoImagenes = (Integer) ValueCache.getByName("ancho_imagenes").getValue();
		int altoImagenes = (Integer) ValueCache.getByName("alto_imagenes").getValue();
		
		CheckBoxPanel redimensionar = new CheckBoxPanel(Messages.get("redimensionarImagen"));
		redimensionar.setChecked(true);
		IntegerField ancho = new IntegerField(4);
		IntegerField alto = new IntegerField(4);
		ancho.setValue2(new IntValue(anchoImagenes));
		alto.setValue2(new IntValue(altoImagenes));

		// When formatoOriginal stays selected, formato is left null later and the resizer receives
		// no target format.
		RadioButtonField formatoOriginal = new RadioButtonField(Messages.get("respetarFormato"));
		RadioButtonField formatoPng = new RadioButtonField("PNG");
		RadioButtonField formatoJpeg = new RadioButtonField("JPG");
		RadioButtonField formatoGif = new RadioButtonField("GIF");
		RadioButtonField formatoWebp = new RadioButtonField("WEBP");
		ButtonGroup formatos = new ButtonGroup();
		formatos.add(formatoOriginal.getRadioButton());
		formatos.add(formatoPng.getRadioButton());
		formatos.add(formatoJpeg.getRadioButton());
		formatos.add(formatoGif.getRadioButton());
		formatos.add(formatoWebp.getRadioButton());
		formatoOriginal.setSelected2(true);
		
		RadioButtonField modoRecortado = new RadioButtonField(Messages.get("recortar"));
		RadioButtonField modoRellenado = new RadioButtonField(Messages.get("rellenar"));
		RadioButtonField modoVentana = new RadioButtonField(Messages.get("ajustar"));
		
		ButtonGroup modos = new ButtonGroup();
		modos.add(modoRecortado.getRadioButton());
		modos.add(modoRellenado.getRadioButton());
		modos.add(modoVentana.getRadioButton());
		modoVentana.setSelected2(true);
		
		CheckBoxPanel notoEnlargeCheck = new CheckBoxPanel(Messages.get("noAmpliar"));
		notoEnlargeCheck.setChecked(true);
		
		// All size, format and mode controls sit in one row, with col++ moving each to the next
		// column; from alto's input onward weightx 1.0 lets those columns share any extra width.
		WatermarkedPanel medidas = new WatermarkedPanel();
		medidas.setPanelLayout(new GridBagLayout());
		int col = 0;
		medidas.addWithConstraints(redimensionar, new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(new HelpLabel(Messages.get("ancho")), new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(ancho.getInput(), new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(new HelpLabel(Messages.get("alto")), new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(alto.getInput(), new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(formatoOriginal, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(formatoPng, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(formatoJpeg, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(formatoGif, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(formatoWebp, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(notoEnlargeCheck, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(modoRecortado, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(modoRellenado, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		medidas.addWithConstraints(modoVentana, new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	
		directorio.setBorder2(new StyledTitledBorder(Messages.get("directorio")));
		tablas.setBorder2(new StyledTitledBorder(Messages.get("tabla")));
		tipoReferencia.setBorder2(new StyledTitledBorder(Messages.get("referencia")));
		actualizacion.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		medidas.setBorder2(new StyledTitledBorder(Messages.get("tamano")));
		
		int row = 0;
		// A DirectoryPanel is used as the container so that focusing the form focuses the
		// directory chooser.
		WatermarkedPanel importPanel = new DirectoryPanel(directorio);
		importPanel.setPanelLayout(new GridBagLayout());
		// row++ stacks the five bordered groups in one column, each filling its cell.
		importPanel.addWithConstraints(directorio, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		importPanel.addWithConstraints(tablas, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		importPanel.addWithConstraints(tipoReferencia, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		importPanel.addWithConstraints(actualizacion, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		importPanel.addWithConstraints(medidas, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

		if (Dialogs.confirmPanel(importPanel, Messages.get("importar")) == 0) {
			File directorioImport = directorio.getSelectedFile();
			// Table code: 0 articles, 1 families, 2 people, -1 if no table button reads as
			// selected.
			int tabla = -1;
			if (articulos.isSelected2()) {
				tabla = 0;
			} else if (familias.isSelected2()) {
				tabla = 1;
			} else if (personas.isSelected2()) {
				tabla = 2;
			}
			// Key-field code 0 to 5 is set only for articles; for the other tables it stays -1,
			// which the validity check below accepts.
			int campo = -1;
			// Add mode is read only for articles, so for families and people the import always
			// overwrites the image field.
			boolean soloAgregarSinConflictos = false;
			if (tabla == 0) {
				if (codigo.isSelected2()) {
					campo = 0;
				} else if (codigoBarras.isSelected2()) {
					campo = 1;
				} else if (referenciaAlterna.isSelected2()) {
					campo = 2;
				} else if (referenciaFabricante.isSelected2()) {
					campo = 3;
				} else if (referenciaProveedor.isSelected2()) {
					campo = 4;
				} else if (codigoRFID.isSelected2()) {
					campo = 5;
				}
				if (agregar.isSelected2()) {
					soloAgregarSinConflictos = true;
				}
			}
			// Independent ifs, but the button group leaves at most one format selected, so at most
			// one assignment happens.
			String formato = null;
			if (formatoPng.isSelected2()) {
				formato = "png";
			}
			if (formatoJpeg.isSelected2()) {
				formato = "jpg";
			}
			if (formatoGif.isSelected2()) {
				formato = "gif";
			}
			if (formatoWebp.isSelected2()) {
				formato = "webp";
			}

			// modoRecortado gives 0, modoRellenado 1 and anything else 2; when resizing is off the
			// value is ignored.
			int modo = 0;
			if (redimensionar.isChecked()) {
				// The entered width and height replace the cached defaults only when redimensionar
				// is checked.
				anchoImagenes = ancho.readNumber().getInteger();
				altoImagenes = alto.readNumber().getInteger();
				if (modoRecortado.isSelected2()) {
					modo = 0;
				} else if (modoRellenado.isSelected2()) {
					modo = 1;
				} else {
					modo = 2;
				}
			} else {
				// A width of -1 is the signal, tested later with > -1, that images are stored
				// without resizing.
				anchoImagenes = -1;
				altoImagenes = -1;
			}
			
			// With no directory, no table or no article key field, the method ends without any
			// message.
			if (directorioImport == null || tabla <= -1 || (tabla == 0 && campo <= -1) ) {
				
			} else {
				AttachmentBaseTable table = null;
				FilterCondition campoClave = null;
				Field campoClaveImagen = null;
				// Maps the codes to the table, the filter on the field matched against file names,
				// and the image field that receives the stored image's id.
				switch (tabla) {
				case 0: //Articulos
					table = Articles.getInstance();
					switch (campo) {
					case 0: //Codigo
						campoClave = new FilterCondition(Articles.getInstance().getCodeField());
						break;
					case 1: //Codigo de barras
						campoClave = new FilterCondition(Articles.getInstance().getField(3));
						break;
					case 2: //Referencia alterna
						campoClave = new FilterCondition(Articles.getInstance().getField(2));
						break;
					case 3: //Referencia fabricante
						campoClave = new FilterCondition(Articles.getInstance().getField(35));
						break;
					case 4: //Referencia proveedor
						campoClave = new FilterCondition(Articles.getInstance().getField(1));
						break;
					case 5: //Codigo RFID
						campoClave = new FilterCondition(Articles.getInstance().getField(48));
						break;
					default:
						break;
					}
					campoClaveImagen = Articles.getInstance().getField(8);
					break;
				case 1:
					table = FamilyTable.getInstance();
					campoClave = new FilterCondition(FamilyTable.getInstance().getCodeField());
					campoClaveImagen = FamilyTable.getInstance().getField(12);
					break;
				case 2:
					table = PersonaTable.getInstance();
					campoClave = new FilterCondition(PersonaTable.getInstance().getCodeField());
					campoClaveImagen = PersonaTable.getInstance().getField(24);
					break;
				default:
					break;
				}
				if (table == null) {
					
				} else {
					// One list per extension; the lists are processed in this order, so, in
					// replace mode, the first file listed for a record is the one kept.
					Vector<Vector<File>> archivos = new Vector<Vector<File>>();
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".png"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".jpg"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".jpeg"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".gif"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".bmp"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".tif"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".tiff"));
					archivos.add(FileDialogs.listFilesByExtension(directorioImport, ".webp"));
					
					ProgressDialog progressDialog = new ProgressDialog(Messages.get("comprobandoDatos"), false, false);
					// Effectively final copies are needed because the lambdas below capture them,
					// while table, campoClave, anchoImagenes and altoImagenes are reassigned
					// above.
					AttachmentBaseTable tableFinal = table;
					FilterCondition campoClaveFinal = campoClave;
					Field finalCampoClaveImagen = campoClaveImagen;
					int anchoImagenesFinal = anchoImagenes;
					int altoImagenesFinal = altoImagenes;
					// The total is the sum of the eight list sizes; for example 3 png and 2 jpg
					// files give 5 steps.
					progressDialog.setProgress(archivos.elementAt(0).size() + archivos.elementAt(1).size()
							+ archivos.elementAt(2).size() + archivos.elementAt(3).size() + archivos.elementAt(4).size()
							+ archivos.elementAt(5).size() + archivos.elementAt(6).size() + archivos.elementAt(7).size());
					progressDialog.showDialog();
					final boolean agregarFinal = soloAgregarSinConflictos;
					final String formatoFinal = formato;
					final int modoRedimensionadoFinal = modo;
					(new Thread(() -> {
						int conflictos = 0;
						int noEncontrados = 0;
						// Parallel vectors: importarArticulos at index i is the record that
						// importarArchivos at index i will be attached to.
						Vector<LongValue> importarArticulos = new Vector<LongValue>();
						Vector<File> importarArchivos = new Vector<File>();
						for (Vector<File> tipos : archivos) {
							for (File archivo : tipos) {
								// The match key is the name up to its last dot, for example
								// "A100_front.png" gives "A100_front".
								String nombreClave = archivo.getName().substring(0, archivo.getName().lastIndexOf("."));
								Vector<FilterNode> filtros = new Vector<FilterNode>();
								filtros.add(new FilterNode(campoClaveFinal, new TextValue(nombreClave)));
								Vector<LongValue> resultados = DatabaseSession.getInstance().queryUnsorted(tableFinal, filtros);
								// Quita sufijos "_..." del nombre hasta encontrar algun registro
								while (resultados.size() == 0 && nombreClave.contains("_")) {
									// For example "A100_front_2" is tried, then "A100_front", then
									// "A100", stopping at the first query with results or when no
									// "_" is left.
									nombreClave = nombreClave.substring(0, nombreClave.lastIndexOf("_"));
									// Reuses the single filter node and only swaps its value
									// before querying again.
									filtros.lastElement().value = new TextValue(nombreClave);
									resultados = DatabaseSession.getInstance().queryUnsorted(tableFinal, filtros);
								}
								// No record counts as not found, exactly one is a candidate, and
								// several matches count as a conflict.
								if (resultados.size() == 0) {
									noEncontrados++;
								} else if (resultados.size() == 1) {
									// In replace mode a second file for the same record is a
									// conflict, since only one image field can be overwritten; in
									// add mode every matching file is kept, so a record can
									// receive several images.
									if (agregarFinal || !importarArticulos.contains(resultados.firstElement())) {
										importarArticulos.add(resultados.firstElement());
										importarArchivos.add(archivo);
									} else {
										conflictos++;
									}
								} else {
									conflictos++;
								}
								// Called once per file, matching the total set before the dialog
								// was shown.
								progressDialog.reset();
							}
						}
						progressDialog.close();
						// Each line ends in "\n" and the last one is stripped below; for example 5
						// importable files and 2 conflicts give a two-line message.
						String msg = "";
						if (importarArticulos.size() > 0) {
							msg += Messages.format("seImportaran12", new String[]{String.valueOf(importarArticulos.size()), Messages.get("imagenes")}) + "\n";
						}
						if (conflictos > 0) {
							msg += Messages.format("registrosConConflictosSeranIgnorados", new String[]{String.valueOf(conflictos)}) + "\n";
						}
						if (noEncontrados > 0) {
							msg += Messages.format("1registrosNoEncontradosSeranIgnorados", new String[]{String.valueOf(noEncontrados)}) + "\n";
						}
						// An empty message means no file was importable, conflicting or unmatched,
						// so a "none found" text replaces it.
						if (msg.length() == 0) {
							msg = Messages.format("noSeHanEncontrado1", new String[]{Messages.get("imagenes")});
						} else {
							msg = msg.substring(0, msg.length() - 1);
						}
						// With nothing to import the message, including any conflict or not-found
						// counts, is shown as an error; otherwise it asks for confirmation.
						if (importarArticulos.size() > 0) {
							// Only result 0 starts the import; any other answer discards the
							// collected matches.
							if (Dialogs.confirmMessage(msg) == 0) {
								ProgressDialog progressImport = new ProgressDialog(Messages.get("importando"), false, false);
								progressImport.setProgress(importarArticulos.size());
								progressImport.showDialog();
								(new Thread(() -> {
									for (int i = 0; i < importarArticulos.size(); i++) {
										// The file is read into an ImageValue before any resizing.
										ImageValue imagen = FileDialogs.parseDocument( importarArchivos.elementAt(i));
										// notoEnlargeCheck is read live from the form here rather
										// than captured as a value, so the import uses whatever
										// state the checkbox holds at this point.
										if (anchoImagenesFinal > -1) {
											imagen = ImageResizer.resizeImageWithDialog(imagen, anchoImagenesFinal, altoImagenesFinal, true, formatoFinal, modoRedimensionadoFinal, notoEnlargeCheck.isChecked());
										}
										// The id returned by firstRecord on Images, matched on
										// field 0 by the image value with flag true, becomes the
										// link stored on the target record.
										Vector<Field> key = new Vector<Field>();
										key.add(Images.getInstance().getField(0));
										Vector<Value> keyValues = new Vector<Value>();
										keyValues.add(imagen);
										LongValue nueva = DatabaseSession.getInstance().firstRecord(Images.getInstance(), key, keyValues, true);
										// Add mode, reachable only for articles, first counts this
										// record under condition code 8 against 0 on the image
										// field. A positive count attaches the image as an
										// ArticleImage row, and otherwise the image goes into the
										// image field itself.
										if (agregarFinal) {
											Vector<FilterNode> filtros = new Vector<FilterNode>();
											filtros.add(new FilterNode(new FilterCondition(tableFinal.getKeyField()), importarArticulos.elementAt(i)));
											filtros.add(new FilterNode(new FilterCondition(finalCampoClaveImagen), new LongValue(0L), 8));
											if (DatabaseSession.getInstance().countFor(tableFinal, filtros) > 0) {
												Vector<Field> campos2 = new Vector<Field>();
												// ArticleImage fields 0 and 2 receive the record id
												// and the new image id, in that order.
												campos2.add(ArticleImage.getInstance().getField(0));
												campos2.add(ArticleImage.getInstance().getField(2));
												Vector<Value> valores2 = new Vector<Value>();
												valores2.add(importarArticulos.elementAt(i));
												valores2.add(nueva);
												DatabaseSession.getInstance().firstRecord(ArticleImage.getInstance(), campos2, valores2, false);
											} else {
												Vector<Field> campos = new Vector<Field>();
												campos.add(finalCampoClaveImagen);
												Vector<Value> nuevoValor = new Vector<Value>();
												nuevoValor.add(nueva);
												DatabaseSession.getInstance().updateLinks(tableFinal, importarArticulos.elementAt(i), campos, nuevoValor);
											}
										} else {
											Vector<Field> campos = new Vector<Field>();
											campos.add(finalCampoClaveImagen);
											Vector<Value> nuevoValor = new Vector<Value>();
											nuevoValor.add(nueva);
											DatabaseSession.getInstance().updateLinks(tableFinal, importarArticulos.elementAt(i), campos, nuevoValor);
										}
										// Called once per imported record, matching the total
										// given to progressImport.
										progressImport.reset();
									}
									progressImport.close();
								})).start();
							}
						} else {
							Dialogs.showError(msg);
						}
					})).start();
				}
			}
		}
		
	}
	
}
