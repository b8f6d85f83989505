/*
 * Fills the current row of the view's layout with panels bound to fields 1 and 7 (`ActionRow`), 2
 * (`ReadPanel`), 3 and 4 (`TextFieldRow`), and 5 and 6 (`SimpleFieldPanel`), skipping hidden
 * fields and adding no tabs.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ReadPanel;
import com.taltetec.G4100.forms.panels.SimpleFieldPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.util.Vector;

public class ListadoFichaConsumoView extends ContextMenu {

	public ListadoFichaConsumoView(AttachmentBaseTable b) {
		super(b);
	}

	/**
	 * Every panel lands in the last row of the last group of `filas`, so both must already exist.
	 * `titulos` and `pestanas` are left as they are. Field 7 is placed second, ahead of fields 2
	 * to 6, because the checks run in that order.
	 */
	@Override
	protected void collectRowValues(Vector filas, Vector componentes, Vector titulos, Vector pestanas) {
		if (!source.getField(1).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ActionRow(new FilterCondition(source
							.getField(1))));

		}
		if (!source.getField(7).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ActionRow(new FilterCondition(
							source.getField(7))));

		}
		if (!source.getField(2).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ReadPanel(new FilterCondition(source
							.getField(2))));

		}
		if (!source.getField(3).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new TextFieldRow(new FilterCondition(source
							.getField(3))));

		}
		if (!source.getField(4).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new TextFieldRow(new FilterCondition(source
							.getField(4))));

		}
		if (!source.getField(5).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new SimpleFieldPanel(new FilterCondition(
							source.getField(5))));

		}
		if (!source.getField(6).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new SimpleFieldPanel(new FilterCondition(
							source.getField(6))));

		}
	}

}
