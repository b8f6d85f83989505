package com.taltetec.G4100.search;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.SearchFormPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

/**
 * Dialog for searching and selecting records of a table.
 */

public class RecordSearchDialog {
	/** The database connection session that stores search query history and context. */
	DatabaseSession session;
	/** The application form definition associated with the search. */
	Section entity;
	/** The search interface view. */
	SearchFormPanel dialog;
	/** Set once the dialog has been closed; stops the refresh thread. */
	boolean finished=false;
	/** The last filter rows read by the refresh thread. */
	Vector lastResults=null;
	/** The main dialog frame hosting the search layout. */
	BaseDialog frame;
	/** Extra filter conditions supplied by the caller. */
	Vector initialResults;
	/** The active filter query panel model. */
	FilterPanel searchModel;
	/** The sortable datagrid view containing the query records. */
	SortableTable resultPanel;

	/** Stores the selected reference when the user confirms a choice. */
	ReferenceValue selected = null;
	/** Holds the results returned from a search operation. */
	Vector results = null;
	/** Stores the currently selected items within the user interface. */
	Vector selection = null;
	
	/** Store last queries performed for each session */
	static HashMap savedQueries=new HashMap();

	/**
	 * Created with the instance but started only by the static entry points, after the constructor
	 * has set searchModel, resultPanel and initialResults, which its first pass reads.
	 */
	Thread refreshThread=new RefreshThread(this,"F3");


	/**
	 * Builds the filter panel, the result grid and the shortcut bar. With isMultiple true the
	 * grid's row action does nothing; with false it picks the current record and closes the
	 * dialog. maniquiesMode only reaches the grid and the shortcut flag.
	 */
	private RecordSearchDialog( Section pantalla, Vector initialResults, DatabaseSession session, boolean isMultiple, boolean maniquiesMode ) {
		entity=pantalla;
		this.session=session;
		searchModel=new FilterPanel(pantalla,false,new FunctionKeyAdapter(this));
		if (isMultiple) {
			resultPanel=new SortableTable(pantalla,true,null,(a,b)->{},session,false,maniquiesMode,true,false);
		} else {
			resultPanel=new SortableTable(pantalla,false,null,(a,b) -> {
				// Only the first key of the current page is used; with no page keys nothing
				// happens and the dialog stays open.
				Vector pageKeys=resultPanel.getCurrentPageKeys();
				if (pageKeys!=null) {
					LongValue key=(LongValue)pageKeys.elementAt(0);
					Vector query=new Vector();
					query.add(new FilterCondition(pantalla.getSelectedItem()));
					if (pantalla instanceof AttachmentBaseTable)
						query.add(new FilterCondition(((AttachmentBaseTable)pantalla).getAuxiliaryField()));
					// The query asks for the selected item, then the auxiliary field, so info
					// holds the text at index 0 and, for attachment tables, the number at index 1;
					// otherwise the number is 0.
					Vector info=session.queryByAgent(pantalla,query,key);
					if (info.size()==2)
						selected=new ReferenceValue(key,(NumericValue)info.elementAt(1),(TextValue)info.elementAt(0));
					else
						selected=new ReferenceValue(key,new NumericValue(0L),(TextValue)info.elementAt(0));
					// closeDialog uses frame, which every entry point assigns before showing the
					// dialog, so this action only runs once frame is set.
					closeDialog();
				}
			},session,false,maniquiesMode,true,false);
		}
		// Attachment tables sort ascending by the first item whose label equals the label of the
		// configured description field; without a match the grid keeps its own order.
		if (pantalla instanceof AttachmentBaseTable) {
			String description=session.config.getField(session.config.getDescriptionKey((AttachmentBaseTable)pantalla)).getLabel();
			FilterCondition fc=null;
			Field f;
			for (Object item : pantalla.getItems()) {
				f=(Field)item;
				if (f.getLabel().equals(description)) {
					fc=new FilterCondition(f);
					break;
				}
			}
			if (fc!=null)
				resultPanel.sortBy(fc,SortOrder.ASCENDING);
		}
		resultPanel.getPanel().getPanel().setPreferredSize(new Dimension(com.taltetec.G4100.theme.ThemeManager.scale(900),com.taltetec.G4100.theme.ThemeManager.scale(400)));
		// The last flag is true only outside dummy mode, on the default session, for tables that
		// are not a BaseTable and whose page size is at least 4.
		dialog=new SearchFormPanel(this,searchModel.getFilterView(),resultPanel.getPanel(),
				x->closeDialog(),(!maniquiesMode) && session.equals(DatabaseSession.getInstance()) && (!(pantalla instanceof BaseTable)) && pantalla.getPageSize()>=4);
		this.initialResults=initialResults;
		dialog.selectionBar.initialize();
		dialog.selectionBar.getView().setPreferredSize(new Dimension(com.taltetec.G4100.theme.ThemeManager.scale(900),com.taltetec.G4100.theme.ThemeManager.scale(35)));
		// One shortcut button per registered entry for this table. Clicking it loads the entry's
		// filter lines and, when its articleId value is positive, that stored grid query too.
		Vector allEntries=EntryRegistry.getEntries();
		for (int i=0; i<allEntries.size(); i++) {
			ArticleLine fentry=(ArticleLine)allEntries.elementAt(i);
			if (fentry.article.equals(pantalla)) {
				ImageButton ib=new ImageButton(fentry.code,fentry.image);
				ib.setTooltip(fentry.name);
				ib.addActionListener3(x->{
					searchModel.loadRows(fentry.lines);
					if (fentry.articleId!=null && fentry.articleId.getValue5()>0)
						resultPanel.loadQuery(fentry.articleId);
				});
				dialog.selectionBar.addButton(ib);
			}
		}
		// Deferred to the event queue so the filter panel is activated once the current event is
		// done, not in the middle of construction.
		SwingUtilities.invokeLater(()->{searchModel.activate();});
	}

	/**
	 * Reloads the result table from the initial conditions followed by
	 * the filter rows last read from the search panel.
	 */
	final void syncResults() {
		// Caller conditions go first, the user's filter rows after them. Both must be non-null:
		// the refresh thread sets lastResults before calling this, and entry points pass an empty
		// Vector when there are no conditions.
		Vector ordered=new Vector();
		int j;
		for (j=0; j<initialResults.size(); j++)
			ordered.add((FilterNode)initialResults.elementAt(j));
		for (j=0; j<lastResults.size(); j++)
			ordered.add((FilterNode)lastResults.elementAt(j));
		resultPanel.loadRecords(ordered);
		// An existing grid selection survives a reload; otherwise the first row is selected.
		if (!resultPanel.hasSelection()) resultPanel.selectRow(0);
	}

	/**
	 * Opens a dialog for searching and selecting multiple records.
	 *
	 * @param  pantalla     Simbolo de la ficha en la que se quiere realizar la búsqueda.
	 * @return <code>Vector</code> con los datos de los registros que cumplen con la condición seleccionada por el usuario.
	 */
	public static Vector searchFichasOf( Section pantalla ) {
		return searchFichasIn( pantalla, new Vector() );
	}

	/**
	 * Opens a dialog for searching and selecting multiple records.
	 *
	 * @param   pantalla Simbolo de la ficha en la que se quiere realizar la búsqueda.
	 * @param   initialResults Condiciones extra sobre la ficha que se quiere buscar.
	 * @param selection Filas de filtro iniciales, o <code>null</code> para recuperar la última consulta.
	 * @return <code>Vector</code> con los datos de los registros que cumplen con la condición seleccionada por el usuario.
	 */
	public static Vector searchFichasWithSelection( Section pantalla, Vector initialResults, Vector selection ) {
		return searchFichas(pantalla,initialResults,selection, DatabaseSession.getInstance(),false);
	}
	
	/**
	 * Opens a dialog for searching and selecting multiple records.
	 *
	 * @param   pantalla Simbolo de la ficha en la que se quiere realizar la búsqueda.
	 * @param   initialResults Condiciones extra sobre la ficha que se quiere buscar.
	 * @return <code>Vector</code> con los datos de los registros que cumplen con la condición seleccionada por el usuario.
	 */
	public static Vector searchFichasIn( Section pantalla, Vector initialResults ) {
		return searchFichasWithContext(pantalla,initialResults,DatabaseSession.getInstance());
	}
	
	public static Vector searchFichasWithContext( Section pantalla, Vector initialResults, DatabaseSession session ) {
		return searchFichasWithMode(pantalla,initialResults,session,false);
	}
	
	public static Vector searchFichasWithMode( Section pantalla, Vector initialResults, DatabaseSession session, boolean maniquiesMode ) {
		// Passes an empty selection, so these entry points never restore the saved query.
		return searchFichas(pantalla,initialResults,new Vector(),session,maniquiesMode);
	}

	/**
	 * Creates a new data query dialog intended to retrieve multiple records
	 * from a table.
	 *
	 * @param  pantalla Symbol of the table to be queried.
	 * @param   initialResults Additional filter conditions to apply.
	 * @param selection Initial filter rows for the search panel, or {@code null} to reuse the last query.
	 * @param  session The {@link DatabaseSession} instance that holds the active database connection.
	 * @param  maniquiesMode Specifies whether display mode includes records marked as drafts/dummies.
	 * @return {@code Vector} containing records matching the query that the user selected.
	 */
	public static Vector searchFichas( Section pantalla, Vector initialResults, Vector selection, DatabaseSession session, boolean maniquiesMode ) {
		// Saved filter rows live in a static map keyed by session, then by table, and outlast each
		// dialog; the per-session map is created on first use.
		HashMap lastSearch;
		if (savedQueries.containsKey(session))
			lastSearch=(HashMap)savedQueries.get(session);
		else {
			lastSearch=new HashMap();
			savedQueries.put(session,lastSearch);
		}
		RecordSearchDialog searchDialog=new RecordSearchDialog(pantalla,initialResults,session,true,maniquiesMode);
		
		// A non-null selection, even an empty one, is applied as given. Only null restores the
		// table's last query, and only when interfaz_mantener_consulta_f3 is on and a query was
		// saved.
		if (selection!=null)
			searchDialog.searchModel.applyFilterRows(selection);
		else if (((Boolean)(session.config.mapByName("interfaz_mantener_consulta_f3").getValue())).booleanValue() && lastSearch.containsKey( pantalla ))
			searchDialog.searchModel.loadRows((Vector)lastSearch.get(pantalla));
		
		// lastResults is still null, so the thread's first pass fills the grid before the user
		// types anything.
		searchDialog.refreshThread.start();
		searchDialog.frame=new BaseDialog();
		searchDialog.frame.setTitle(com.taltetec.G4100.app.text.Messages.format("buscarFichasDe1",new String[]{searchDialog.entity.getTableName()}));
		searchDialog.frame.setContent(searchDialog.dialog);

		// Escape returns an empty Vector, as Cancel does; closing the frame any other way leaves
		// results null.
		ClearResultsAction resultsAction=new ClearResultsAction(searchDialog);
		String checkKey="ESCAPE";
		KeyStroke keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,resultsAction);
		searchDialog.dialog.clearSelection();

		WatermarkedPanel buttonsPanel=new WatermarkedPanel();
		ImageButton ib=new ImageButton(com.taltetec.G4100.app.text.Messages.get("aceptar"));
		ib.addActionListener3(x->{
			Vector filter=new Vector();
			// One node restricts the helper field to the keys returned by getPageKeys.
			filter.add(new FilterNode(new FilterCondition(pantalla.getHelper()),searchDialog.resultPanel.getPageKeys()));
			// Attachment tables also fetch the auxiliary number and the selected item text; each
			// row comes back in the order of aux: key, number, text.
			if (pantalla instanceof AttachmentBaseTable) {
				Vector aux=new Vector();
				aux.add(new FilterCondition(pantalla.getHelper()));
				aux.add(new FilterCondition(((AttachmentBaseTable)pantalla).getAuxiliaryField()));
				aux.add(new FilterCondition(pantalla.getSelectedItem()));

				Vector records;
				if (maniquiesMode)
					records=session.queryAtStart(pantalla,aux,filter);
				else
					records=session.queryFromStart(pantalla,aux,filter);

				searchDialog.results=new Vector();
				Vector v;
				for (int i=0; i<records.size(); i++) {
					v=(Vector)records.elementAt(i);
					searchDialog.results.add(new ReferenceValue((LongValue)v.elementAt(0),(NumericValue)v.elementAt(1),(TextValue)v.elementAt(2)));
				}
			} else {
				Vector aux=new Vector();
				aux.add(new FilterCondition(pantalla.getHelper()));
				aux.add(new FilterCondition(pantalla.getSelectedItem()));

				Vector records;
				if (maniquiesMode)
					records=session.queryAtStart(pantalla,aux,filter);
				else
					records=session.queryFromStart(pantalla,aux,filter);

				searchDialog.results=new Vector();
				// Other tables carry only the key, with a numeric 0 and empty text.
				for (int i=0; i<records.size(); i++)
					searchDialog.results.add(new ReferenceValue((LongValue)((Vector)records.elementAt(i)).elementAt(0),new NumericValue(0L),new TextValue("")));
			}
			searchDialog.closeDialog();
		});
		buttonsPanel.addButton(ib);
		ib=new ImageButton(com.taltetec.G4100.app.text.Messages.get("cancelar"));
		ib.addActionListener3(x->{
			searchDialog.results=new Vector();
			searchDialog.closeDialog();
		});
		buttonsPanel.addButton(ib);
		searchDialog.dialog.addComponent(buttonsPanel,new GridBagConstraints(0,10,2,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,com.taltetec.G4100.theme.ThemeManager.smallInsets,0,0));

		// Everything below reads what the dialog left behind, so it relies on setVisible returning
		// only after the frame has closed.
		searchDialog.frame.setVisible(true);

		// Ends the refresh loop within one 300 ms poll. The filter rows are saved even when the
		// user cancelled.
		searchDialog.finished=true;
		if (((Boolean)(session.config.mapByName("interfaz_mantener_consulta_f3").getValue())).booleanValue())
			lastSearch.put(pantalla,searchDialog.searchModel.exportRows());
		return searchDialog.results;
	}

	/**
	 * Locates a unique table record and returns its reference.
	 *
	 * @param  pantalla Symbol of the table where the information is being requested.
	 * @param   initialResults Additional filter conditions to apply.
	 * @param selection Initial filter rows for the search panel, or {@code null} to reuse the last query.
	 * @param  session Session where seeking information.
	 * @return Returns a reference to the information founded.
	 */
	public static ReferenceValue findFicha( Section pantalla, Vector initialResults, Vector selection, DatabaseSession session ) {
		HashMap lastSearch;
		if (savedQueries.containsKey(session))
			lastSearch=(HashMap)savedQueries.get(session);
		else {
			lastSearch=new HashMap();
			savedQueries.put(session,lastSearch);
		}
		// Single-record mode: ctrl Enter or the grid's row action picks the current row, Escape
		// closes with selected still null, and UP and DOWN move the grid selection.
		RecordSearchDialog searchDialog=new RecordSearchDialog(pantalla,initialResults,session,false,false);
		
		if (selection!=null)
			searchDialog.searchModel.applyFilterRows(selection);
		else if (((Boolean)(session.config.mapByName("interfaz_mantener_consulta_f3").getValue())).booleanValue() && lastSearch.containsKey( pantalla ))
			searchDialog.searchModel.loadRows((Vector)lastSearch.get(pantalla));
		
		searchDialog.refreshThread.start();
		// Version para dialog
		searchDialog.frame=new BaseDialog();
		searchDialog.frame.setTitle(com.taltetec.G4100.app.text.Messages.format("buscarFichasDe1",new String[]{searchDialog.entity.getTableName()}));
		searchDialog.frame.setContent(searchDialog.dialog);
		// Escape
		CloseAction escAction=new CloseAction(searchDialog);
		String checkKey="ESCAPE";
		KeyStroke keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,escAction);
		// Confirmar
		ConfirmAction enterAction=new ConfirmAction(searchDialog);
		checkKey="ctrl ENTER";
		keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,enterAction);
		// Arriba
		PreviousItemAction arriba=new PreviousItemAction(searchDialog);
		checkKey="UP";
		keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,arriba);
		// Abajo
		NextItemAction abajo=new NextItemAction(searchDialog);
		checkKey="DOWN";
		keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,abajo);

		searchDialog.frame.setVisible( true );

		searchDialog.finished=true;
		if (((Boolean)(session.config.mapByName("interfaz_mantener_consulta_f3").getValue())).booleanValue())
			lastSearch.put(pantalla,searchDialog.searchModel.exportRows());
		// Elegir otra ventana
		int which=searchDialog.dialog.getSelectedIndex();
		if (which<0) {
			switch (which) {
				case -5:
					return SearchDialog.showSearchDialog(pantalla,initialResults,selection,true,session);
				case -4:
					return SearchDialog.showSearchDialog(pantalla,initialResults,selection,false,session);
				case -3:
					return findFicha(pantalla,initialResults,selection,session);
				case -2:
					return AccountSearch.find(pantalla,initialResults,selection,session,null);
				case -1:
					// -1 passes the current filter to SourceSearch with every condition that has a
					// column but no criteria values; pantalla must be an AttachmentBaseTable for
					// the cast.
					Vector filterKeys=new Vector();
					Vector filterValues=new Vector();
					FilterNode fc;
					try {
						Vector conditions=searchDialog.searchModel.getConditions();
						for (Object condition : conditions) {
							fc=(FilterNode)condition;
							if (fc.expression.column!=null && fc.expression.criteria.getValues().size()==0) {
								filterKeys.add(fc.expression.column);
								filterValues.add(fc.value);
							}
						}
					} catch (Exception ex) {
						// A failure while collecting conditions is only printed; the pairs
						// gathered up to that point are still passed on.
						ex.printStackTrace();
					}
					// Buscar en origenes
					return SourceSearch.searchWithFilters((AttachmentBaseTable)pantalla,initialResults,searchDialog.searchModel.firstGroupText(),filterKeys,filterValues);
				default:
					return findFicha(pantalla,initialResults,selection,session);
			}
		}
		// Null unless the user picked a record.
		return searchDialog.selected;
	}

	/**
	 * Opens a dialog aimed at retrieving a record from a table.
	 *
	 * @param   pantalla Simbolo de la ficha en la que se quiere realizar la búsqueda.
	 * @return Valor referencial a la ficha localizada.
	 */
	public static ReferenceValue pickFicha( Section pantalla ) {
		return pickFichaIn( pantalla, new Vector() );
	}

	/** pickFichaIn under the name the page-range field's F3 key calls it by. */
	public static ReferenceValue pickFicha( Section pantalla, Vector initialResults ) {
		return pickFichaIn( pantalla, initialResults );
	}

	/**
	 * Opens a dialog aimed at retrieving a record from a table.
	 *
	 * @param   pantalla Symbol of the table to be queried.
	 * @param   initialResults Conditions established on the type of information being sought.
	 * @return Reference to the table record found.
	 */
	public static ReferenceValue pickFichaIn( Section pantalla, Vector initialResults ) {
		// A null selection lets findFicha restore the table's last saved query.
		return pickFichaFiltered(pantalla,initialResults,(Vector)null);
	}

	/**
	 * Opens a dialog aimed at retrieving a record from a table.
	 *
	 * @param   pantalla Symbol of the table to be queried.
	 * @param   initialResults Conditions established on the type of information being sought.
	 * @param selection Initial filter rows for the search panel, or {@code null} to reuse the last query.
	 * @return Reference to the table record found.
	 */
	public static ReferenceValue pickFichaFiltered( Section pantalla, Vector initialResults, Vector selection ) {
		return findFicha(pantalla,initialResults,selection, DatabaseSession.getInstance());
	}
	
	/**
	 * Opens a dialog for selecting several records of a table.
	 *
	 * @param   pantalla Symbol of the table to be queried.
	 * @param   initialResults Conditions established on the type of information being sought.
	 * @return Keys chosen by the user; empty when cancelled.
	 */
	public static Vector selectFichas( Section pantalla, Vector initialResults, DatabaseSession session ) {
		// Passes an empty selection, so the saved query is never restored here.
		return selectFichasFiltered(pantalla,initialResults,new Vector(),session,false);
	}
	
	/**
	 * Opens a dialog for selecting several records of a table.
	 *
	 * @param   pantalla Symbol of the table to be queried.
	 * @param  initialResults Additional filter conditions to apply.
	 * @param selection Initial filter rows for the search panel, or {@code null} to reuse the last query.
	 * @param  session Session where seeking information.
	 * @param  maniquiesMode Specifies whether retrieved records should also include dummy entries.
	 * @return Keys chosen by the user; empty when cancelled.
	 */
	public static Vector selectFichasFiltered( Section pantalla, Vector initialResults, Vector selection, DatabaseSession session, boolean maniquiesMode ) {
		HashMap lastSearch;
		if (savedQueries.containsKey(session))
			lastSearch=(HashMap)savedQueries.get(session);
		else {
			lastSearch=new HashMap();
			savedQueries.put(session,lastSearch);
		}
		RecordSearchDialog searchDialog=new RecordSearchDialog(pantalla,initialResults,session,true,maniquiesMode);
		
		if (selection!=null)
			searchDialog.searchModel.applyFilterRows(selection);
		else if (((Boolean)(session.config.mapByName("interfaz_mantener_consulta_f3").getValue())).booleanValue() && lastSearch.containsKey( pantalla ))
			searchDialog.searchModel.loadRows((Vector)lastSearch.get(pantalla));
		
		searchDialog.refreshThread.start();
		// Version para dialog
		searchDialog.frame=new BaseDialog();
		searchDialog.frame.setTitle(com.taltetec.G4100.app.text.Messages.format("buscarFichasDe1",new String[]{searchDialog.entity.getTableName()}));
		searchDialog.frame.setContent(searchDialog.dialog);

		// Escape returns an empty Vector, as Cancel does; closing the frame any other way leaves
		// selection null.
		ClearSelectionAction clearAction=new ClearSelectionAction(searchDialog);
		String checkKey="ESCAPE";
		KeyStroke keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,clearAction);
		searchDialog.dialog.clearSelection();

		WatermarkedPanel ok=new WatermarkedPanel();
		ImageButton ib=new ImageButton(com.taltetec.G4100.app.text.Messages.get("aceptar"));
		ib.addActionListener3(x->{
			// Returns the keys from getPageKeys as they are, with no further query.
			searchDialog.selection=searchDialog.resultPanel.getPageKeys();
			searchDialog.closeDialog();
		});
		ok.addButton(ib);
		ib=new ImageButton(com.taltetec.G4100.app.text.Messages.get("cancelar"));
		ib.addActionListener3(x->{
			searchDialog.selection=new Vector();
			searchDialog.closeDialog();
		});
		ok.addButton(ib);
		searchDialog.dialog.addComponent(ok,new GridBagConstraints(0,10,2,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,com.taltetec.G4100.theme.ThemeManager.smallInsets,0,0));

		searchDialog.frame.setVisible(true);

		searchDialog.finished=true;
		if (((Boolean)(session.config.mapByName("interfaz_mantener_consulta_f3").getValue())).booleanValue())
			lastSearch.put(pantalla,searchDialog.searchModel.exportRows());
		return searchDialog.selection;
	}

	public static ReferenceValue pickDeletedFicha( Section pantalla, Vector initialResults ) {
		// Always uses the default session and dummy mode, and neither restores nor saves a filter
		// query.
		RecordSearchDialog searchDialog=new RecordSearchDialog(pantalla,initialResults,DatabaseSession.getInstance(),false,true);
		searchDialog.refreshThread.start();
		searchDialog.frame=new BaseDialog();
		searchDialog.frame.setTitle(com.taltetec.G4100.app.text.Messages.format("buscarFichasDe1Borradas",new String[]{searchDialog.entity.getTableName()}));
		searchDialog.frame.setContent(searchDialog.dialog);
		
		// Escape
		DismissAction cancel=new DismissAction(searchDialog);
		String checkKey="ESCAPE";
		KeyStroke keyStroke=KeyStroke.getKeyStroke(checkKey);
		searchDialog.dialog.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,checkKey);
		// Escape only closes; there is no ctrl Enter binding here, so a record is picked only
		// through the grid's row action.
		searchDialog.dialog.getPanel().getActionMap().put(checkKey,cancel);
		
		searchDialog.frame.setVisible( true );

		searchDialog.finished=true;
		// Elegir otra ventana
		int which=searchDialog.dialog.getSelectedIndex();
		// -1 has no case here and, like -3, reopens this dialog.
		if (which<0) {
			switch (which) {
				case -5:
					return SearchDialog.searchDeletedRecords(pantalla,initialResults,true);
				case -4:
					return SearchDialog.searchDeletedRecords(pantalla,initialResults,false);
				case -3:
					return pickDeletedFicha(pantalla,initialResults);
				case -2:
					return AccountSearch.findDeletedRecord(pantalla,initialResults);
				default:
					return pickDeletedFicha(pantalla,initialResults);
			}
		}
		return searchDialog.selected;
	}
	
	
	public void closeDialog() {
		// Only disposes the frame; the entry point that showed it reads the outcome afterwards.
		frame.dispose();
	}

	/** The records the user picks among those the conditions match, as searchFichasIn. */
	public static Vector selectRecords( Section pantalla, Vector initialResults ) {
		return searchFichasIn( pantalla, initialResults );
	}

	/** The records the user picks in the given session, dummies included or not, as searchFichasWithMode. */
	public static Vector selectRecords( Section pantalla, Vector initialResults, DatabaseSession session, boolean maniquiesMode ) {
		return searchFichasWithMode( pantalla, initialResults, session, maniquiesMode );
	}

	/** The keys of the records the user selects among those the conditions match, as selectFichas. */
	public static Vector findRecords( Section pantalla, Vector initialResults, DatabaseSession session ) {
		return selectFichas( pantalla, initialResults, session );
	}

	/** The one record the user picks among those the conditions match, as pickFichaIn. */
	public static ReferenceValue selectRecord( Section pantalla, Vector initialResults ) {
		return pickFichaIn( pantalla, initialResults );
	}

	/** The one record the user picks, the search starting from the given filter rows, as findFicha. */
	public static ReferenceValue findRecord( Section pantalla, Vector initialResults, Vector selection ) {
		return findFicha( pantalla, initialResults, selection, DatabaseSession.getInstance() );
	}
}
