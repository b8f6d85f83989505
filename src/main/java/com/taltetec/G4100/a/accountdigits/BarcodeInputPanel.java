/*
 * Builds a panel that logs keystrokes. Keys typed into a text field are written as lines into a
 * read-only text area below it, and a clear button empties both. The field, the button and a
 * hidden help label share the first grid row. The scrolling text area spans all three columns
 * under them. The key logger calls back into isPrintableChar on this object to decide whether to
 * append the typed character itself.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

public class BarcodeInputPanel{

	WatermarkedPanel p;

	public BarcodeInputPanel(){

		final TextFieldPanel tp = new TextFieldPanel( 100 );
		final TextAreaPanel ta = new TextAreaPanel();
		final ImageButton c = new ImageButton( Messages.get( "limpiar" ) );
		final HelpLabel l = new HelpLabel( "GS1-128" );

		p = new WatermarkedPanel();
		p.setLayout2( new GridBagLayout() );
		p.addChild(
			tp,
			new GridBagConstraints(
				0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0 )
		);

		p.addChild(
			c,
			new GridBagConstraints(
				1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0 )
		);

		// Only this column has horizontal weight 1, so all spare width goes to the help label's
		// cell and the field and button keep their preferred size on the left.
		p.addChild(
			l,
			new GridBagConstraints(
				2, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0 )
		);

		// Weight 1 on both axes with BOTH fill lets the log area take all remaining space under
		// the first row.
		p.addChild(
			new ScrollPanel( ta ),
			new GridBagConstraints(
				0, 1, 3, 1, 1, 1,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				ThemeManager.smallInsets, 0, 0 )
		);

		// With focus traversal keys disabled, Tab arrives as a key press the logger can record
		// instead of moving focus to the next component.
		tp.textField().setFocusTraversalKeysEnabled( false );
		tp.resetKeyListeners();
		tp.addKeyListener7( new KeyEventLogger( this, ta ) );

		l.setVisible2( false );
		// The log area is neither editable nor focusable, so focus stays in the input field while
		// keys are logged.
		ta.textArea().setEditable( false );
		ta.textArea().setFocusable( false );

		c.addActionListener3(
			e->{
				tp.clear();
				ta.clear();
				l.setVisible2( false );
			} );

	}

	public WatermarkedPanel getPanel(){
		return p;
	}

	/**
	 * Identifica los carácteres unicode que pueden visualizarse
	 *
	 * @param c el carácter.
	 * @return true si es visible, false de lo contrario.
	 */
	final boolean isPrintableChar( char c ){

		// A character passes only if it is not an ISO control character, is not CHAR_UNDEFINED,
		// belongs to some Unicode block and is not in the Specials block; Tab and Enter fail the
		// control check, which is why the logger writes them as escapes.
		Character.UnicodeBlock bl = Character.UnicodeBlock.of( c );
		return ( !Character.isISOControl( c ) ) &&
	       c != KeyEvent.CHAR_UNDEFINED &&
	       bl != null && bl != Character.UnicodeBlock.SPECIALS;

	}

}
