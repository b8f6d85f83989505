/*
 * Builds and drives a listing screen for one Section. The constructor assembles several parts and
 * lays them out in a DocumentPanel: a FilterPanel (selection), an optional AccountChooser (filter)
 * with its FilterList context on the section's first field, a tree PickerField (rowSource) feeding
 * a SelectionPanel (favorites), and the SortableTable grid (history). It also adds toolbars of the
 * section's saved favourite filters and saved table views. Every reload joins the filter panel's
 * current filter, the chooser's rows for the context and the favorites' selection, in that order,
 * and hands the result to the grid. The CSV, Excel and image exports, the report previews and
 * deletion take their rows from history.getPageKeys(), and the one-line methods at the end route
 * toolbar actions onto these.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.RemoteExporter;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.tables.CountryTypes;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DocumentPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.element.ElementSpec;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.layout.WrapFlowLayout;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.util.FileEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;

/**
 * Holds one listing; it is built on the calling thread, while deletion, image export and print
 * previews run on threads of their own that use the same fields.
 */
public class TablePanel {
	
	/**
	 * The section being listed; its first field decides whether an account chooser is built, and
	 * its code selects the saved views.
	 */
	Section sourceTable;
	
	DocumentPanel view;
	/**
	 * Row filter over the section's fields; its current filter is always the first part of the
	 * combined row filter.
	 */
	FilterPanel selection;
	/**
	 * Account chooser over the first field's linked table; null when that field is not a ListField
	 * on a BaseTable, and each use below checks for that.
	 */
	AccountChooser filter;
	/**
	 * Criterion list on the section's first field that turns the chooser's record into row
	 * filters; assigned only together with filter.
	 */
	FilterList context;
	
	/**
	 * Grid of the listed records; page keys, columns and the loaded view come from here.
	 */
	SortableTable history;
	/**
	 * Tree picker over the section's rows; its selection is the root handed to favorites.
	 */
	PickerField rowSource;
	/**
	 * Sub-selection under the picker's choice; its selection is the last part of the combined row
	 * filter.
	 */
	SelectionPanel favorites;

	/**
	 * extraRecords must not be null, since its size is read, and holds FilterNode presets; when
	 * not empty it both preselects rows and opens the footer. startUser, when given, becomes the
	 * chooser's record instead of a looked-up default.
	 */
	public TablePanel(Section mesa,Vector extraRecords,ReferenceValue startUser){
		
		this.sourceTable = mesa;

		//CARGAMOS LAS OPCIONES DESDE LA BASE DE DATOS
		Vector columnsMesa = new Vector();
		// Reads the saved import definitions whose third field equals the section's caption,
		// keeping key, auxiliary value and description for the import chooser.
		columnsMesa.add(new FilterCondition(SavedImportTable.getInstance().getKeyField()));
		columnsMesa.add(new FilterCondition(SavedImportTable.getInstance().getAuxiliaryField()));
		columnsMesa.add(new FilterCondition(SavedImportTable.getInstance().getDescriptionField()));
		Vector filtersMesa = new Vector();
		filtersMesa.add(new FilterNode(new FilterCondition(SavedImportTable.getInstance().getFieldAt(2)),new TextValue(sourceTable.getCaption())));
		Vector registosMesa = DatabaseSession.getInstance().queryFromStart(SavedImportTable.getInstance(),columnsMesa,filtersMesa);
		Vector valuesToSelect = new Vector();
		for (Iterator iter = registosMesa.iterator(); iter.hasNext();) {
			Vector item = (Vector)iter.next();
			valuesToSelect.add(new ReferenceValue((LongValue)item.elementAt(0),(NumericValue)item.elementAt(1),(TextValue)item.elementAt(2)));
		}
		
		// A final entry with key 0 always follows the saved ones, so the import chooser has at
		// least one option even when none are stored.
		valuesToSelect.add(new ReferenceValue(new LongValue(0L),new NumericValue(0L),new TextValue(Messages.get("importadorGenerico"))));
		
		
		
		selection = new FilterPanel(sourceTable,false);
		history = createHistory();
		
		// The chooser exists only when the section's first field is a ListField whose source is a
		// BaseTable; that table's own column in turn decides where the default record comes from.
		if(sourceTable.getItem(0) instanceof ListField && ((ListField)sourceTable.getItem(0)).getSource() instanceof BaseTable){
			if(startUser!=null){
				filter = new AccountChooser(((BaseTable)((ListField)sourceTable.getItem(0)).getSource()).getTablaColumn(),startUser,e->{
					reloadRows();
				});
			}
			else{
				
				// Without startUser a default record is resolved, either from an attachment table
				// through cached setting values or from a TablaBase directly.
				BaseTable source = (BaseTable)((ListField)sourceTable.getItem(0)).getSource();
				ReferenceValue defaultRecord=null;
				if(source.getTablaColumn().getSource() instanceof AttachmentBaseTable){
				
					AttachmentBaseTable sourceSub = (AttachmentBaseTable)source.getTablaColumn().getSource();
					
					// Set to 0 only when the linked table is the company table, so that a record
					// found by the fallback query is also stored as the global installation.
					int source2 = -1; 
					
					Vector columnsSample = new Vector();
					columnsSample.add(new FilterCondition(sourceSub.getKeyField()));
					columnsSample.add(new FilterCondition(sourceSub.getAuxiliaryField()));
					columnsSample.add(new FilterCondition(sourceSub.getDescriptionField()));
					
					// Each field of the BaseTable is read as a Setting; its cached value is tried
					// as a key in the linked table, and the first key that matches a row gives the
					// default.
					if(!sourceSub.equals(CompanyEntity.getInstance())){
						for (int i=0;i<source.fields.size();i++) {
							LongValue element = (LongValue) ValueCache.getValueOf((Setting)source.fields.elementAt(i));
							Vector filtersSample = new Vector();
							filtersSample.add(new FilterNode(new FilterCondition(sourceSub.getKeyField()),element));
	
							// When the linked table itself hangs off the company table, rows are
							// restricted to the global company; with no global company set, an
							// error is shown and the constructor returns before the chooser and
							// view are built.
							if(sourceSub instanceof BaseTable){
								AttachmentBaseTable plu = (AttachmentBaseTable)((BaseTable)sourceSub).getTablaColumn().getSource();
								if(plu.equals(CompanyEntity.getInstance())){
									if(CompanySelector.getGlobalCompany()==null){
										Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",new String[]{plu.getTableName()}));
										return;
									}
									else{
										filtersSample.add(new FilterNode(new FilterCondition(((BaseTable)sourceSub).getTablaColumn()),CompanySelector.getGlobalCompany()));
									}
								}
							}
					
	
							Vector registosDefault = DatabaseSession.getInstance().queryFromStart(sourceSub,columnsSample,filtersSample);
							// The first match ends the loop, so later settings are not tried.
							if(registosDefault.size()>0){
								defaultRecord = new ReferenceValue((LongValue)((Vector)registosDefault.firstElement()).elementAt(0),(NumericValue)((Vector)registosDefault.firstElement()).elementAt(1),(TextValue)((Vector)registosDefault.firstElement()).elementAt(2));
								break;
							}
	
						}
					}
					else{
						// For the company table itself the global installation is the default;
						// when that is null, the fallback query below looks one up and stores it.
						defaultRecord = CompanySelector.getGlobalInstallation();
						source2 = 0;
					}
					
					// Fallback when no setting matched: take any row of the linked table, again
					// restricted to the global company when the table depends on it.
					if(defaultRecord==null){
						Vector filtersSample = new Vector();
						if(sourceSub instanceof BaseTable){
							AttachmentBaseTable plu = (AttachmentBaseTable)((BaseTable)sourceSub).getTablaColumn().getSource();
							if(plu.equals(CompanyEntity.getInstance())){
								if(CompanySelector.getGlobalCompany()==null){
									Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",new String[]{plu.getTableName()}));
									return;
								}
								else{
									filtersSample.add(new FilterNode(new FilterCondition(((BaseTable)sourceSub).getTablaColumn()),CompanySelector.getGlobalCompany()));
								}
							}
						}
						
	
						// queryBasic returns the matching rows: the first one's key, auxiliary value
						// and description make the default. No row means no record exists, and
						// construction stops after the error.
						Vector registosDefault = DatabaseSession.getInstance().queryBasic(sourceSub,columnsSample,filtersSample);
						if(registosDefault!=null && registosDefault.size()>0){
							registosDefault = (Vector)registosDefault.firstElement();
							defaultRecord = new ReferenceValue((LongValue)registosDefault.elementAt(0),(NumericValue)registosDefault.elementAt(1),(TextValue)registosDefault.elementAt(2));
							if(source2==0){//compañía principal
								CompanySelector.setGlobalInstallation(defaultRecord);
							}
						}
						else{
							// Returning here leaves filter, view, rowSource and favorites null.
							Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",new String[]{sourceSub.getTableName()}));
							return;
						}
					}
				}
				else{
					
					// Any other source is read as a TablaBase and gives its record straight from
					// its values, with no query.
					TablaBase delegate = (TablaBase)source.getTablaColumn().getSource();
					
					if(delegate instanceof CountryTypes){
						// CountryTypes always defaults to key 724, with the description valueAt
						// gives for that key.
						defaultRecord = new ReferenceValue(new LongValue(724L),new NumericValue(724L),delegate.valueAt(new LongValue(724L)));
					}
					else{
						// Any other TablaBase defaults to whatever nextValue returns for 0, used
						// as both key and auxiliary value.
						long predefinidoMesa = delegate.nextValue(new LongValue(0L));
					
						defaultRecord = new ReferenceValue(new LongValue(predefinidoMesa),new NumericValue(predefinidoMesa),delegate.valueAt(new LongValue(predefinidoMesa)));
					}
				
				}
				
				// Both branches wire the chooser so each change of its record reloads the rows.
				filter = new AccountChooser(((BaseTable)((ListField)this.sourceTable.getItem(0)).getSource()).getTablaColumn(),defaultRecord,e->{
					reloadRows();
				});
			}
			
				
				
			filter.setActive(true);
			
			// The context carries the first field as its criterion; filter.collectRows(context)
			// relies on it in every combined row filter.
			context = new FilterList();
			context.addCriterion((ListField)this.sourceTable.getItem(0), true);
			
			
			selection.setFilterListener(filter);
		}
		
		
		// A preset on the section's first field holding a LongValue sets the chooser's record to
		// that key; afterwards all presets go to the filter panel.
		if(extraRecords.size()>0){//si se proporcionan datos
			
			
			try {
				if(filter!=null){
			 
					for (Iterator iterator = extraRecords.iterator(); iterator.hasNext();) {
						FilterNode presetFilter = (FilterNode) iterator.next();
						if(presetFilter.expression!=null && presetFilter.expression.equals(new FilterCondition(this.sourceTable.getItem(0))) && presetFilter.value instanceof LongValue){
							Vector columns = new Vector();
							columns.add(new FilterCondition(((BaseTable)context.getTableAt(0)).getTablaColumn()));
							// Looks up the chooser's column for the preset key; the first row,
							// cast to a ReferenceValue, becomes the chooser's record, and only the
							// first matching preset is used.
							Vector answ = DatabaseSession.getInstance().queryByAgent(context.getTableAt(0),columns,(LongValue)presetFilter.value);
							filter.setReference((ReferenceValue)answ.firstElement());
							break;
				 
						}
					}
				}
			} catch (Exception ex) {
				// A failed lookup is printed and skipped; the presets are still applied below.
				ex.printStackTrace();
			}
			selection.applyFilterRows(extraRecords);
		}
		
		
		// All rows of the section as a tree, so the picker can offer any level.
		Vector recursiveCollection = this.sourceTable.getTreeRows(true);
		rowSource = new PickerField(recursiveCollection,true);
		favorites = new SelectionPanel(rowSource.getSelected());
		favorites.addChangeListener(e->{
			reloadRows();
		});
		// A new picker choice re-roots favorites under it, filtered by the panel's filter and the
		// chooser rows but not by favorites' own selection, which is being replaced, and then
		// reloads.
		rowSource.addListener(e->{
			Vector filters = new Vector(selection.getCurrentFilter());
			if(filter!=null){
				filters.addAll(filter.collectRows(context));
			}
			favorites.setRoot(rowSource.getSelected(),filters);
			reloadRows();
		});
		
			
		
		// The chooser panel is passed as null when there is no chooser.
		view = new DocumentPanel(this,valuesToSelect,selection.getFilterView(),filter==null?null:filter.getPanel(),history.getPanel(),true,sourceTable.isRequired(),rowSource.getContainer(),favorites.getPanel());
		int countAdded = 0;
		
		// Option toolbar: a filter icon, then one button per registered favourite of this section.
		view.optionToolbar.addChild(new ImagePanel(IconLoader.load("filtro.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.lightTheme, ThemeManager.highlightColor)));

		//SACAMOS LAS OPCIONES PREDETERMINADAS
		for (Iterator iterator = EntryRegistry.getEntries().iterator(); iterator.hasNext();) {
			// Entries are matched to this section by their article; each match becomes a button
			// with its code and image, and its name as tooltip.
			ArticleLine item = (ArticleLine) iterator.next();
			if(item.article.equals(sourceTable)){
				ImageButton nextButton = new ImageButton(item.code, item.image);
				nextButton.setTooltip(item.name);
				// A click applies the favourite exactly as refreshRecord does, then reloads with
				// the same three-part filter reloadRows builds.
				nextButton.addActionListener3(e->{
					if(filter!=null){
						// anyBlank turns true when a line with a non-empty first value names the
						// chooser's own column and carries a non-empty second value; the favourite
						// then fixes that column itself and the chooser is disabled. A line for
						// that column with an empty second value leaves it enabled.
						boolean anyBlank=false;
						for (int i=0;i<item.lines.size();i++) {
							if(((Value)((Vector)item.lines.elementAt(i)).elementAt(0)).asText().length()>0){//SI ESTA EN BLANCO NO PUEDE DESHABILITARSE 
								if(new FilterCondition(this.sourceTable,(TextValue)((Vector)item.lines.elementAt(i)).elementAt(0)).equals(new FilterCondition(((BaseTable)((ListField)this.sourceTable.getItem(0)).getSource()).getTablaColumn(),context))){
									if(!((Value)((Vector)item.lines.elementAt(i)).elementAt(1)).asText().isEmpty()){//SI DEVUELVE UN NOMBRE
										anyBlank=true;
										break;
									}
								}
							}
						}
						filter.setEnabled(!anyBlank);
					}
										
					selection.loadRows(item.lines);
					// Only a positive view id loads a saved column set into the grid.
					if(item.articleId!=null && item.articleId.getValue5()>0){
						history.loadQuery(item.articleId);
					}
					// An active favourite opens the footer; an inactive one leaves the footer as
					// it is.
					if(item.active){
						setBottomEnabled(true);
					}
					Vector filters = new Vector(selection.getCurrentFilter());
					if(filter!=null){
						filters.addAll(filter.collectRows(context));
					}
					filters.addAll(favorites.getSelection());
					
					history.loadRecords(filters);
					view.getHeader().setHasRows(filters.size()>0);
				});
				nextButton.addContextMenuListener(new RowContextMenuListener(this,item,nextButton));
				view.optionToolbar.addChild(nextButton);
				countAdded++;
			}
		}
		
		// The clear button appears only after at least one favourite button, behind a separator.
		if(countAdded>0){
			ImageButton nextButton = new ImageButton("limpiar.png",ThemeManager.smallSpacing);
			nextButton.setTooltip(Messages.get("limpiar"));
			nextButton.addActionListener3(e->{
				selection.removeCurrentGroup();
			});
			view.optionToolbar.addSeparator();
			view.optionToolbar.addChild(nextButton);
		}
		// The start-up setting is read as a Boolean; when it is true and there is at least one
		// favourite, the option toolbar's visibility is flipped once.
		if(((Boolean)ValueCache.getByName("barra_favoritos_visible_al_entrar").getValue()).booleanValue()){
			if(countAdded>0){
				toggleToolbar();
			}
		}
		
		
		// Views toolbar: cleared, a table icon, then one button per saved view of this section,
		// sorted ascending by the view's auxiliary field.
		view.mainToolbar.removeAllChildren();
		view.mainToolbar.addChild(new ImagePanel(IconLoader.load("tabla.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.lightTheme, ThemeManager.highlightColor)));
		
	
		
		// Each view row gives its key, loaded on click, field 1 as button text and field 5 as
		// tooltip.
		Vector columns = new Vector();
		columns.add(new FilterCondition(TableView.getInstance().getKeyField()));
		columns.add(new FilterCondition(TableView.getInstance().getFieldAt(1)));
		columns.add(new FilterCondition(TableView.getInstance().getFieldAt(5)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(TableView.getInstance().getFieldAt(0)),new LongValue(this.sourceTable.code)));
		Vector displays = DatabaseSession.getInstance().queryFirstSorted(TableView.getInstance(),columns,filters,0,new FilterCondition(TableView.getInstance().getAuxiliaryField()),SortOrder.ASCENDING);
		for (Iterator iterator = displays.iterator(); iterator.hasNext();) {
			Vector columnItem = (Vector) iterator.next();
			ImageButton columnButton = new ImageButton(((Value)columnItem.elementAt(1)).asText());
			columnButton.setTooltip(((Value)columnItem.elementAt(2)).asText());
			columnButton.addActionListener3(e->{
				history.loadQuery((LongValue)columnItem.elementAt(0));
			});
			columnButton.addContextMenuListener(new ReportContextMenuListener(this,columnButton,columnItem));
			view.mainToolbar.addChild(columnButton);
		}
		
		
		// Redraws the toolbar after the buttons are added.
		view.mainToolbar.getPanel().updateUI();
		
		
		
		
		// The footer starts open only when presets were passed, and rows load at once only if the
		// filter panel already has a filter.
		view.setFooterVisible(extraRecords.size()>0);
		if(selection.getCurrentFilter().size()>0){
			reloadRows();
		}
		
		// F5 anywhere inside the listing runs RecalcAction; the ancestor-of-focused-component map
		// lets it fire whichever child has focus.
		RecalcAction listener = new RecalcAction(this);
		  String actionName = "F5";
		  KeyStroke KS = KeyStroke.getKeyStroke(actionName);
		  getView().getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KS, actionName);
		  getView().getPanel().getActionMap().put(actionName, listener);
	}
	
	
	/**
	 * The row/column callback reads the history field, not a local, and that field is assigned
	 * only after this method returns, so the callback works once construction has stored the grid.
	 * It opens the content of the first openable column of the current page's first key.
	 */
	protected SortableTable createHistory() {
		return new SortableTable(sourceTable,true,(row,column) -> {
			history.refreshColumns();
			Vector columnsTable = (Vector)history.getColumns().clone();
			// Keeps only openable columns: ListFields on an attachment table, ListFields on Images
			// and LookupFields of width 1. Walking backwards lets removeElementAt drop entries
			// without shifting the ones still to visit.
			for (int i=columnsTable.size()-1;i>=0;i--) {
				if(!(
						(((FilterCondition)columnsTable.elementAt(i)).column instanceof ListField && ((ListField)((FilterCondition)columnsTable.elementAt(i)).column).getSource() instanceof AttachmentBaseTable) 
						|| 
						(((FilterCondition)columnsTable.elementAt(i)).column instanceof ListField && ((ListField)((FilterCondition)columnsTable.elementAt(i)).column).getSource() instanceof Images)
							|| 
						(((FilterCondition)columnsTable.elementAt(i)).column instanceof LookupField && ((LookupField)((FilterCondition)columnsTable.elementAt(i)).column).getWidth()==1) 
						
					))
					columnsTable.removeElementAt(i);
			}
			
			if(columnsTable.size()>0){
				// Reads those columns for the first key of the current page; rowsQueried is
				// indexed like columnsTable.
				Vector rowsQueried = DatabaseSession.getInstance().queryByAgent(sourceTable,columnsTable,(LongValue)history.getCurrentPageKeys().elementAt(0));
			
				// The first column in order with content wins and returns: a positive attachment
				// key opens the record editor, image bytes open as a temporary PNG, and non-blank
				// lookup text opens as a URL. Empty cells fall through to the next column, and if
				// none has content nothing happens.
				for (int i=0;i<columnsTable.size();i++) {
					if(((FilterCondition)columnsTable.elementAt(i)).column instanceof ListField && ((ListField)((FilterCondition)columnsTable.elementAt(i)).column).getSource() instanceof AttachmentBaseTable){
						LongValue record = ((ReferenceValue)rowsQueried.elementAt(i)).getKey();
						if(record.getValue5()>0){
							MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)((FilterCondition)columnsTable.elementAt(i)).column).getSource(),record);
							return;
						}
					}
					else if(((FilterCondition)columnsTable.elementAt(i)).column instanceof ListField && ((ListField)((FilterCondition)columnsTable.elementAt(i)).column).getSource() instanceof Images){
						File tmpPng = FileDialogs.createTempFromStream("temp", ".png", ((LabelValue)rowsQueried.elementAt(i)).data);
						if(tmpPng!=null){
							DeviceUtils.openFile(tmpPng);
							return;
						}
					}
					else if(((FilterCondition)columnsTable.elementAt(i)).column instanceof LookupField && ((LookupField)((FilterCondition)columnsTable.elementAt(i)).column).getWidth()==1){
						TextValue val = (TextValue)rowsQueried.elementAt(i);
						if(val.getText().trim().length()>0){
							DeviceUtils.openUrl(val.getText());
							return;
						}
					}
				}
			}
			
		},false);
	}

	
	/**
	 * Applies the first registered favourite of this section whose familyId equals aplic, exactly
	 * as its toolbar button does, then reloads; nothing happens when none matches.
	 */
	public void refreshRecord(LongValue aplic){
		
		
		for (Iterator iterator = EntryRegistry.getEntries().iterator(); iterator.hasNext();) {
			ArticleLine item = (ArticleLine) iterator.next();
			if(item.article.equals(sourceTable) && item.familyId.equals(aplic)){
				
				if(filter!=null){
					boolean anyBlank=false;
					for (int i=0;i<item.lines.size();i++) {
						if(((Value)((Vector)item.lines.elementAt(i)).elementAt(0)).asText().length()>0){//SI ESTA EN BLANCO NO PUEDE DESHABILITARSE 
							if(new FilterCondition(this.sourceTable,(TextValue)((Vector)item.lines.elementAt(i)).elementAt(0)).equals(new FilterCondition(((BaseTable)((ListField)this.sourceTable.getItem(0)).getSource()).getTablaColumn(),context))){
								if(!((Value)((Vector)item.lines.elementAt(i)).elementAt(1)).asText().isEmpty()){//SI DEVUELVE UN NOMBRE
									anyBlank=true;
									break;
								}
							}
						}
					}
					filter.setEnabled(!anyBlank);
				}
									
				selection.loadRows(item.lines);
				if(item.articleId!=null && item.articleId.getValue5()>0){
					history.loadQuery(item.articleId);
				}
				if(item.active){
					setBottomEnabled(true);
				}
				reloadRows();
				break;
			}
		}
	}
	

	/**
	 * Flips the option toolbar's visibility and redraws the panel; nothing happens when the
	 * document panel has no option toolbar.
	 */
	public void toggleToolbar() {
		if(view.optionToolbar!=null){
			view.optionToolbar.setVisible2(!view.optionToolbar.isVisible2());
			view.getPanel().updateUI();
		}
	}
	
	
	/**
	 * Same as toggleToolbar, for the views toolbar.
	 */
	public void toggleSecondaryBar() {
		if(view.mainToolbar!=null){
			view.mainToolbar.setVisible2(!view.mainToolbar.isVisible2());
			view.getPanel().updateUI();
		}
	}
	
	

	public void setTopEnabled(boolean val) {
		view.setSideVisible(val);
	}
	
	
	public void setBottomEnabled(boolean val) {
		view.setFooterVisible(val);
	}

	
	
	/**
	 * Fewer than two keys in the grid only shows a notice. Mode 0 saves to a chosen file and opens
	 * it, while modes 1 to 3 write a temporary file that is e-mailed, stored as a document or sent
	 * remotely.
	 */
	public void exportCsv(){
		Vector filas = history.getPageKeys();
		if(filas.size()<2){
			Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"),4296);
			return;
		}
		
		File archivo=null;
		
		CheckBoxPanel checkTodas = new CheckBoxPanel(Messages.get("todasLasColumnas"));
		checkTodas.setChecked(false);
		CheckBoxPanel check1Linea = new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
		check1Linea.setChecked(false);
		
		// Mode values are those chooseExportMode returns; when no file results, archivo stays null
		// and nothing is written.
		int jousyn =  chooseExportMode(checkTodas, check1Linea);
		switch(jousyn){
		case 0:
			archivo = FileDialogs.pickCsvFile();
			break;
		case 1:
		case 2:
		case 3:
			archivo = FileDialogs.createTempFile("exportacion", ".csv");
			break;
		case -1:
			return;
		}
		
		if(archivo!=null){
		
			Vector datos = new Vector();
			
			Vector filasSeleccionadas = new Vector();
			// Restricts the query to the grid's keys by a single node on the helper field that
			// holds the whole key vector.
			filasSeleccionadas.add(new FilterNode(new FilterCondition(sourceTable.getHelper()),filas));
			
			// All columns means every field of the section, each with its label as header when the
			// header box is checked.
			if(checkTodas.isChecked()){
				Vector columnasTodas = new Vector();
				for (Iterator iterator = sourceTable.getItems().iterator(); iterator.hasNext();) {
					Field cualCampo = (Field) iterator.next();
					columnasTodas.add(new FilterCondition(cualCampo));
				}
				
				if(check1Linea.isChecked()){
					datos.add(new Vector());
					for (Iterator iterator = columnasTodas.iterator(); iterator.hasNext();) {
						FilterCondition cualCampo = (FilterCondition) iterator.next();
						((Vector)datos.lastElement()).add(new TextValue(cualCampo.column.getLabel()));
					}
				}
				
				datos.addAll(DatabaseSession.getInstance().queryFromStart(sourceTable, columnasTodas,filasSeleccionadas));
			}
			else{
				// Grid columns are copied without the first one. A header is the linked fields'
				// labels in reverse order, each followed by "-", then the column's label:
				// conditions [A, B] on column C give "B-A-C".
				Vector columnasVista = new Vector(history.getColumns());
				columnasVista.removeElementAt(0);
				
				if(check1Linea.isChecked()){
					datos.add(new Vector());
				}
				
				for (Iterator iterator = columnasVista.iterator(); iterator.hasNext();) {
					FilterCondition cualCampo = (FilterCondition) iterator.next();
					StringBuilder titulo = new StringBuilder();
					for (int i=cualCampo.criteria.getConditions().size()-1;i>=0;i--) {
						titulo.append(((ListField)(cualCampo.criteria.getConditions()).elementAt(i)).getLabel()).append("-");
					}
					titulo.append(cualCampo.column.getLabel());
					if(check1Linea.isChecked()){
						((Vector)datos.lastElement()).add(new TextValue(titulo.toString()));
					}
				}
				
				datos.addAll(DatabaseSession.getInstance().queryFromStart(sourceTable, columnasVista,filasSeleccionadas));
			}

			// The header row, when present, is the first row written.
			FileDialogs.writeCsv(archivo, datos);
			
			switch(jousyn){
			case 0:
			{
				DeviceUtils.openFile(archivo);
				break;
			}
			case 1:
				MenuActions.sendEmailWithAttachment(new FileEntry(archivo,sourceTable.getTableName()+".csv"));
				break;	
			case 2:
				sendAsDocument(archivo,"CSV "+sourceTable.getTableName());
				break;
			case 3:
				if(RemoteExporter.exportToRemote(archivo,".csv")){
					Dialogs.showInfo(Messages.get("completadoConExito"));					
				}
				else{
					Dialogs.showError(Messages.get("errorEnElEnvio"));	
				}
				break;		
			}
		}
	}
	
	/**
	 * Same flow as exportCsv, writing a spreadsheet instead of CSV.
	 */
	public void exportExcel(){
		Vector filas = history.getPageKeys();
		if(filas.size()<2){
			Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"),4296);
			return;
		}

		
		// More than 256*256 = 65536 keys switches to .xlsx, so 70000 keys give .xlsx and 65536
		// keys stay .xls; the choice also reaches the file picker and the attachment name.
		boolean extended = filas.size()>256*256;
		
		String extension = extended?".xlsx":".xls";
		File archivo=null;
		
		CheckBoxPanel checkTodas = new CheckBoxPanel(Messages.get("todasLasColumnas"));
		checkTodas.setChecked(false);
		CheckBoxPanel check1Linea = new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
		check1Linea.setChecked(false);
		
		
		int jousyn =  chooseExportMode(checkTodas, check1Linea);
		switch(jousyn){
		case 0:
			archivo = FileDialogs.pickSpreadsheet(extended);
			break;
		case 1:
		case 2:
		case 3:
			archivo = FileDialogs.createTempFile("exportacion", extension);
			break;
		case -1:
			return;
		}
		
		if(archivo!=null){
		
			Vector datos = new Vector();
					
			Vector filasSeleccionadas = new Vector();
			filasSeleccionadas.add(new FilterNode(new FilterCondition(sourceTable.getHelper()),filas));
			
			if(checkTodas.isChecked()){
				Vector columnasTodas = new Vector();
				for (Iterator iterator = sourceTable.getItems().iterator(); iterator.hasNext();) {
					Field cualCampo = (Field) iterator.next();
					columnasTodas.add(new FilterCondition(cualCampo));
				}
				
				if(check1Linea.isChecked()){
					datos.add(new Vector());
					for (Iterator iterator = columnasTodas.iterator(); iterator.hasNext();) {
						FilterCondition cualCampo = (FilterCondition) iterator.next();
						((Vector)datos.lastElement()).add(new TextValue(cualCampo.column.getLabel()));
					}
				}
				
				datos.addAll(DatabaseSession.getInstance().queryFromStart(sourceTable, columnasTodas,filasSeleccionadas));
			}
			else{
				Vector columnasVista = new Vector(history.getColumns());
				columnasVista.removeElementAt(0);
				if(check1Linea.isChecked()){
					datos.add(new Vector());
				}
				
				for (Iterator iterator = columnasVista.iterator(); iterator.hasNext();) {
					FilterCondition cualCampo = (FilterCondition) iterator.next();
					StringBuilder titulo = new StringBuilder();
					for (int i=cualCampo.criteria.getConditions().size()-1;i>=0;i--) {
						titulo.append(((ListField)(cualCampo.criteria.getConditions()).elementAt(i)).getLabel()).append("-");
					}
					titulo.append(cualCampo.column.getLabel());
					if(check1Linea.isChecked()){
						((Vector)datos.lastElement()).add(new TextValue(titulo.toString()));
					}
				}
				
				datos.addAll(DatabaseSession.getInstance().queryFromStart(sourceTable, columnasVista,filasSeleccionadas));
			}

			
			FileDialogs.writeSpreadsheetFile(archivo, datos);
			
			
			switch(jousyn){
			case 0:
			{
				DeviceUtils.openFile(archivo);
				break;
			}
			case 1:
				MenuActions.sendEmailWithAttachment(new FileEntry(archivo,sourceTable.getTableName()+extension));
				break;	
			case 2:
				sendAsDocument(archivo,"Excel "+sourceTable.getTableName());
				break;
			case 3:
				if(RemoteExporter.exportToRemote(archivo,extension)){
					Dialogs.showInfo(Messages.get("completadoConExito"));					
				}
				else{
					Dialogs.showError(Messages.get("errorEnElEnvio"));	
				}
				break;		
			}
		}
	}
	
	
	/**
	 * Exports the images of the section's first image field for the grid's keys into a chosen
	 * folder; an empty grid, no image field or no matching rows end without output.
	 */
	public void exportImages(){
		Vector filas = history.getPageKeys();
		if(filas.size()>0){
		
			// Every attachment ListField is checked and the last one wins; its table's auxiliary
			// field, read through that link, prefixes the file names.
			FilterCondition pluColumn=null;
			
			
			for (Iterator iterator = sourceTable.getItems().iterator(); iterator.hasNext();) {
				Field cualCampo = (Field) iterator.next();
				if(cualCampo instanceof ListField && ((ListField)cualCampo).getSource() instanceof AttachmentBaseTable){
					pluColumn = new FilterCondition(((AttachmentBaseTable)((ListField)cualCampo).getSource()).getAuxiliaryField(),new FilterList((ListField)cualCampo,true));
				}

			}
			
			for (Iterator iterator = sourceTable.getItems().iterator(); iterator.hasNext();) {
				Field cualCampo = (Field) iterator.next();
				// Only the first image field is exported, because the return after its block skips
				// any later ones.
				if(cualCampo instanceof ListField && ((ListField)cualCampo).getSource() instanceof Images){//SOLO LOS CAMPOS QUE TENGAN IMAGENES
	  
					Vector columnasTodas = new Vector();
					columnasTodas.add(new FilterCondition(cualCampo));
					if(pluColumn!=null){
						columnasTodas.add(pluColumn);
					}
			
					Vector filtersSample = new Vector();
					// Rows are limited to the grid's keys, plus a second node on the image field
					// built with value 0 and the extra argument 8.
					filtersSample.add(new FilterNode(new FilterCondition(sourceTable.getHelper()),filas));
					filtersSample.add(new FilterNode(new FilterCondition(cualCampo),new LongValue(0L),8));
					// Each result row holds the image key at 0 and, when pluColumn is set, the
					// prefix at 1.
					Vector data = DatabaseSession.getInstance().queryOrderedFull(sourceTable,columnasTodas,filtersSample,0,null,null,false);//CARGAMOS LOS DATOS DE FORMA NORMAL
					if(data.size()>0){
						
						
						WatermarkedPanel exportDialog = new WatermarkedPanel();
						exportDialog.setLayout2(new WrapFlowLayout());
						
						RadioButtonField respect = new RadioButtonField(Messages.get("respetarFormato"));
						
						RadioButtonField png = new RadioButtonField("PNG");
						RadioButtonField jpeg = new RadioButtonField("JPG");
						RadioButtonField gif = new RadioButtonField("GIF");
								
						ButtonGroup group = new ButtonGroup();
						group.add(respect.getRadioButton());
						group.add(png.getRadioButton());
						group.add(jpeg.getRadioButton());
						group.add(gif.getRadioButton());
						
						// Keeping the original format is the default; it leaves format null so
						// that each image's own format is detected.
						respect.setSelected2(true);

						exportDialog.addChild(respect);						
						exportDialog.addChild(png);						
						exportDialog.addChild(jpeg);						
						exportDialog.addChild(gif);
						
						
						
						// Cancel returns at once, and any answer other than OK falls through to
						// the final return with nothing written.
						int result = Dialogs.confirmPanel(exportDialog,Messages.get("seleccionaElFormato"));
						switch(result){
						case JOptionPane.CANCEL_OPTION:
							return;
						case JOptionPane.OK_OPTION:
							String format=null;
							if(png.isSelected2()){
								format="png";
							}
							else if(jpeg.isSelected2()){
								format="jpg";
							}
							else if(gif.isSelected2()){
								format="gif";
							}
							
							String fFormat = format;
							// Nothing starts unless a folder is chosen.
							File carpeta = FileDialogs.pickDirectory();
							if(carpeta!=null){
								ProgressDialog progress = new ProgressDialog(Messages.get("exportar"),false,true);
								FilterCondition finalPluColumn = pluColumn;
								// The export runs on its own thread, with the progress dialog
								// sized to the row count.
								new Thread(()->{

									progress.setProgress(data.size());
									progress.showDialog();
			
										int i=1;
										Vector columns2 = new Vector();
										columns2.add(new FilterCondition(Images.getInstance().getFieldAt(0)));
										
										for (Iterator iterator2 = data.iterator(); iterator2.hasNext();) {
											Vector element = (Vector) iterator2.next();
	
											// Fetches the image bytes by key; rows with no answer
											// are skipped and use up no number.
											Vector answer = DatabaseSession.getInstance().queryByAgent(Images.getInstance(),columns2,(LongValue)element.elementAt(0));
										
											if(answer!=null){

												String format2 = fFormat;
												// A failed detection, or a detected format other
												// than png, jpg, jpeg or gif (compared ignoring
												// case), falls back to png.
												if(format2==null){
													try {
														format2 =  ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(((ImageValue)answer.elementAt(0)).bytes)));
													} catch (IOException ex) {
														ex.printStackTrace();
													}
												
													if(format2==null || (!format2.toLowerCase().equals("png") && !format2.toLowerCase().equals("jpg") && !format2.toLowerCase().equals("jpeg") && !format2.toLowerCase().equals("gif"))){
														format2 = "png";
													}
												}
				
												

												// Files are numbered from 1 in row order: the third
												// image with prefix "A" in png becomes "A_3.png", or
												// "3.png" without a prefix column.
												File imageFile;
												if(finalPluColumn!=null){
													imageFile = new File(carpeta,((Value)element.elementAt(1)).asText()+"_"+(i)+"."+format2);
												}
												else{
													imageFile = new File(carpeta,""+(i)+"."+format2);
												}
												FileDialogs.writeDocumentImage(imageFile,((ImageValue)answer.elementAt(0)),format2);

												i++;
											}
			
											// progress.reset() is called after every row, fetched
											// or not, and a cancel stops the loop before the next
											// row.
											progress.reset();
											if(progress.isCancelled()){
												break;
											}
										}
										
										progress.close();
								}).start();
							}
							
							break;
						
						}
					}
					
					return;
				}
			}
		}
	}

	/**
	 * Returns 0 for save, 1 for e-mail, 2 for a new document, 3 for FTP, and -1 on cancel or any
	 * answer other than OK. The numbers do not follow the on-screen order: FTP, shown third, is 3,
	 * and the document option is the remaining case, 2. Null check boxes are left out of the
	 * dialog.
	 */
	private int chooseExportMode(ComponentPanel checkTodas, ComponentPanel check1Linea) {
		RadioButtonField radio1 = new RadioButtonField(Messages.get("guardar"));
		RadioButtonField radioEmail = new RadioButtonField(Messages.get("enviarEmail"));
		RadioButtonField radioFTP = new RadioButtonField("FTP");
		RadioButtonField radioDoc = new RadioButtonField(Messages.get("crearNuevoDocumento"));
		
		ButtonGroup group = new ButtonGroup();
		group.add(radio1.getRadioButton());
		group.add(radioEmail.getRadioButton());
		group.add(radioFTP.getRadioButton());
		group.add(radioDoc.getRadioButton());
		
		radio1.setSelected2(true);

		WatermarkedPanel exportDialog = new DeferredAction(this,radio1);
		exportDialog.addChild(radio1);
		exportDialog.addChild(radioEmail);
		exportDialog.addChild(radioFTP);
		exportDialog.addChild(radioDoc);
		if(checkTodas!=null){
			exportDialog.addChild(checkTodas);
		}
		if(check1Linea!=null){
			exportDialog.addChild(check1Linea);
		}
		
			
		int result = Dialogs.confirmPanel(exportDialog,Messages.get("opciones"));
		switch(result){
		case JOptionPane.CANCEL_OPTION:
			return -1;
		case JOptionPane.OK_OPTION:
			if(radio1.isSelected2()){
				return 0;
			}
			else if(radioEmail.isSelected2()){
				return 1;
			}
			else if(radioFTP.isSelected2()){
				return 3;
			}
			
			return 2;
		}
		
		return -1;
	}
	
	/**
	 * Stores the file's whole text as a new document record under title, then offers to open it in
	 * the editor by the key firstRecord returns.
	 */
	private void sendAsDocument(File file, String title) {
		
		String content = FileStorage.readFileText(file);

		Vector columnasTodas = new Vector();
		
		
		//TITULO, RUTA, CONTENIDO
		
		columnasTodas.add(DocumentEntity.getInstance().getFieldAt(0));
		columnasTodas.add(DocumentEntity.getInstance().getFieldAt(11));
		columnasTodas.add(DocumentEntity.getInstance().getFieldAt(10));
		
		Vector valores = new Vector();
		valores.add(new TextValue(title));
		valores.add(new TextValue(file.getName()));
		valores.add(new TextValue(content));
		
		LongValue aplic = DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),columnasTodas,valores,true);
	
		if(Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado"))==JOptionPane.OK_OPTION){
			MenuActions.showRecordEditorFor(DocumentEntity.getInstance(),aplic);
		}
	}
	
	/**
	 * Exports the text history.getTitle() gives; when it is null nothing is shown. Saving only
	 * reports success, while the other modes first write a temporary .txt and then send it.
	 */
	public void exportFixedWidthText(){

		File archivo=null;
	
		String text = history.getTitle();
		if(text!=null){
		
			int jousyn = chooseExportMode((ComponentPanel)null,(ComponentPanel)null);
			switch(jousyn){
			case 0:
				archivo = FileDialogs.saveExportableOptional("", new TextValue(text), null, false);
				break;
			case 1:
			case 2:
			case 3:
				archivo = FileDialogs.createTempExportable("ancho", ".txt",new TextValue(text));
				break;
			case -1:
				return;
			}
			
			if(archivo!=null){
			
				
				switch(jousyn){
				case 0:
					Dialogs.showInfo(Messages.get("completadoConExito"));
	
					break;
				case 1:
					MenuActions.sendEmailWithAttachment(new FileEntry(archivo,sourceTable.getTableName()+".txt"));
					break;	
				case 2:
					sendAsDocument(archivo,Messages.get("anchoFijo")+" "+sourceTable.getTableName());
					break;
				case 3:
					if(RemoteExporter.exportToRemote(archivo,".txt")){
						Dialogs.showInfo(Messages.get("completadoConExito"));					
					}
					else{
						Dialogs.showError(Messages.get("errorEnElEnvio"));	
					}
					break;		
				}
			}
		}
	}

	/**
	 * A positive key opens that record's panel; zero or less opens the section's panel with no
	 * record.
	 */
	public void openRecord(LongValue aplic) {
		if(aplic.getValue5()>0){
			MenuActions.openEntityPanelFor(aplic);
		}
		else{
			MenuActions.openEntityPanel(sourceTable);
		}
		
	}
	
	/**
	 * One permit per running print job; the busy indicator is cleared only when all 100 are back.
	 */
	Semaphore threadPermits = new Semaphore(100);
	
	/**
	 * Shows at the given panel a popup with one preview item per saved report of the section,
	 * followed by automatic print and HTML.
	 */
	public void showPrintMenu(ComponentPanel panel) {
		
		Vector answer = ReportBuilder.queryEntriesByType(sourceTable);
		PopupMenuPanel menu = new PopupMenuPanel();
		for (Iterator iterator = answer.iterator(); iterator.hasNext();) {
			ElementSpec item = (ElementSpec) iterator.next();

			menu.addChild(new ActionMenuItem(null,item.name,e->{
	
				
				// Copies the keys at click time for the background preview; an empty grid does
				// nothing.
				Vector pageKeys = new Vector(history.getPageKeys());
				if(pageKeys.size()>0){
					new Thread(()-> {
						try {
							// Each preview holds a permit while it runs: with two previews open,
							// the first to finish leaves 99 available and the indicator stays on
							// until the second releases.
							threadPermits.acquire();
							view.getHeader().busyIndicator.setActive(true);
							ReportBuilder.showPreview(sourceTable,item.toElement(),pageKeys);
							threadPermits.release();
							if(threadPermits.availablePermits()==100){
								view.getHeader().busyIndicator.setActive(false);
							}
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}).start();
				}
			} ));
		}

		
		// Automatic print gathers the combined filter and, if it is not empty, adds one titled
		// block of the filter panel's items, plus a row with the chooser's first condition label
		// and its value text when the chooser has nodes.
		menu.addChild(new ActionMenuItem(null,Messages.get("impresionAutomatica"),e->{new Thread(()-> {
			try {
				threadPermits.acquire();
				view.getHeader().busyIndicator.setActive(true);
			
				Vector comandos = new Vector();
				Vector mandos = new Vector();
				
				
				Vector filas = new Vector();
				if(filter!=null){
					filas.addAll(filter.collectRows(context));
				}
				filas.addAll(selection.getCurrentFilter());
				filas.addAll(favorites.getSelection());
				if(filas.size()>0){
					comandos.add(Messages.format("filtroDe1",new String[]{sourceTable.getTableName()}));
					mandos.add(selection.getFilterItems());
					
					if(filter!=null && filter.getNodes().size()>0){
						((Vector)mandos.lastElement()).add(new Vector());
						((Vector)((Vector)mandos.lastElement()).lastElement()).add(((FilterNode)filter.collectRows(context).firstElement()).expression.toLabel());
						((Vector)((Vector)mandos.lastElement()).lastElement()).add(((FilterNode)filter.getNodes().firstElement()).value.asText());
					}
						
				}
				
				// The layout is built from the grid with those blocks; a null layout shows nothing
				// but the permit is still released.
				PrintLayout element = ReportBuilder.buildLayout(comandos,mandos,history,null,ReportBuilder.createPrintSettings(Messages.format("listadoDe1",new String[]{sourceTable.getTableName()}),comandos,mandos));
			
				if(element!=null){
					// A one-page preview whose page is always the built layout.
					ReportBuilder.showPreview(1,ordinal->element); 
				}
				
				threadPermits.release();
				if(threadPermits.availablePermits()==100){
					view.getHeader().busyIndicator.setActive(false);
				}
				
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			
		}).start();} ));
		// HTML puts the title, the filter summary and the grid's summary in one page and opens it
		// from a temporary file that is removed when the JVM exits.
		menu.addChild(new ActionMenuItem(null,"HTML",e-> {
			
			String cuentanext = "<html><head><title>"+sourceTable.getTableName()+"</title>"+ThemeManager.htmlStyle+"</head><body>"
					+ "<b>"+Messages.format("listadoDe1",new String[]{sourceTable.getTableName()}).toUpperCase()+"</b><br/>";
			cuentanext += selection.getFilterSummary()+"<br/>";
			cuentanext += history.getSummaryHtml();
			cuentanext += "</body></html>";
			
			File tmpFile = FileDialogs.createTempExportable("tabla", ".html",new TextValue(cuentanext));
			DeviceUtils.openFile(tmpFile);
			tmpFile.deleteOnExit();
		}));
		
		menu.showAt(panel,10,10);
	}
	public WatermarkedPanel getView() {
		return view;
	}
	
	
	/**
	 * The single place that rebuilds the grid's filter: the filter panel first, then the chooser
	 * rows when there is a chooser, then favorites; the header is told whether any condition
	 * applies.
	 */
	public void reloadRows() {
		Vector filas = new Vector(selection.getCurrentFilter());
		if(filter!=null){
			filas.addAll(filter.collectRows(context));
		}
		filas.addAll(favorites.getSelection());
		history.loadRecords(filas);
		view.getHeader().setHasRows(filas.size()>0);
	}
	
	
	/**
	 * Opens the distribution report with the filter panel's rows kept apart from the chooser and
	 * favorites rows.
	 */
	public void printSelection() {
		Vector filas = new Vector();
		if(filter!=null){
			filas.addAll(filter.collectRows(context));
		}
		filas.addAll(favorites.getSelection());
		MenuActions.showDistributionReportWithFields(sourceTable,selection.collectFilterRows(),filas);
	}
	
	/**
	 * Deletes the grid's keyed records after confirmation, on a background thread in batches of
	 * 1000, then reloads; an empty grid returns without asking.
	 */
	public void deleteSelected() {
		Vector rowsPairs = history.getPageKeys();
		if(rowsPairs.size()==0){
			return;
		}
		int result;
		if(rowsPairs.size()==1){
			result = Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada"));
		}
		else{
			result = Dialogs.confirmMessage(Messages.format("deseasBorrarLas1FichasSeleccionadas",new String[]{String.valueOf(rowsPairs.size())}));
		}
		if(result!=JOptionPane.OK_OPTION){
			return;
		}
		else{
			
			ProgressDialog progress = new ProgressDialog(Messages.get("borrar"),false,true);
			progress.setProgress(rowsPairs.size());
			progress.showDialog();
			new Thread(()->{


				// Batches are cut by index, so 2500 keys give 0–999, 1000–1999 and 2000–2499;
				// queryFlag is called once per batch with false.
				for (int i=0;i<rowsPairs.size();i+=1000) {
					Vector records = new Vector();
					for (int j=i;j<rowsPairs.size() && j<i+1000;j++) {
						records.add((LongValue)rowsPairs.get(j));
					}
					
					DatabaseSession.getInstance().queryFlag(sourceTable,records,false);
					
					// The progress dialog is stepped once per record, so it reaches the count set
					// above.
					for (Iterator iterator11 = records.iterator(); iterator11
							.hasNext();) {
						LongValue item = (LongValue) iterator11.next();
	
						progress.reset();
					}
					
					// Cancel is checked only between batches, so a batch that has started always
					// completes.
					if(progress.isCancelled()){
						break;
					}
				}
				

				progress.close();
				// The reload runs on this worker thread, after the dialog has closed.
				reloadRows();
				
				
			}).start();
		}
	}
	
	
	/**
	 * Lets the user pick a deleted record of the section, with no extra filter, and after
	 * confirmation passes its key to attachAgent.
	 */
	public void restoreDeleted() {
		ReferenceValue aplic = RecordSearchDialog.pickDeletedFicha(sourceTable,new Vector());
		if(aplic!=null){
			if(Dialogs.confirmMessage(Messages.get("estaFichaEstaBorradaDeseaRestaurarla"))==JOptionPane.OK_OPTION){
				DatabaseSession.getInstance().attachAgent(sourceTable,aplic.getKey());
			}
		}
		
	}
	
	
	
	/**
	 * Opens the data comparer on the same combined filter reloadRows builds.
	 */
	public void sendRows() {
		Vector filas = new Vector(selection.getCurrentFilter());
		if(filter!=null){
			filas.addAll(filter.collectRows(context));
		}
		filas.addAll(favorites.getSelection());
		MenuActions.showDataComparerFor(sourceTable,filas);
	}

	/**
	 * Disables the chooser; without a chooser nothing happens.
	 */
	public void clearFilterMarks() {
		if(filter!=null){
			filter.setEnabled(false);
		}
		
	}

	public Section getSourceTable() {
		return sourceTable;
	}


	/**
	 * Has the listing select every record it loads (the documents a job has just generated,
	 * opened together), so they can be printed or sent at once.
	 */
	public void enableMultipleSelection() {
		history.grid.selectAll();
	}

	/*
	 * The list window's toolbar (MainToolbar2) reaches these under its own names.
	 */

	/**
	 * Applies the saved favourite filter whose id is given, as refreshRecord(LongValue); the name
	 * the menus use when they open a listing on one entry.
	 */
	public void setOwner(LongValue entry) {
		refreshRecord(entry);
	}

	/** Shows or hides the organizer at the side (the organizer toggle), as setTopEnabled. */
	public void refreshRecord(boolean visible) {
		setTopEnabled(visible);
	}

	/** Shows or hides the filter (the filter toggle), as setBottomEnabled. */
	public void showFilter(boolean visible) {
		setBottomEnabled(visible);
	}

	/** Opens the print menu at the print button, as showPrintMenu. */
	public void print(ComponentPanel button) {
		showPrintMenu(button);
	}

	/** Exports the listed rows' images (the export menu's images item), as exportImages. */
	public void print() {
		exportImages();
	}

	/** Prints the listing straight away (a right click on the print button), as printSelection. */
	public void select(ComponentPanel button) {
		printSelection();
	}

	/** Exports the listing to Excel (the export menu's Excel item), as exportExcel. */
	public void clear() {
		exportExcel();
	}

	/** Exports the listing as fixed-width text (the export menu's item), as exportFixedWidthText. */
	public void changeMode() {
		exportFixedWidthText();
	}

	/** Shows or hides the bar of the table's views (the views button), as toggleSecondaryBar. */
	public void showViews() {
		toggleSecondaryBar();
	}

	/** Loads the rows again, as reloadRows. */
	public void reload() {
		reloadRows();
	}

	/** Exports the listing to CSV (the export menu's CSV item), as exportCsv. */
	public void refresh() {
		exportCsv();
	}

	/** Offers the deleted records to restore one (the trash button), as restoreDeleted. */
	public void trash() {
		restoreDeleted();
	}

	/** Opens the data comparer on the listed rows (the compare button), as sendRows. */
	public void compare() {
		sendRows();
	}

	/**
	 * Opens the advanced report (the pivot distribution) on the current filter (the reports
	 * button), as printSelection.
	 */
	public void reports() {
		printSelection();
	}

	/**
	 * Puts the listing back on the table's default columns, with no saved view (a right click on
	 * the views button): loadQuery builds the default columns for a key of zero.
	 */
	public void reset() {
		history.loadQuery(new LongValue(0));
	}
}
