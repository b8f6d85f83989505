/*
 * Gives payments the same structure as the collections screen: a posting button, a traceability
 * button and a Confirming export button. Overrides add a PaymentTable editor, warn before deleting
 * records that PaymentTable rows reference through field 11, and reset that field to 0 after
 * removal. Posting works on the first selected record in mode 1 or on selection2's ids in mode 3;
 * the other buttons act only in mode 1.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.sync.RecordFileBuilder;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class PaymentsScreen extends ContextMenu
{
	public PaymentsScreen(final AttachmentBaseTable tabla)
	{
		super(tabla);
		
		
		getPanelLayout().addSeparator();

		// Posting is only offered when the table's access level is 4 or higher.
		if (tabla.getAccessLevel()>=4)
		{			
			ImageButton boton= new ImageButton("tramitar.png",ThemeManager.largeSpacing);
			boton.addClickHandler((e)->{
	    			Vector seleccion=null;
	    			// Mode 1 uses only the first element of selection and mode 3 all of
	    			// selection2's ids; any other mode leaves seleccion null and nothing happens.
	    			if (mode==1)
	    			{
	    				seleccion=new Vector();
	    				seleccion.add((LongValue)selection.elementAt(0));
	    			}
	    			else if (mode==3)
	    				seleccion= selection2.getSelectedIds();
	    			if (seleccion!=null && seleccion.size()>0)
	    			{
	    				// The menu appears only when every selected id has field 10 false; for
	    				// example, 2 ids selected but only 1 matching shows no menu.
	    				Vector filtro=new Vector();
	    	    		filtro.add(new FilterNode(new FilterCondition (tabla.getField(10)), new BooleanValue(false)));
	    				filtro.add(new FilterNode(new FilterCondition(tabla.getIdField()),seleccion));
	    				if (DatabaseSession.getInstance().countFor(tabla, filtro)==seleccion.size())
	    				{
	    					// Copied into a final local because the menu lambda captures it, and
	    					// seleccion is reassigned above.
	    					final Vector seleccionFinal=seleccion;
	    					PopupMenuPanel menu=new PopupMenuPanel();
	    	    			menu.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), (event)->{
	    	    				// Refreshes this screen when posting reports back, through an
	    	    				// anonymous PointHandler rather than a lambda.
	    	    				InvoiceAccounting.postPayments(seleccionFinal, new com.taltetec.G4100.support.callbacks.PointHandler() { public void handle(Object value, java.awt.Point point) { refresh(); } }, null);	    	    				
	    	    			}));
	    	    			menu.showAt(boton, 10, 10);
	    				}
	    			}
	    		});
			boton.setTooltip(Messages.get("gestionar"));
			getPanelLayout().addButton(boton);
		}
		
		
		ImageButton traza= new ImageButton("trazabilidad.png",ThemeManager.largeSpacing);
		traza.addClickHandler((e)->{
    			if (mode==1)
    			{
    				Vector temp=new Vector();
					temp.add((LongValue)selection.elementAt(0));
					// Only the first journal entry found for the first selected payment is opened;
					// an empty result opens nothing.
					Vector apuntes=PaymentAllocator.findPaymentEntries(temp);
					if (apuntes.size()>0)
						MenuActions.openRecord((AttachmentBaseTable)JournalEntries.getInstance(), (LongValue)apuntes.firstElement());
    			}
    		});
		traza.setTooltip(Messages.get("trazabilidad"));
		getPanelLayout().addButton(traza);
		
		getPanelLayout().addSeparator();
					
			
		ImageButton confirming= new ImageButton("q-1944.png",ThemeManager.largeSpacing);
		confirming.setTooltip("Confirming");
		confirming.addClickHandler((e)->{						
			if (mode!=1)
				return;
			
			if (selection!=null && selection.size()>0)
			{
				// Builds the file for the first selected record and saves it as .txt in ASCII
				// encoding, without the confirmDiscardChanges step the collection exports use.
				String resultado=RecordFileBuilder.buildFile ((LongValue)selection.firstElement());
					
				FileDialogs.saveExportableEncoded (".txt", new TextValue(resultado), "ASCII");
			}				
		});
		getPanelLayout().addButton(confirming);	
	}
	
	
	
	@Override
	protected boolean collectActions (final Vector acciones, final Vector funciones)
	{
		// Puts the payments group at index 0 of both parallel vectors, before super adds its own
		// groups.
		acciones.insertElementAt(Messages.get("pagos"), 0);
		funciones.insertElementAt(new Vector(), 0);
		((Vector)funciones.firstElement()).add(new Vector());
			
		// Editor over PaymentTable and its field 11, whose events refresh this screen;
		// selectedIndex 0 preselects its first entry.
		ListEditor editor=new ListEditor(this, PaymentTable.getInstance(), PaymentTable.getInstance().getField(11), (event)->{refresh();});
		editor.selectedIndex=0;
		
		//añadir los elementos
		((Vector)(((Vector)funciones.firstElement()).lastElement())).add(new InfoPanel("",editor));
		
		attachItem(editor);						
		return super.collectActions(acciones, funciones);
	}
	
	
	
	@Override
	protected boolean confirmDelete(Vector selectedItems)
	{
		// A non-zero count of PaymentTable rows with field 11 in the selection adds the
		// assigned-payments warning to the prompt, worded by selection size.
		Vector filtro=new Vector();
		filtro.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(11)), selectedItems));
		int respuesta;
		if (DatabaseSession.getInstance().countFor(PaymentTable.getInstance(), filtro)>0)
		{					
			if (selectedItems.size()==1)
				respuesta=Dialogs.confirmMessage(Messages.format("estaRemesaTiene1Asignados", new String[]{Messages.get("pagos")})+".\n"+
						 	 					 Messages.get("deseasBorrarLaFichaSeleccionada"));
			else 
				respuesta=Dialogs.confirmMessage(Messages.format("estasRemesasTienen1Asignados", new String[]{Messages.get("pagos")}) + ".\n" + 
											 	 Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[]{String.valueOf(selectedItems.size())}));
		}
		else
		{
			if (selectedItems.size()==1)
				respuesta=Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada"));
			else
				respuesta=Dialogs.confirmMessage(Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[]{String.valueOf(selectedItems.size())}));	
		}				
		// Only a dialog result of 0 confirms the deletion.
		return (respuesta==0);
	}	
	
	
	@Override
	protected void onItemsRemoved (Vector eliminados)
	{					
		// Resets field 11 to 0 on PaymentTable rows that held a removed id, keeping those rows
		// instead of deleting them.
		Vector filtro=new Vector();
		filtro.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(11)), eliminados));
			
		Vector iNombre=new Vector();
		iNombre.add(PaymentTable.getInstance().getField(11));
	
		Vector nuevosValores=new Vector();
		nuevosValores.add(new LongValue(0L));

		DatabaseSession.getInstance().updateWhere(PaymentTable.getInstance(), filtro, iNombre, nuevosValores);				
	}	
}
