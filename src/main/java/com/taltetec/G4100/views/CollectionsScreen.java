/*
 * Builds the toolbar and menus for a record screen on a given table: a posting button, a
 * traceability button, and a remittance-file export button whose popup offers five formats. The
 * handlers read the inherited mode, selection and selection2 state. Most actions run only in mode
 * 1, on the first selected record; posting also accepts mode 3 with several ids. The overridden
 * hooks add a CollectionsList editor to the action groups and warn before deleting records that
 * CollectionsList rows still reference through field 11. After removal, they reset that field to
 * 0.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.sync.Cuaderno19AebExporter;
import com.taltetec.G4100.sync.Cuaderno19Exporter;
import com.taltetec.G4100.sync.RemittanceExport;
import com.taltetec.G4100.sync.XmlExporter;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class CollectionsScreen extends ContextMenu
{
	public CollectionsScreen(final AttachmentBaseTable tabla)
	{
		super(tabla);
		
		
		getPanelLayout().addSeparator();
		
		// The posting button is only created when the table's access level is 4 or higher; below
		// that the screen has no such button.
		if (tabla.getAccessLevel()>=4)
		{
			ImageButton boton= new ImageButton("tramitar.png",ThemeManager.largeSpacing);
			boton.addClickHandler(
				e->{
	    			Vector seleccion=null;
	    			// Mode 1 contributes only the first element of selection and mode 3 takes
	    			// every id from selection2; any other mode leaves seleccion null, so the click
	    			// does nothing.
	    			if (mode==1)
	    			{
	    				seleccion=new Vector();
	    				seleccion.add((LongValue)selection.elementAt(0));
	    			}
	    			else if (mode==3)
	    				seleccion= selection2.getSelectedIds();
	    			if (seleccion!=null && seleccion.size()>0)
	    			{
	    				// Counts the selected ids whose field 10 is false. The menu appears only
	    				// when that count equals the selection size, so with 3 ids selected and
	    				// only 2 matching, no posting menu is shown.
	    				Vector filtro=new Vector();
    	    			filtro.add(new FilterNode(new FilterCondition (tabla.getField(10)), new BooleanValue(false)));
	    				filtro.add(new FilterNode(new FilterCondition(tabla.getIdField()),seleccion));
	    				if (DatabaseSession.getInstance().countFor(tabla, filtro)==seleccion.size())
	    				{
	    					// Copied into a final local because the menu lambda captures it, and
	    					// seleccion is reassigned above so it is not effectively final.
	    					final Vector seleccionFinal=seleccion;
	    					PopupMenuPanel menu=new PopupMenuPanel();
	    	    			menu.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), (event)->{
	    	    				// After posting, the callback refreshes this screen so the posted
	    	    				// records are shown in their new state.
	    	    				InvoiceAccounting.postCollections (seleccionFinal, (e2)-> refresh(), null);	    	    				
	    	    			}));
	    	    			menu.showAt(boton, 10, 10);
	    				}
	    			}
	    		});
			boton.setTooltip(Messages.get("gestionar"));
			getPanelLayout().addButton(boton);
		}
		
		ImageButton traza= new ImageButton("trazabilidad.png",ThemeManager.largeSpacing);
		traza.addClickHandler(
			e->{
    			// Only mode 1 is handled. The first selected id is wrapped in a vector for
    			// PaymentAllocator, and only the first journal entry it returns is opened; an
    			// empty result opens nothing.
    			if (mode==1)
    			{
    				Vector temp=new Vector();
					temp.add((LongValue)selection.elementAt(0));
					Vector apuntes=PaymentAllocator.findCollectionEntries(temp);
					if (apuntes.size()>0)
						MenuActions.openRecord((AttachmentBaseTable)JournalEntries.getInstance(), (LongValue)apuntes.firstElement());
    			}
    		});
		traza.setTooltip(Messages.get("trazabilidad"));
		getPanelLayout().addButton(traza);
		
		getPanelLayout().addSeparator();
					
		// The same popup serves as the export button's fallback and is also opened by its
		// right-click listener, so each item repeats the mode and selection checks itself.
		PopupMenuPanel menu=new PopupMenuPanel();
		menu.addChild(new SmallActionMenuItem(IconLoader.load("q-1944.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), "Q19.44 (B2B)", (event)->{	
			
			// Each item stops outside mode 1 and stops when confirmDiscardChanges returns false;
			// it then exports only the first selected record.
			if (mode!=1)
				return;
			
			if (!confirmDiscardChanges())
				return;
			
			if (selection!=null && selection.size()>0)
			{
				// The boolean is true for this B2B item and false for the CORE item below; a null
				// result skips the save dialog.
				String resultado=Cuaderno19Exporter.generateCuaderno19 ((LongValue)selection.firstElement(), true);
				if (resultado!=null)
					FileDialogs.saveExportable(null, new TextValue(resultado));	
			}
		}));
		menu.addChild(new SmallActionMenuItem(IconLoader.load("q-1914.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), "Q19.14 (CORE)", (event)->{	
			
			if (mode!=1)
				return;
			
			if (!confirmDiscardChanges())
				return;
			
			if (selection!=null && selection.size()>0)
			{
				String resultado=Cuaderno19Exporter.generateCuaderno19 ((LongValue)selection.firstElement(), false);
				if (resultado!=null)
					FileDialogs.saveExportable(null, new TextValue(resultado));	
			}
		}));
		menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), "Q19-XML", (event)->{	
			
			if (mode!=1)
				return;
			
			if (!confirmDiscardChanges())
				return;
			
			if (selection!=null && selection.size()>0)
			{
				// Only the XML export passes an .xml extension to the save dialog; the other
				// formats pass null.
				String resultado=XmlExporter.generateXml ((LongValue)selection.firstElement());
				if (resultado!=null)
					FileDialogs.saveExportable(".xml", new TextValue(resultado));	
			}
		}));
		menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), "Q19-AEB", (event)->{	
			
			if (mode!=1)
				return;
			
			if (!confirmDiscardChanges())
				return;
			
			if (selection!=null && selection.size()>0)
			{
				String resultado=Cuaderno19AebExporter.exportRemittance((LongValue)selection.firstElement());
				if (resultado!=null)
					FileDialogs.saveExportable(null, new TextValue(resultado));	
			}
		}));
		menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing), "Q58", (event)->{	
			
			if (mode!=1)
				return;
			
			if (!confirmDiscardChanges())
				return;
			
			if (selection!=null && selection.size()>0)
			{
				String resultado=RemittanceExport.buildRemittance((LongValue)selection.firstElement());
				if (resultado!=null)
					FileDialogs.saveExportable(null, new TextValue(resultado));	
			}
		}));
		
		
		ImageButton exportar= new ImageButton ("q-1944.png",ThemeManager.largeSpacing);
		exportar.setTooltip("Q");
		exportar.addClickHandler((e)->{						
			if (mode!=1)
				return;
			
			// Fetches, for the first selected record, a value of field 23 of
			// FinancialProductTable, using a filter list built on field 6 of this table; its
			// getValue6 then picks the export format.
			Vector membresia=new Vector();
					
			FilterList campos= new FilterList();
			campos.addCriterion((ListField)tabla.getField(6), true);
			
			membresia.add(new FilterCondition(FinancialProductTable.getInstance().getField(23), campos));
			membresia=DatabaseSession.getInstance().fetchValues(tabla, membresia, (LongValue)selection.elementAt(0));
			
			
			// the configured remittance format picks the export directly; otherwise the menu is shown
			if (membresia!=null && membresia.size()>0)
			{
				// Values 1 to 5 match the popup items in order: 1 and 2 are the Cuaderno 19 export
				// with true and false, 3 is XML, 4 is AEB and 5 is RemittanceExport. Each case
				// returns, so the menu never opens, even when confirmDiscardChanges cancels. Any
				// other value, or an empty result, falls through to showing the menu.
				switch (((ReferenceValue)membresia.elementAt(0)).getValue6().intValue())
				{
					case 1: if (!confirmDiscardChanges())
								return;
							String resultado=Cuaderno19Exporter.generateCuaderno19 ((LongValue)selection.firstElement(), true);
							if (resultado!=null)
								FileDialogs.saveExportable(null, new TextValue(resultado));
							return;
							
					case 2: if (!confirmDiscardChanges())
								return;
							// resultado was declared in case 1 and is reused here, because all
							// cases share the switch block's scope.
							resultado=Cuaderno19Exporter.generateCuaderno19 ((LongValue)selection.firstElement(), false);
							if (resultado!=null)
							FileDialogs.saveExportable(null, new TextValue(resultado));
							return;
							
					case 3: if (!confirmDiscardChanges())
								return;
							resultado=XmlExporter.generateXml((LongValue)selection.firstElement());
							if (resultado!=null)
								FileDialogs.saveExportable(".xml", new TextValue(resultado));
							return;
							
					case 4: if (!confirmDiscardChanges())
								return;
							resultado=Cuaderno19AebExporter.exportRemittance((LongValue)selection.firstElement());
							if (resultado!=null)
								FileDialogs.saveExportable(null, new TextValue(resultado));
							return;
							
					case 5: if (!confirmDiscardChanges())
								return;
							resultado=RemittanceExport.buildRemittance((LongValue)selection.firstElement());
							if (resultado!=null)
								FileDialogs.saveExportable(null, new TextValue(resultado));
							return;
				}
			}					
			menu.showAt(exportar, 10, 10); 				
		});
		// Right-clicking the button opens the menu directly, skipping the automatic format choice
		// made by the click handler.
		exportar.addMouseListener2(new RightClickListener (this, menu, exportar));
		getPanelLayout().addButton(exportar);
		// Called once all buttons and separators are added, so the panel reflects them.
		getPanelLayout().getPanel().updateUI();
	}
	
	
	
	@Override
	protected boolean collectActions (final Vector acciones, final Vector funciones)
	{
		// acciones and funciones are kept parallel. Index 0 of each receives this group's title
		// and its content ahead of any entries already present, before super adds its own.
		acciones.insertElementAt(Messages.get("cobros"), 0);
		funciones.insertElementAt(new Vector(), 0);
		((Vector)funciones.firstElement()).add(new Vector());
			
		// The editor is built over CollectionsList and its field 11, and its event handler
		// refreshes this screen; selectedIndex 0 preselects its first entry.
		ListEditor editor=new ListEditor(this, CollectionsList.getInstance(), CollectionsList.getInstance().getField(11), (event)->{refresh();});
		editor.selectedIndex=0;
		
		//añadir los elementos
		((Vector)(((Vector)funciones.firstElement()).lastElement())).add(new InfoPanel("",editor));
		
		// Registered with attachItem only after it has been placed inside the group's InfoPanel.
		attachItem(editor);						
		return super.collectActions(acciones, funciones);
	}
	
	
	
	@Override
	protected boolean confirmDelete(Vector selectedItems)
	{
		// Counts CollectionsList rows whose field 11 holds any selected id. When there are some,
		// the prompt first warns that collections are assigned; the wording is singular or plural
		// according to the selection size.
		Vector filtro=new Vector();
		filtro.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getField(11)), selectedItems));
		int respuesta;
		if (DatabaseSession.getInstance().countFor(CollectionsList.getInstance(), filtro)>0)
		{					
			if (selectedItems.size()==1)
				respuesta=Dialogs.confirmMessage(Messages.format("estaRemesaTiene1Asignados", new String[]{Messages.get("cobros")})+".\n"+
						 	 					 Messages.get("deseasBorrarLaFichaSeleccionada"));
			else 
				respuesta=Dialogs.confirmMessage(Messages.format("estasRemesasTienen1Asignados", new String[]{Messages.get("cobros")}) + ".\n" + 
											 	 Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[]{String.valueOf(selectedItems.size())}));
		}
		else
		{
			if (selectedItems.size()==1)
				respuesta=Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada"));
			else
				respuesta=Dialogs.confirmMessage(Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[]{String.valueOf(selectedItems.size())}));	
		}				
		// Deletion proceeds only when the confirmation dialog returns 0.
		return (respuesta==0);
	}	
	
	
	@Override
	protected void onItemsRemoved (Vector eliminados)
	{					
		// CollectionsList rows whose field 11 held a removed id are kept but have field 11 set to
		// 0, so none still points at a deleted record.
		Vector filtro=new Vector();
		filtro.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getField(11)), eliminados));
			
		Vector iNombre=new Vector();
		iNombre.add(CollectionsList.getInstance().getField(11));
	
		Vector nuevosValores=new Vector();
		nuevosValores.add(new LongValue(0L));

		DatabaseSession.getInstance().updateWhere(CollectionsList.getInstance(), filtro, iNombre, nuevosValores);				
	}
}
