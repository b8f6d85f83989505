/*
 * Builds the form layout for an invoice-settings record by overriding collectRowValues from
 * ContextMenu. Each field of the inherited source that is not hidden becomes one control, picked
 * per field index. Controls go into nested Vectors: rowArrays for the top block, and resourceNames
 * for sections whose titles are added to labels in the same order. The two code-search rows at the
 * end share one filter that limits their lookup to stored formats whose field 2 equals the invoice
 * view's code.
 */
package com.taltetec.G4100.views;

import java.util.Vector;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ReadablePanel;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.StoredFormats;

public class InvoiceConfigPanel extends ContextMenu
{
	/**
	 * The table goes to ContextMenu, and the override below reads all its fields through the
	 * inherited source.
	 */
	public InvoiceConfigPanel ( AttachmentBaseTable p1ml_Tabla )
	{
		super ( p1ml_Tabla );
	}


	/**
	 * Each section is a Vector of rows, and each row is a Vector of controls. A control is always
	 * added to the last row of the last section, so the order of the if blocks is the order of the
	 * controls. rowArrays and its last element must not be empty, because Vector.lastElement
	 * throws NoSuchElementException on an empty Vector.
	 */
	@Override
	protected void collectRowValues ( Vector rowArrays, Vector columnValues, Vector labels, Vector resourceNames )
	{
		// Fields 1, 3, 18, 25, 4, 2, 17, 23 and 24 all go into the current last row of rowArrays
		// in that order, and any hidden field is skipped.
		if ( !this.source.getField(1).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new ActionRow( new FilterCondition ( this.source.getField(1) ) ) );
		}
		if ( !this.source.getField(3).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new FieldRow( new FilterCondition ( this.source.getField(3) ) ) );
		}
		if ( !this.source.getField(18).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new FieldRow( new FilterCondition ( this.source.getField(18) ) ) );
		}
		if ( !this.source.getField(25).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new FieldRow( new FilterCondition ( this.source.getField(25) ) ) );
		}
		if ( !this.source.getField(4).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new ActionRow( new FilterCondition ( this.source.getField(4) ) ) );
		}
		if ( !this.source.getField(2).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new TextFieldRow( new FilterCondition ( this.source.getField(2) ) ) );
		}
		if ( !this.source.getField(17).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new TextFieldRow( new FilterCondition ( this.source.getField(17) ) ) );
		}
		if ( !this.source.getField(23).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new TextFieldRow( new FilterCondition ( this.source.getField(23) ) ) );
		}
		if ( !this.source.getField(24).isHidden () )
		{
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new TextFieldRow( new FilterCondition ( this.source.getField(24) ) ) );
		}
		// Field 5 first opens a row of its own. Its SelectorPanel also receives this panel.
		// Whether or not field 5 is shown, the unconditional add after this block leaves an empty
		// trailing row.
		if ( !this.source.getField(5).isHidden () )
		{
			((Vector) rowArrays.lastElement()).add( new Vector () );
			((Vector) ((Vector) rowArrays.lastElement()).lastElement()).add( new SelectorPanel( new FilterCondition ( this.source.getField(5) ), this ) );
		}
		((Vector) rowArrays.lastElement()).add( new Vector () );


		// Opens the first section. Its title goes into labels here and its row list into
		// resourceNames just below, so index k of labels always names index k of resourceNames.
		labels.add( Messages.get( "imagenes" ) );


		resourceNames.add( new Vector () );
		// Fields 6, 7, 21 and 22 each get a separate row holding one SelectorPanel. With all four
		// visible, the section has four rows plus the empty one added after them.
		if ( !this.source.getField(6).isHidden () )
		{
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new SelectorPanel ( new FilterCondition ( this.source.getField(6) ), this ) );
		}
		if ( !this.source.getField(7).isHidden () )
		{
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new SelectorPanel ( new FilterCondition ( this.source.getField(7) ), this ) );
		}
		if ( !this.source.getField(21).isHidden () )
		{
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new SelectorPanel ( new FilterCondition ( this.source.getField(21) ), this ) );
		}
		if ( !this.source.getField(22).isHidden () )
		{
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new SelectorPanel ( new FilterCondition ( this.source.getField(22) ), this ) );
		}
		((Vector)resourceNames.lastElement()).add( new Vector () );
		// Fields 19, 20 and 26 each add a whole section only when visible. The label and the
		// section are added inside the same if, so a hidden field drops both and labels stays
		// aligned with resourceNames.
		if ( !this.source.getField(19).isHidden () )
		{
			labels.add( Messages.get( "notasInternas" ) );
			resourceNames.add( new Vector () );
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new FormPanel( new FilterCondition ( this.source.getField(19) ) ) );
		}
		if ( !this.source.getField(20).isHidden () )
		{
			labels.add( Messages.get( "notasPublicas" ) );
			resourceNames.add( new Vector () );
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new FormPanel( new FilterCondition ( this.source.getField(20) ) ) );
		}
		if ( !this.source.getField(26).isHidden () )
		{
			labels.add( Messages.get( "notasSecundarias" ) );
			resourceNames.add( new Vector () );
			((Vector)resourceNames.lastElement()).add( new Vector () );
			((Vector) ((Vector)resourceNames.lastElement()).lastElement()).add ( new FormPanel( new FilterCondition ( this.source.getField(26) ) ) );
		}
		// This last section is always added, titled by the configuracionDe1 pattern filled with
		// the facturas text. Only one row is created for it, so every visible control of fields 8
		// to 16 lands in that single row.
		labels.add( Messages.format( "configuracionDe1", new String [] { Messages.get( "facturas" ) } ) );
		resourceNames.add( new Vector () );
		((Vector) resourceNames.lastElement()).add( new Vector () );
		if ( !this.source.getField(8).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new ReadableRow ( new FilterCondition ( this.source.getField(8) ) ) );
		}
		if ( !this.source.getField(9).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new ReadableRow ( new FilterCondition ( this.source.getField(9) ) ) );
		}
		if ( !this.source.getField(10).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new ReadableRow ( new FilterCondition ( this.source.getField(10) ) ) );
		}
		if ( !this.source.getField(11).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new ReadableRow ( new FilterCondition ( this.source.getField(11) ) ) );
		}
		if ( !this.source.getField(12).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new FieldRow ( new FilterCondition ( this.source.getField(12) ) ) );
		}
		if ( !this.source.getField(13).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new ReadablePanel ( new FilterCondition ( this.source.getField(13) ) ) );
		}
		if ( !this.source.getField(14).isHidden () )
		{
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( new ReadablePanel ( new FilterCondition ( this.source.getField(14) ) ) );
		}
		// condition shared by the search rows below: stored format field 2 must match the invoice view's code
		Vector conditions = new Vector ();
		conditions.add( new FilterNode ( new FilterCondition ( StoredFormats.getInstance().getField( 2 ) ), new TextValue( InvoiceListView.getInvoiceView ().getCode () ) ) );
		// Holds each search row between creation and insertion. Both branches assign it before
		// using it.
		BasePanel lo_ControlBusqueda;
		if ( !this.source.getField(15).isHidden () )
		{
			// The cast requires the first control of the row to be a CodeSearchPanel. Any
			// other type throws ClassCastException here.
			lo_ControlBusqueda = new FieldRow ( new FilterCondition ( this.source.getField(15) ) );
			((CodeSearchPanel)lo_ControlBusqueda.getControls().firstElement()).applyFilter( conditions );
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( lo_ControlBusqueda );
		}
		if ( !this.source.getField(16).isHidden () )
		{
			// Field 16 follows the same steps as field 15: the filter is applied before the row is
			// added, and the same conditions Vector instance is passed again.
			lo_ControlBusqueda = new FieldRow ( new FilterCondition ( this.source.getField(16) ) );
			((CodeSearchPanel)lo_ControlBusqueda.getControls().firstElement()).applyFilter( conditions );
			((Vector) ((Vector) resourceNames.lastElement()).lastElement()).add( lo_ControlBusqueda );
		}
	}
}
