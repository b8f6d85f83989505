package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.DeviceUtils;
import com.taltetec.G4100.app.FileDialogs;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.RemoteExporter;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.fields.form.BaseField;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.resize.ImageDecoder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.field.LookupField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.FavoriteTable;
import com.taltetec.G4100.core.tables.Images;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.util.FileEntry;
import com.taltetec.G4100.core.values.ImageValue;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LabelValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.MainToolbar;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;

public class ContextMenu 
implements DataSource, CloseGuard {

	// tabla sobre la que actua este menu
	AttachmentBaseTable source;
	TabbedListPanel panel;

	// en modo ficha, los campos de la ficha
	Vector actions;
	// en modo ficha, las columnas de cada valor
	Vector extras;

	// en modo ficha, los valores de la ficha; el primero es la clave
	Vector selection;

	// la grilla de la vista tabla
	public SortableTable selection2;

	// para saber si estamos en modo ficha (1)  
	// o modo tabla (3)
	public int mode = 0;

	LongValue current;

    Vector certificateEntries;

	/**
	 * Exporta a una planilla la ficha actual o las fichas seleccionadas
	 */
	 public void exportToExcel() {

		 if (mode == 1) {
			 // se crea una lista de vectores ad-hoc
			 // la primer columna contiene el nombre
			 // de las columnas, y la segunda contiene
			 // los valores
			 Vector rows = new Vector();
			 for (int i=0; i<actions.size(); i++) {
				 // Element 0 of selection is the key, so field i of actions matches value i+1 of
				 // selection and of extras. Label values get no row.
				 if (selection.elementAt(i+1) instanceof LabelValue) {
					 continue;
				 }
				 // Each exported row holds two cells: the field display name and its value. No
				 // title row is written in this mode.
				 rows.add(new Vector());

				 // nombre del campo
				 ((Vector)rows.lastElement()).add(
				 new TextValue(
				 ((BaseField)actions.elementAt(i))
				 .getContext().column.getDisplayName()));

				 // si es un campo de password, debera mostrar
				 // un asterisco por cada caracter del valor
				 if (((FilterCondition)extras.elementAt(i+1)).column instanceof LookupField
				 && ((LookupField)(((FilterCondition)extras.elementAt(i+1)).column)).getWidth() == 4) {
					 StringBuilder stars = new StringBuilder();
					 // One star per character of the text value, so only the length of the
					 // password is exported.
					 for (int u=0; u<((Value)selection.elementAt(i+1)).asText().length(); u++) {
						 stars.append("*");
					 }
					 ((Vector)rows.lastElement()).add(new TextValue(stars.toString()));
				 }
				 // para los demás tipos de valores, simplemente se agrega el valor
				 else {
					 ((Vector)rows.lastElement()).add((Value)selection.elementAt(i+1));
				 }
			 }

			 // busca la ubicación de la planilla a crear
			 File filename = null;
			 // Option 0 asks for a destination and opens the file; options 1 to 3 write to a temp
			 // file. Any other result leaves filename null, so nothing is written.
			 int option = chooseExportFormat();
			 switch(option) {
			 case 0: 
				 filename = FileDialogs.pickSpreadsheet(false);
				 break;
			 case 1:
			 case 2:
			 case 3:
				 filename = FileDialogs.createTempFile("exportacion", ".xls");
				 break;
			 }

			 // comienza a generar el archivo de la planilla a exportar
			 if (filename != null) {
				 Vector header = new Vector();
				 // The header holds only the record key and is used only to build the mail
				 // attachment name.
				 header.add((LongValue)selection.get(0));

				 // escribe el archivo y lo entrega segun la opcion elegida
				 FileDialogs.writeSpreadsheetFile(filename, rows);
				 switch(option) {
				 case 0:
					 DeviceUtils.openFile(filename); 
					 break;
				 case 1:
					 MenuActions.sendEmailWithAttachment(new FileEntry(filename, buildFileName(header)+".xls"));
					 break;
				 case 2:
					 saveDocument(filename, "XLS "+source.getTableName(), (LongValue)selection.elementAt(0));
					 break;
				 case 3:
					 if (RemoteExporter.exportToRemote(filename, ".xls"))
						 Dialogs.showInfo(Messages.get("completadoConExito"));
					 else
						 Dialogs.showError(Messages.get("errorEnElEnvio"));
					 break;
				 }
			 }
		 }
		 // en caso de estar en vista tabla
		 else if (mode == 3) {
			 Vector datas = selection2.getPageKeys();

			 // se debe seleccionar al menos a dos fichas
			 if (datas.size() < 2) {
				 Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
				 return;
			 }

			 // con mas de 65536 fichas se usa xlsx
			 boolean use_xlsx = datas.size() > 256*256;
			 String format = use_xlsx? ".xlsx": ".xls";	
			 File filename = null;

			 // opciones
			 CheckBoxPanel checkAll = new CheckBoxPanel(Messages.get("todasLasColumnas"));
			 checkAll.setChecked(false);
			 CheckBoxPanel checkHeader = new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
			 checkHeader.setChecked(false);
			 int option = showFormatDialog(checkAll, checkHeader);
			 switch(option) {
			 case 0: 
				 filename = FileDialogs.pickSpreadsheet(use_xlsx);
				 break;
			 case 1:
			 case 2:
			 case 3:
				 filename = FileDialogs.createTempFile("exportacion", format);
				 break;
			 }

			 // verifica la ubicacion del archivo
			 if (filename != null) {
				 Vector rows = new Vector();
				 Vector criteria = new Vector();
				 criteria.add(new FilterNode(new FilterCondition(source.getKeyField()), datas));

				 // todas las columnas
			 	if (checkAll.isChecked()) {
					 Vector columns = new Vector();
					 // With all columns, the auxiliary field comes first. The rows keep the query
					 // order and no column is removed.
					 columns.add(new FilterCondition(source.getAuxiliaryField()));

					 // todos los campos de la tabla
					 Iterator iterator = source.getFields().iterator();
					 while (iterator.hasNext()) {
						 Field field = (Field)iterator.next();
						 columns.add(new FilterCondition(field));
					 }

					 // en caso de querer las cabeceras, se obtienen los headers de los campos
					 if (checkHeader.isChecked()) {
						 rows.add(new Vector());
						 Iterator iterator2 = columns.iterator();
						 while (iterator2.hasNext()) {
							 FilterCondition column = (FilterCondition)iterator2.next();
							 ((Vector)rows.lastElement())
							 .add(new TextValue(column.column.getDisplayName()));
						 }
					 }

					 // datos
					 rows.addAll(DatabaseSession.getInstance()
							 .queryFromStart((Section)source, columns, criteria));
				 }
				 // solo las columnas de la grilla
				 else {
					 // Only the grid columns are queried, and the first one is later dropped as
					 // the key.
					 Vector columns = new Vector(selection2.getColumns());

					 // en caso de querer las cabeceras, se obtienen los headers de los campos
					 if (checkHeader.isChecked()) {
						 rows.add(new Vector());
						 Iterator iterator2 = columns.iterator();
						 while (iterator2.hasNext()) {
							 FilterCondition column = (FilterCondition)iterator2.next();
							 // el nombre incluye el de las tablas conectadas
							 StringBuilder buffer = new StringBuilder();
							 // Linked table names are prefixed in reverse order of the criteria
							 // items, so items [A, B] and column C give "B-A-C".
							 for (int i=column.criteria.getItems().size()-1; i>=0; i--) {
								 buffer.append(((ListField)column.criteria.getItems().elementAt(i)).getDisplayName())
								 .append("-");
							 }
							 buffer.append(column.column.getDisplayName());
							 ((Vector)rows.lastElement())
							 .add(new TextValue(buffer.toString()));
						 }
					 }

					 // datos
					 Vector sortedList =  DatabaseSession.getInstance()
					 .queryFromStart((Section)source, columns, criteria);
					 // ordena las filas segun el orden de la seleccion
					 Iterator iterator2 = datas.iterator();
					 // Rows are rebuilt in the order of the selected keys, not the query order. A
					 // key with no matching row is skipped, and only the first match per key is
					 // taken. Each key scans the whole result.
					 while (iterator2.hasNext()) {
						 LongValue rowKey = (LongValue)iterator2.next();
						 Iterator iterator3 = sortedList.iterator();
						 while (iterator3.hasNext()) {
							 Vector sortedRow = (Vector)iterator3.next();
							 // The first column of each queried row is taken to be the record key;
							 // this is what lets the result be put back in selection order.
							 if (((Value)sortedRow.get(0)).equals(rowKey)) {
								 rows.add(sortedRow);
								 break;
							 }
						 }
					 }

					 // borra la clave primaria
					 Iterator rowIterator = rows.iterator();
					 while (rowIterator.hasNext()) {
						 Vector row = (Vector)rowIterator.next();
						 // The header row added above is in rows too, so it also loses its first
						 // cell and stays aligned with the data once the key column is dropped.
						 row.removeElementAt(0);
					 }
				 }

				 // se escribe el Excel
				 FileDialogs.writeSpreadsheetFile(filename, rows);
				 switch(option) {
				 case 0:
					 DeviceUtils.openFile(filename); 
					 break;
				 case 1:
					 MenuActions.sendEmailWithAttachment(new FileEntry(filename, buildFileName(datas)+format));
					 break;
				 case 2:
					 LongValue current = null;
					 if (selection2.getPageKeys().size() == 1)
						 current = (LongValue)(selection2.getPageKeys()).firstElement();
					 saveDocument(filename, "Excel "+source.getTableName(), current);
					 break;
				 case 3:
					 if (RemoteExporter.exportToRemote(filename, format))
						 Dialogs.showInfo(Messages.get("completadoConExito"));
					 else
					    Dialogs.showError(Messages.get("errorEnElEnvio"));
					 break;
				 }  
			 }
		 }
	 }

	/**
	 * Exportar a fixed width
	 */
    public void exportFixedWidthText() {

		// solo aplicable a vista tabla
		if (mode == 3) {
			File filename = null;

			// texto de ancho fijo de la grilla
			String text = selection2.getTitle();
			// A null grid title means there is no text to export, and no message is shown.
			if (text != null) {

				int option = chooseExportFormat();
				switch(option) {
					case 0:
						// Option 0 writes the file while saving it, so only a confirmation is left
						// to show afterwards.
						filename = FileDialogs.saveExportableOptional("", new TextValue(text), null, false);
						break;
					case 1:
					case 2:
					case 3:
						filename = FileDialogs.createTempExportable("ancho", ".txt", new TextValue(text));
						break;
					default:
						break;
				}

				if (filename != null) {
					switch(option) {
					case 0: 
						Dialogs.showInfo(Messages.get("completadoConExito"));
						break;
					case 1:
						MenuActions.sendEmailWithAttachment(new FileEntry(filename, buildFileName(selection2.getPageKeys())+".txt"));
						break;
					case 2:
						saveDocument(filename, Messages.get("anchoFijo")+" "+source.getTableName(), null);
						break;
					case 3:
						if (RemoteExporter.exportToRemote(filename, ".txt"))
							Dialogs.showInfo(Messages.get("completadoConExito"));
						else
							Dialogs.showError(Messages.get("errorEnElEnvio"));
						break;
					}
				}
			}
		}

		// solo disponible en vista tabla
		else {
			Dialogs.showInfo(Messages.get("soloEnVistaTabla"));
		}
	}

	
	/**
	 * Exporta a una carpeta las imágenes de las fichas seleccionadas,
	 * una por ficha. El nombre de cada archivo es el valor del campo
	 * auxiliar de la ficha.
	 */
	public void exportImages() {
		// A mode other than 1 or 3 leaves the list empty, so nothing is exported.
		Vector idlist = new Vector();
		if (mode == 1) {
			idlist.add((LongValue)selection.elementAt(0));
		}
		else if (mode == 3) {
			idlist = selection2.getPageKeys();
		}
		if (idlist.size() > 0) {

			// busca el primer campo que referencia a la tabla de imágenes
			ListField ref_field = null;
			Iterator iterator = source.getFields().iterator();
			while (iterator.hasNext()) {
				Field field = (Field)iterator.next();
				if (field instanceof ListField) {
					// Only the first field that references the image table is exported; any later
					// ones are ignored.
					if (((ListField)field).getSource() instanceof Images) {
						ref_field = (ListField)field;
						break;
					}
				}
			}
			// A table without an image reference field exports nothing and shows no message.
			if (ref_field == null) {
				return;
			}

			// busca las fichas que referencian alguna imagen
			Vector columns = new Vector();
			columns.add(new FilterCondition(ref_field));
			// Each result row holds the image reference at index 0 and the auxiliary value at
			// index 1, which becomes the file name.
			columns.add(new FilterCondition(source.getAuxiliaryField()));
			Vector criteria = new Vector();
			criteria.add(new FilterNode(new FilterCondition(source.getKeyField()), idlist));
			criteria.add(new FilterNode(
				new FilterCondition(ref_field), 
				new LongValue(0L),
				8));

			Vector rows = DatabaseSession.getInstance().queryOrderedFull(
				source, columns, criteria, 
				0, null, null, false);

			// busca si hay alguna imagen o no
			if (rows.size() > 0) {

				// saca una selección de formato
				WatermarkedPanel panel = new WatermarkedPanel();
				panel.setLayout2(new GridBagLayout());
				RadioButtonField f1 = new RadioButtonField(Messages.get("respetarFormato"));
				RadioButtonField f2 = new RadioButtonField("PNG");
				RadioButtonField f3 = new RadioButtonField("JPG");
				RadioButtonField f4 = new RadioButtonField("GIF");
				RadioButtonField f5 = new RadioButtonField("WEBP");
				ButtonGroup group = new ButtonGroup();
				group.add(f1.getRadioButton());
				group.add(f2.getRadioButton());
				group.add(f3.getRadioButton());
				group.add(f4.getRadioButton());
				group.add(f5.getRadioButton());
				// Keeping the original format is preselected, which leaves ext null unless another
				// option is chosen.
				f1.setSelected2(true);
				panel.addChild(f1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f3, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f4, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f5, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				int ret = Dialogs.confirmPanel(
					panel, 
					Messages.get("seleccionaElFormato"));
				if (ret == 0) {									
					String ext = null;
					if (f2.isSelected2()) {
						ext = "png";
					}
					else if (f3.isSelected2()) {
						ext = "jpg";
					}
					else if (f4.isSelected2()) {
						ext = "gif";
					}
					else if (f5.isSelected2()) {
						ext = "webp";
					}
					// A final copy is needed because ext is reassigned above and the thread lambda
					// below can only capture an effectively final variable.
					final String fext = ext;

					// luego si, ahora ir completando con los archivos uno por uno
					File dir = FileDialogs.pickDirectory();
					if (dir != null) {

						final ProgressDialog P = new ProgressDialog(
							Messages.get("exportar"), 
							false, true);

						// ahora comienza a correr
						new Thread(() -> {

							// reasigna los datos al progress
							P.setProgress(rows.size());
							P.showDialog();

							// columna de la imagen
							Vector imageColumns = new Vector();
							imageColumns.add(new FilterCondition(Images.getInstance().getField(0)));

							// va uno por uno
							Iterator rowIterator = rows.iterator();
							while (rowIterator.hasNext()) {
								Vector row = (Vector)rowIterator.next();

								// query imagen
								Vector imageRows = DatabaseSession.getInstance().queryByAgent(
									Images.getInstance(), imageColumns, (LongValue)row.elementAt(0));

								// si no se encontró la imagen
								// simplemente se salta
								if (imageRows != null) {
									
									// si es a original, detecta el formato
									try {
										String extension = fext;
										// A null extension means the original format was chosen.
										// The extension is detected per image, but fext stays null
										// when the image is written.
										if (extension == null) {

											// lee la imagen
											extension = ImageDecoder.detectFormat(ImageIO.createImageInputStream(
												new ByteArrayInputStream(((ImageValue)imageRows.elementAt(0)).bytes)));
										}

										// ahora intenta escribir la imagen
										FileDialogs.writeDocumentImage(new File(dir,
											((Value)row.elementAt(1)).asText()+"."+extension),
											(ImageValue)imageRows.elementAt(0), fext);
									}
									catch(Throwable e) {
										// Throwable is caught so that one unreadable or unwritable
										// image does not stop the remaining ones.
										e.printStackTrace();
									}
								}

								// verifica el estado de progreso
								P.reset();
								if (P.isCancelled()) {
									break;
								}
							}

							// cierra el progreso
							P.close();
						}).start();
					}			
				}
			}
		}
	}

	/**
	 * @return la tabla sobre la que actua este menu
	 */
	@Override
	public AttachmentBaseTable getFooter() {
		return source;
	}

	/**
	 * @return la barra del panel
	 */
	protected MainToolbar getPanelLayout() {
		return panel.getHeader();
	}
 
	protected void onShow() {}

	/**
	 * Aplica la condicion de las fichas favoritas globales
	 */
	public void saveDefaultFavorite() {
		// User 0 stands for the global favorites.
		saveFavorite(new LongValue(0L));
	}

	/**
	 * Aplica la condicion de las fichas favoritas del agente actual
	 */
	public void saveCurrentFavorite() {
		saveFavorite(Aplicacion.connectionState.getCurrentUserId());
	}

	/**
	 * Funcion auxiliar utilizada por saveDefaultFavorite y
	 * saveCurrentFavorite
	 * @param FAVORITE_USER usuario de los favoritos (0 para los globales)
	 */
	private void saveFavorite(LongValue FAVORITE_USER) {
		// busca los favoritos de esta tabla para el usuario indicado
		Vector columns = new Vector();
		// The favorites table is read as field 0 for the table caption, field 1 for the record key
		// and field 2 for the user.
		columns.add(new FilterCondition(FavoriteTable.getFavoriteTable().getField(1)));
		Vector criteria = new Vector();
		criteria.add(new FilterNode(
				new FilterCondition(FavoriteTable.getFavoriteTable().getField(0)),
				new TextValue(source.getCaption())));
		criteria.add(new FilterNode(
				new FilterCondition(FavoriteTable.getFavoriteTable().getField(2)),
				FAVORITE_USER));
		Vector rows = DatabaseSession.getInstance().queryFromStart(
				FavoriteTable.getFavoriteTable(), 
				columns, criteria);

		// claves de las fichas favoritas
		Vector ids = new Vector();
		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Vector row = (Vector)i.next();
			// Favorite keys are read as int and widened to LongValue to match the key field of the
			// table.
			ids.add(new LongValue(((IntValue)row.firstElement()).getInteger().intValue()));
		}

		// obtiene el campo auxiliar de esas fichas
		columns = new Vector();
		columns.add(new FilterCondition(source.getAuxiliaryField()));
		criteria = new Vector();
		criteria.add(new FilterNode(
				new FilterCondition(source.getKeyField()), ids));
		rows = DatabaseSession.getInstance().queryFromStart(
				(Section)source, columns, criteria);

		// arma la lista separada por comas
		StringBuilder data = new StringBuilder();
		i = rows.iterator();
		while (i.hasNext()) {
			Vector row = (Vector)i.next();
			data.append(((NumericValue)row.firstElement()).getText()).append(", ");
		}
		// The trailing separator is dropped, so auxiliary values 12 and 40 give "12, 40".
		if (data.toString().endsWith(", ")) {
			data = new StringBuilder(data.substring(0, data.length()-2));
		}
		// With no favorites the text is "0", so the criterion never carries an empty list.
		if (data.length() == 0) {
			data = new StringBuilder("0");
		}
		criteria = new Vector();
		criteria.add(new FilterNode(
				new FilterCondition(source.getAuxiliaryField()), 
				new TextValue(data.toString())));

		// The comma separated list goes as a single text criterion on the auxiliary field.
		removeItems(criteria);
	}
	
	public void addToFavorites() {		
		Vector rows = new Vector();		
		switch(mode) {
		case 3: {
			rows = selection2.getPageKeys();
			break;
		}
		// In mode 0 this only resets the first field and adds nothing to favorites.
		case 0: {
			((BaseField)actions.firstElement()).reset();
			return;
		}
		case 1: {
			// In form mode with no record loaded, nothing is added.
			if (selection == null) return;
			rows.add((LongValue)selection.elementAt(0));
			break;
		}}
		
		// debe enviar como mínimo 1
		if (rows.size() > 0) {

			// pregunta que tipo de favoritos quiere
			final RadioButtonField f1 = new RadioButtonField(Messages.get("globales"));
			final WatermarkedPanel panel = new FavoritesPanel(this, f1);
			panel.setLayout2(new GridBagLayout());
			panel.addChild(new HelpLabel(Messages.format("agregarAFavoritos1FichasDe2", 
					new String[]{String.valueOf(rows.size()), source.getTableName()})),
					new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			RadioButtonField f2 = new RadioButtonField(Messages.get("agente"));
			ButtonGroup group = new ButtonGroup();
			group.add(f1.getRadioButton());
			group.add(f2.getRadioButton());
			// The agent's own favorites are preselected; choosing global stores them under user 0.
			f2.setSelected2(true);
			panel.addChild(f1, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(f2, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
			int res = Dialogs.confirmPanel(panel, Messages.get("favoritos"));
			if (res == 0) {
				LongValue FAVORITE_USER = new LongValue(0L);
				if (f2.isSelected2()) {
					FAVORITE_USER = Aplicacion.connectionState.getCurrentUserId();
				}

				// primero ver todos aquellos que ya estan, no realizar la inserción
				Vector columns = new Vector();
				columns.add(new FilterCondition(FavoriteTable.getFavoriteTable().getField(1)));
				Vector criteria = new Vector();
				criteria.add(new FilterNode(
						new FilterCondition(FavoriteTable.getFavoriteTable().getField(0)),
						new TextValue(source.getCaption())));
				criteria.add(new FilterNode(
						new FilterCondition(FavoriteTable.getFavoriteTable().getField(2)),
						FAVORITE_USER));
				Vector mines = DatabaseSession.getInstance().queryFromStart(FavoriteTable.getFavoriteTable(), columns, criteria);

				// prepara a travez de los campos, para crear todas las entradas en la tabla favorita
				Iterator iterator = rows.iterator();
				while (iterator.hasNext()) {
					LongValue row = (LongValue)iterator.next();
					boolean yet = false;
					Iterator i = mines.iterator();
					while (i.hasNext()) {
						Vector favorite = (Vector)i.next();
						// Favorites already stored for this caption and user are read once before
						// the loop. Keys found there are not inserted again.
						if (((IntValue)favorite.firstElement()).getInteger().intValue() == row.getValue5().longValue()) {
							yet = true;
							break;
						}
					}

					// ahora simplemente insertar (lamentablemente hay que realizrlo uno por uno)
					if (!yet) {
						Vector fields = new Vector();
						Vector values = new Vector();
						fields.add(FavoriteTable.getFavoriteTable().getField(0));
						values.add(new TextValue(source.getCaption()));
						fields.add(FavoriteTable.getFavoriteTable().getField(2));
						values.add(FAVORITE_USER);
						fields.add(FavoriteTable.getFavoriteTable().getField(1));
						values.add(row);
						DatabaseSession.getInstance().insertRecord(FavoriteTable.getFavoriteTable(), fields, values, false);
					}
				}
			}
		}
	}
}
