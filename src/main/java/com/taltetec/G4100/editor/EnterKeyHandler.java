package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Pulsar RETORNO en un control de entrada de una línea de gastos es equivalente a llamar al botón Guardar
 *
 */
class EnterKeyHandler extends KeyAdapter {
	
	final LineEditor editor;
	
	EnterKeyHandler (LineEditor editor) { this.editor=editor; }

	@Override
	public void keyPressed(KeyEvent e) {
		// Ctrl+Enter in any field, or Enter in the price field, saves. Plain Enter elsewhere moves
		// to the next control, and that path casts the source to JTextField.
		if (e.getKeyCode()==KeyEvent.VK_ENTER) {
			// pasar de control si se puede
			if (e.isControlDown() || e.getSource().equals(editor.form.priceField.getEditor().getComponent())) editor.canSave();
			else ((JTextField)e.getSource()).transferFocus();
		}
	}
}
