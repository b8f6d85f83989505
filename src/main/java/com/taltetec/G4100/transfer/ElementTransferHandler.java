package com.taltetec.G4100.transfer;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.sections.SectionTransferable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfiere las claves de las filas seleccionadas junto con su Section
 */
public class ElementTransferHandler extends TransferHandler {
	DataTablePanel2 model;
	Section source;

	public ElementTransferHandler(DataTablePanel2 model, Section section) {
		source = section;
		this.model = model;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// The source allows both copy and move.
		return COPY_OR_MOVE;
	}

	/**
	 * Toma la clave (primer elemento) de cada fila seleccionada
	 * @return el Transferable con la Section y las claves
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// Row order and count come from the panel's selection. An empty selection yields an empty
		// list of keys.
		final Vector data = model.getSelectedRows();
		Vector ids = new Vector();
		// The first cell of each row must be a LongValue key; anything else throws
		// ClassCastException.
		for (Object datum : data) ids.add((LongValue) ((Vector) datum).firstElement());
		return new SectionTransferable(source, ids);
	}

	@Override
	public boolean canImport(final JComponent c, final DataFlavor[] flavors) {
		// Always refuses drops, so this handler only exports.
		return false;
	}
}
