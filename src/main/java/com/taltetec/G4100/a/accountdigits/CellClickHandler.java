/*
 * Opens the translation editor for a clicked cell. The clicked shape's position in v gives the
 * row. That row's map from the dialog's rowTexts, the shape's column and the text of the row
 * panel's first control are passed to the editor. A returned map replaces the stored one.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.picker.TranslationEditor;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.datetime.TextValue;

import java.awt.Point;
import java.util.HashMap;
import java.util.Vector;

class CellClickHandler extends PointHandler{

	final Vector v;
	final Vector hl;
	final QuickEntryDialog o;

	CellClickHandler( QuickEntryDialog o, Vector v, Vector hl ){

		this.o = o;
		this.v = v;
		this.hl = hl;

	}

	@Override
	public void handle( Object shape, Point p ){

		int row = v.indexOf( shape );
		// rowTexts is indexed like v; a null entry means the row has no map yet, so an empty one
		// is edited instead.
		HashMap<Long,String> hs = ( HashMap<Long,String> )o.rowTexts.elementAt( row );
		if( hs == null )
			hs = new HashMap();

		// The second element of hl is the vector of row panels, and the first control of the row's
		// panel supplies the base text shown in the editor.
		HashMap<Long,String> hr = TranslationEditor.editTranslations( hs, ( ( FilterCondition )shape ).column, ( ( BaseField) ( ( BasePanel) ( ( Vector ) hl.elementAt( 1 ) ).elementAt( row ) ).getControls().firstElement() ).getValue().asText() );

		if( hr != null ){

			// A null key in the result carries the edited base text: it is written into the row's
			// field and removed, so only Long keys are stored.
			if( hr.containsKey( null ) ){
				( ( BaseField) ( ( BasePanel) ( ( Vector ) hl.elementAt( 1 ) ).elementAt( row ) ).getControls().firstElement() ).setValue2( new TextValue( hr.get( null ) ) );
				hr.remove( null );
			}

			o.rowTexts.setElementAt( hr, row );

		}

	}

}
