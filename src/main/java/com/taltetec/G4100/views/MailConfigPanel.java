/*
 * Extends ContextMenu with a form for mail account records and two toolbar buttons.
 * collectRowValues lays out a top block and two sections, SMTP and POP3, using the same
 * nested-Vector scheme as InvoiceConfigPanel. When mode is 1, the first button opens a popup of
 * EmailComposer dialogs for the first selected value. The second button shows a progress dialog
 * and starts a MailCheckThread over the chosen accounts, and that thread closes the dialog when it
 * finishes.
 */
package com.taltetec.G4100.views;

import java.util.Vector;

import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.LogPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.theme.ThemeManager;

public class MailConfigPanel extends ContextMenu
{
	public MailConfigPanel ( AttachmentBaseTable p1ml_Tabla )
	{
		super ( p1ml_Tabla );
		// The button is added to the panel layout after a separator. Its listener does nothing
		// unless mode is 1.
		ImageButton autoConfigButton = new ImageButton ( "varita.png", ThemeManager.largeSpacing );
		autoConfigButton.setTooltip( "AutoConfig" );
		autoConfigButton.addClickListener(
			(event) ->
			{
				if (mode == 1)
				{
					// The first element of selection must be a LongValue or the cast throws. It is
					// read once, so both menu actions work on the same value.
					var loo_Aux = (LongValue) selection.elementAt(0);
					PopupMenuPanel lo_MenuEmergente = new PopupMenuPanel();
					// When the account dialog calls back, refresh runs on this panel.
					lo_MenuEmergente.addChild( new ActionMenuItem ( null, "AutoConfig", (loal_Al) -> EmailComposer.showAccountDialog( loo_Aux, (loal_Al2) -> refresh() ) ) );
					lo_MenuEmergente.addChild( new ActionMenuItem ( null, Messages.get( "probar" ), (loal_Al) -> EmailComposer.showConnectionTest( loo_Aux ) ) );

					lo_MenuEmergente.showAt( autoConfigButton, 10, 10 );
				}
			}
		);
		getPanelLayout().addSeparator();
		getPanelLayout().add( autoConfigButton );
		ImageButton pushMessagesButton = new ImageButton ( "comodin.png", ThemeManager.largeSpacing );
	    pushMessagesButton.setTooltip( Messages.get( "comprobarCorreosAhora" ) );
	    pushMessagesButton.addClickListener(
	    	(event) ->
	    	{
	    		// accounts to check: the open record, or the selected rows of the list
	    		Vector accounts = null;
	    		// Mode 1 wraps the first selected value in a new Vector, and mode 3 takes the
	    		// selected records from selection2. Any other mode leaves accounts null, and the
	    		// click does nothing.
	    		if (mode == 1)
	    		{
	    			accounts = new Vector ();
	    			accounts.add((LongValue) selection.elementAt(0));
				}
	    		else if (mode == 3) accounts = selection2.getSelectedRecords();
				// The null and size checks stop an empty selection from opening a dialog or
				// starting a thread.
				if (accounts != null && accounts.size() > 0)
				{
					var loP_DialogoProgreso = new ProgressDialog( Messages.get( "comprobarCorreosAhora" ), true, true );
	    			LogPanel log = new LogPanel();
	    			// The dialog is shown before the thread starts, and the thread closes it when
	    			// the fetch ends, so this handler returns at once.
	    			loP_DialogoProgreso.showDialog ();
					Thread mailCheck = new MailCheckThread ( this, "ComprobarEmail", log, loP_DialogoProgreso, accounts );
		    		mailCheck.start ();
				}
			}
		);
		getPanelLayout().addSeparator();
		getPanelLayout().add( pushMessagesButton );
	}


	/**
	 * Uses the same layout rules as InvoiceConfigPanel: rowArrays must hold a last section with a
	 * last row, and each label is paired with the section added right after it.
	 */
	@Override
	protected void collectRowValues ( Vector rowArrays, Vector columnValues, Vector labels, Vector resourceNames )
	{
		// Fields 15, 0, 14, 17 and 13 all share the current last row of rowArrays, in that order.
		if ( !this.source.getField(15).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add ( new ActionRow ( new FilterCondition ( this.source.getField(15) ) ) );
		}
		if ( !this.source.getField(0).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add ( new ActionRow ( new FilterCondition ( this.source.getField(0) ) ) );
		}
		if ( !this.source.getField(14).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new FieldRow ( new FilterCondition ( this.source.getField(14) ) ) );
		}
		if ( !this.source.getField(17).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new FieldRow ( new FilterCondition ( this.source.getField(17) ) ) );
		}
		if ( !this.source.getField(13).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new TextFieldRow ( new FilterCondition ( this.source.getField(13) ) ) );
		}


		// The SMTP section is always added, even when all its fields are hidden. The visible
		// controls of fields 1 to 6 and 16 share its single row.
		labels.add( "SMTP (" + Messages.get( "enviar" ) + ")" );
		resourceNames.add( new Vector () );
		((Vector) resourceNames.lastElement()).add( new Vector () );
		if ( !this.source.getField(1).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new ActionRow ( new FilterCondition ( this.source.getField(1) ) ) );
		}
		if ( !this.source.getField(2).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new ButtonPanel ( new FilterCondition ( this.source.getField(2) ) ) );
		}
		if ( !this.source.getField(3).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new ActionRow ( new FilterCondition ( this.source.getField(3) ) ) );
		}
		if ( !this.source.getField(4).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new StyledRow ( new FilterCondition ( this.source.getField(4) ) ) );
		}
		if ( !this.source.getField(5).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new TextFieldRow ( new FilterCondition ( this.source.getField(5) ) ) );
		}
		if ( !this.source.getField(6).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new TextFieldRow ( new FilterCondition ( this.source.getField(6) ) ) );
		}
		if ( !this.source.getField(16).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new TextFieldRow ( new FilterCondition ( this.source.getField(16) ) ) );
		}


		// POP3 follows the SMTP pattern with fields 7 to 12, using the same control types in the
		// same order but without the third text row.
		labels.add( "POP3 (" + Messages.get( "recibir" ) + ")" );
		resourceNames.add( new Vector () );
		((Vector)resourceNames.lastElement()).add( new Vector () );
		if ( !this.source.getField(7).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new ActionRow ( new FilterCondition ( this.source.getField(7) ) ) );
		}
		if ( !this.source.getField(8).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new ButtonPanel ( new FilterCondition ( this.source.getField(8) ) ) );
		}
		if ( !this.source.getField(9).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new ActionRow ( new FilterCondition ( this.source.getField(9) ) ) );
		}
		if ( !this.source.getField(10).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new StyledRow ( new FilterCondition ( this.source.getField(10) ) ) );
		}
		if ( !this.source.getField(11).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new TextFieldRow ( new FilterCondition ( this.source.getField(11) ) ) );
		}
		if ( !this.source.getField(12).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add ( new TextFieldRow ( new FilterCondition ( this.source.getField(12) ) ) );
		}
	}
	
	
	/**
	 * This override only delegates to ContextMenu, so links are collected exactly as the
	 * superclass does it.
	 */
	@Override
	protected void collectLinks ( Vector links, Vector externalLinks )
	{
		super.collectLinks ( links, externalLinks );
	}
}
