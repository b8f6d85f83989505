/*
 * Registers three table-view actions. The first asks for a company code and a date range and
 * starts a CallDetailLoader behind a progress dialog. The second counts the records under the
 * current filter, takes the year of the earliest column-1 value and starts a
 * RecordingDurationLoader. The third maps code text from GeographicsTable and AgentTable to their
 * ids and rewrites columns 10 and 11 of the selected Call rows in batches. All work happens inside
 * the lambdas, which read the mode, selection and filter state inherited from ContextMenu each
 * time an action fires.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * The constructor only builds menu items; nothing is queried until the user triggers one.
 */
public class SutilImportPanel extends ContextMenu {
	
	/**
	 * Constructor de la clase
	 * 
	 * @param table tabla asociada a los valores
	 */
	public SutilImportPanel(final AttachmentBaseTable table) {
		
		// The lambdas below rely on inherited state (mode, selection, selection2, this.table,
		// getPanelLayout()), which the superclass sets up from this table.
		super(table);
		
		SmallActionMenuItem item = new SmallActionMenuItem(null, "SUTIL", e -> {
		
			// This value only pre-fills the company field; the text read back after the dialog is
			// what reaches the loader.
			String companyCode = "001";

			//
			// La empresa por defecto es la 001
			TranslatableTextField company = new TranslatableTextField(3);
			company.setValue(new TextValue(companyCode));

			CampoFecha fromDate = new CampoFecha();
			CampoFecha toDate = new CampoFecha();

			// ImportFormPanel receives fromDate so that its focus() override puts the cursor in
			// the start-date field when the dialog opens.
			WatermarkedPanel panel = new ImportFormPanel(this, fromDate);
			panel.setLayout2(new GridBagLayout());

			// Insertamos los componentes
			panel.addChild(new HelpLabel(Messages.get("empresa")),   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,  GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(company.getComponent(),         new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,  GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(Messages.get("desde")),     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,  GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(fromDate.getComponent(),        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,  GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(Messages.get("hasta")),    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,  GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(toDate.getComponent(),          new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,  GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

			int result;
			CalendarDate dateFrom;
			CalendarDate dateTo;
			String empresa;
			// The same field objects are shown again on each pass. For example, accepting
			// 2023-12-20 to 2024-01-10 gives different years, so the dialog reappears. Any result
			// other than 0 ends the loop whatever the dates, and the return below handles that
			// case.
			do {
				result = Dialogs.confirmMessageIn(panel, Messages.get("importar"));
				
				//
				// Obtenemos ambas fechas y la empresa
				dateFrom = fromDate.getDate();
				dateTo = toDate.getDate();
				empresa = company.getValue2().getText();
				
				// Repetir mientras se acepte con alguna fecha vacía o de distinto año
			} while (result == 0 &&
					((dateFrom.isEmpty2()) ||
					 (dateTo.isEmpty2()) ||
					 (dateFrom.getYear() != dateTo.getYear())));
			
			// Si se cerró, salirse
			if (result != 0)
				return;
			
			// The dialog is shown before the loader starts and is passed to it, together with the
			// company text and both dates.
			final ProgressDialog dlgProgress = new ProgressDialog(Messages.get("importar"), false, false);
			dlgProgress.showDialog();

			// Lanzar la importación en segundo plano
			CallDetailLoader tarea = new CallDetailLoader(this, 
					                                         "Importación SUTIL", 
					                                         empresa, 
					                                         dateFrom, 
					                                         dateTo,
					                                         dlgProgress);
			tarea.start();
		});
		// Only the import action is placed in the header panel; the duration item created next is
		// replaced before it is attached anywhere.
		getPanelLayout().headerPanel.addItem(item);
		
		// Esta opción se crea pero no se añade a ningún menú
		item = new SmallActionMenuItem(null, 
				Messages.format("actualizar1", new String[]{Messages.get("duracionEspecifica")}), 
				e -> {
			
			//
			// Solo se puede actualizar en vista de tabla con registros seleccionados
			if (mode != 3) {
				// The action is rejected in any mode other than 3, and the count check below uses
				// the same message.
				Dialogs.showError(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"));
				return;
			}
			
			//
			// Y seleccionados... tiene que haberlos
			int records = DatabaseSession.getInstance().countFor(table, this.table.getFilter());
			if (records == 0) {
				Dialogs.showError(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"));
				return;
			}
			
			String companyCode = "001";

			//
			// Asignar la compaŕía
			//
			TranslatableTextField company = new TranslatableTextField(3);
			company.setValue(new TextValue(companyCode));

			WatermarkedPanel panel = new WatermarkedPanel();
			panel.setLayout2(new GridBagLayout());

			// Insertamos los componentes
			panel.addChild(new HelpLabel(Messages.get("empresa")),                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(company.getComponent(),                       new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(Messages.format("numeroDe1", new String[]{Messages.get("llamadas")})), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(String.valueOf(records)),            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

			// The dialog shows the editable company field next to the read-only record count.
			int result = Dialogs.confirmMessageIn(panel, Messages.format("actualizar1", new String[]{Messages.get("duracionEspecifica")}));
			
			// Obtener la empresa
			String companiaId = company.getValue2().getText();
			
			// Si se salió, pues nada
			if (result != 0)
				return;
			
			// year stays an empty string when the filtered query returns no row, and the loader
			// receives it that way.
			String year = "";
			
			Vector<FilterCondition> columns = new Vector<FilterCondition>();
			columns.add(new FilterCondition(table.getColumn(1)));
			// Only column 1 is fetched, one row, sorted ascending, so the year comes from the
			// earliest value under the filter. The cast below assumes that column holds DateTime
			// values.
			Vector<Vector<Value>> fecha = DatabaseSession.getInstance().
					queryFirstSorted(table, 
					                 columns,
					                 this.table.getFilter(),
					                 1, columns.firstElement(), SortOrder.ASCENDING);
			
			if (fecha.isEmpty() == false)
				year = String.valueOf(((DateTime) fecha.get(0).get(0)).getYear());
			
			final ProgressDialog progress = new ProgressDialog(Messages.get("importar"), false, false);
			progress.showDialog();
			
			// Lanzar la actualización en segundo plano
			RecordingDurationLoader tarea = new RecordingDurationLoader(this, 
			                                         "Importación SUTIL", 
			                                         table, 
			                                         progress,
			                                         records,
			                                         companiaId,
			                                         year);
			tarea.start();
		});
		
		// This check action goes into the cell-editor menu and works on the current selection.
		item = new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing, ThemeManager.largeSpacing),  //$NON-NLS-1$
				Messages.format("comprobar1", new String[]{Messages.get("geograficos") + " / " + Messages.get("agentes")}), //$NON-NLS-1$
				e -> {
		
			//
			// Obtenemos los registros
			//
			Vector<LongValue> records = new Vector<LongValue>();
			// In mode 1 only the first element of selection is used, and mode 3 takes every
			// selected id. In any other mode the list stays empty and the action returns.
			if (mode == 1) {
				//
				records.add((LongValue) selection.get(0));
			}
			else
			if (mode == 3) {
				//
				records = selection2.getSelectedIds();
			}
			
			if (records.isEmpty())
				return;
			
			// Both maps are keyed by trimmed code text. A duplicate code keeps the id of whichever
			// row the query returns last.
			HashMap<String, LongValue> geographics = new HashMap<String, LongValue>();
			HashMap<String, LongValue> agents = new HashMap<String, LongValue>();
			
			Vector<FilterCondition> columns = new Vector<FilterCondition>();
			columns.add(new FilterCondition(GeographicsTable.getInstance().getIdColumn()));
			columns.add(new FilterCondition(GeographicsTable.getInstance().getColumn(0)));
			Vector<FilterNode> filters = new Vector<FilterNode>();
			// Only rows whose column 5 is false are loaded. The second filter compares column 0
			// with empty text using operator code 1.
			filters.add(new FilterNode(new FilterCondition(GeographicsTable.getInstance().getColumn(5)), new BooleanValue(false)));
			filters.add(new FilterNode(new FilterCondition(GeographicsTable.getInstance().getColumn(0)), new TextValue(""), 1));

			for (Vector<Value> row : (Vector<Vector<Value>>) DatabaseSession.getInstance().queryOrderedFull(GeographicsTable.getInstance(), columns, filters, 0, null, null, false))
				geographics.put(row.get(1).asText().trim(), (LongValue) row.get(0));
				
			columns.clear();
			columns.add(new FilterCondition(AgentTable.getInstance().getIdColumn()));
			columns.add(new FilterCondition(AgentTable.getInstance().getColumn(11)));
			filters.clear();
			filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getColumn(12)), new BooleanValue(false)));
			filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getColumn(11)), new TextValue(""), 1));

			for (Vector<Value> row : (Vector<Vector<Value>>) DatabaseSession.getInstance().queryOrderedFull(AgentTable.getInstance(), columns, filters, 0, null, null, false))
				agents.put(row.get(1).asText().trim(), (LongValue) row.get(0));
				
			//
			// Columnas con los datos a comprobar / cambiar
			//
			columns.clear();
			// The row layout is: 0 = call id, 1 = column 5 (geographic code), 2 = column 10
			// (stored geographic id), 3 = column 7 (agent code), 4 = column 11 (stored agent id).
			// The index-based reads below depend on this order.
			columns.add(new FilterCondition(Call.getInstance().getIdColumn()));
			columns.add(new FilterCondition(Call.getInstance().getColumn(5)));
			columns.add(new FilterCondition(Call.getInstance().getColumn(10)));
			columns.add(new FilterCondition(Call.getInstance().getColumn(7)));
			columns.add(new FilterCondition(Call.getInstance().getColumn(11)));
			
			//
			// Datos a actualizar
			//
			Vector updateColumns = new Vector<>();
			// Each single-column list is paired with its own id and value lists: column 10 with
			// allIDs1 and allValues1, column 11 with allIDs2 and allValues2.
			updateColumns.add(Call.getInstance().getColumn(10));
			Vector updateColumns2 = new Vector<>();
			updateColumns2.add(Call.getInstance().getColumn(11));
			
			//
			// Hay que comprobar/actualizar todos, ¬_¬
			//
			int last = 0;
			// last advances by the size of each batch. With 2500 selected ids the batches are
			// 0–999, 1000–1999 and 2000–2499, after which last is 2500 and the loop stops.
			while (records.size() > last) {
				
				// Permite actualizar de 1000 en 1000
				Vector<LongValue> lastIDs = new Vector<LongValue>();
				for (int i = last; i < records.size() && i < last + 1000; i++)
					lastIDs.add(records.get(i));
				
				// Tomar estos registros
				last += lastIDs.size();
				
				// Obtener solo los que queremos
				Vector<FilterNode> callFilters = new Vector<FilterNode>();
				// The id-list filter keeps each query limited to the current batch of at most 1000
				// ids.
				callFilters.add(new FilterNode(new FilterCondition(Call.getInstance().getIdColumn()), lastIDs));
				// Y obtenerlos
				Vector<Vector<Value>> rows = DatabaseSession.getInstance().queryOrderedFull(Call.getInstance(), columns, callFilters, 0, null, null, false);
				
				Vector<LongValue> allIDs1 = new Vector<LongValue>();
				Vector<Vector<Value>> allValues1 = new Vector<Vector<Value>>();
				
				Vector<LongValue> allIDs2 = new Vector<LongValue>();
				Vector<Vector<Value>> allValues2 = new Vector<Vector<Value>>();

				for (Vector<Value> row : rows) {
					//
					// Comproabar geográficos
					//
					LongValue rowID = geographics.get(row.get(1).asText().trim());
					LongValue callValue = (LongValue) row.get(2);
					// A row is queued only when its code maps to a known id that differs from the
					// stored one, so calls that are already correct are never rewritten.
					if ((rowID != null) && 
							(rowID.equals(callValue)) == false) {
						
						allValues1.add(new Vector<Value>());
						allValues1.lastElement().add(rowID);
						allIDs1.add((LongValue) row.get(0));
						
					}
					
					
					//
					// Comprobar agentes
					//
					rowID = agents.get(row.get(3).asText().trim());
					callValue = (LongValue) row.get(4);
					if ((rowID != null) && 
							(rowID.equals(callValue)) == false) {
						
						allValues2.add(new Vector<Value>());
						allValues2.lastElement().add(rowID);
						allIDs2.add((LongValue) row.get(0));
						
					}
				}
				
				//
				// Hay que actualizar los geográficos
				//
				if (allValues1.isEmpty() == false) {
					
					// The lists are parallel: allIDs1.get(i) receives the single value in
					// allValues1.get(i) for column 10, and the update runs once per batch.
					DatabaseSession.getInstance().updateAll(Call.getInstance(), allIDs1, updateColumns, allValues1);
					
				}
				
				//
				// Hay que actualizar los agentes
				//
				if (allValues2.isEmpty() == false) {
					
					// This is the same per-batch update for column 11, using the agent lists. When
					// neither list has entries, the batch makes no write at all.
					DatabaseSession.getInstance().updateAll(Call.getInstance(), allIDs2, updateColumns2, allValues2);
					
				}
				
			}
			
			// 
			// Listo
			//
			refresh();
		});
		
		//
		// lo asignamos al menú de cell editor
		//
		getPanelLayout().cellEditor.addItem(item);
	}
	
}
