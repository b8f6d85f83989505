package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.ui.panels.TextAreaPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyEventLogger extends KeyAdapter{

	final TextAreaPanel ta;
	final BarcodeInputPanel o;

	KeyEventLogger( BarcodeInputPanel o, TextAreaPanel ta ){

		this.o = o;
		this.ta = ta;

	}

	/**
	 * Cuando se pulsa una tecla, imprime sus datos en el área de texto.
	 *
	 * @param e el evento.
	 */
	public void keyPressed( KeyEvent e ){

		// Appends one line per key as "(keyCode charCode char)"; for example, pressing A without
		// shift gives "(65 97 a)".
		String s = ta.getText4() + "(" + e.getKeyCode();
		// CHAR_UNDEFINED is the highest char value, so only keys without a character skip the
		// code.
		if( e.getKeyChar() < KeyEvent.CHAR_UNDEFINED )
			s += " " + ( ( int ) e.getKeyChar() );

		if( o.isPrintableChar( e.getKeyChar() ) )
			s += " " + e.getKeyChar();
		else if( e.getKeyCode() == KeyEvent.VK_TAB )
			s += " \\t";
		else if( e.getKeyCode() == KeyEvent.VK_ENTER )
			s += " \\n";

		s += ")\n";
		ta.setText6( s );

	}

}
