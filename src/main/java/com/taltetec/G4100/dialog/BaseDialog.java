/*
 * Modal dialog owned by and centred on Aplicacion.databaseInfo; every setVisible call packs and
 * recentres it first, while showLater and close queue showing and disposal on the Swing event
 * thread.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class BaseDialog extends JDialog {

	public BaseDialog() {
		super(Aplicacion.databaseInfo);
	}

	public void setContent(ComponentPanel panel) {
		setContentPane(panel.getComponent2());
	}

	@Override
	public void setVisible(boolean b) {

		setModal(true);
		pack();
		setLocationRelativeTo(Aplicacion.databaseInfo);

		super.setVisible(b);

	}

	public void showLater() {
		SwingUtilities.invokeLater(()-> setVisible(true));
	}

	public void close() {
		SwingUtilities.invokeLater(() -> dispose());
	}


}
