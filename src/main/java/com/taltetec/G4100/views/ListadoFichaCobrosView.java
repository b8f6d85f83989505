/*
 * Builds the form layout of a record view by appending one panel per visible field of `source`,
 * each wrapping a `FilterCondition` for that field, into the nested Vectors the caller passes in.
 * Most fields go into the current row of `filas`. Field 24 opens a row of its own. Field 7 gets an
 * optional tab of its own. A "generacionDeCobros" tab is always added, and its fixed rows hold
 * button and read panels.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ReadPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class ListadoFichaCobrosView extends ContextMenu {

	public ListadoFichaCobrosView(AttachmentBaseTable b) {
		super(b);
	}

	/**
	 * `filas.lastElement()` is the current group and its `lastElement()` is the current row, so
	 * `filas` and that group must both be non-empty on entry, or `Vector.lastElement` throws
	 * `NoSuchElementException`. Panels appear in the order the checks run, not in field-index
	 * order, so field 18 sits between fields 3 and 4.
	 */
	@Override
	protected void collectRowValues(Vector filas, Vector componentes, Vector titulos, Vector pestanas) {
		// A hidden field is skipped with no placeholder, so the next visible field moves up in the
		// same row: with field 1 hidden, field 2's `ReadPanel` follows field 0's directly.
		if (!source.getField(0).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ActionRow(new FilterCondition(source
					.getField(0))));

		}
		if (!source.getField(1).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ActionRow(new FilterCondition(source
					.getField(1))));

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
		if (!source.getField(18).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new TextFieldRow(new FilterCondition(
					source.getField(18))));

		}
		if (!source.getField(4).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new TextFieldRow(new FilterCondition(source
					.getField(4))));

		}
		if (!source.getField(23).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(23))));

		}
		if (!source.getField(5).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(5))));

		}
		if (!source.getField(6).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(6))));

		}
		if (!source.getField(17).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ReadPanel(new FilterCondition(source
					.getField(17))));

		}
		if (!source.getField(21).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ComboBoxPanel(new FilterCondition(
					source.getField(21))));

		}
		if (!source.getField(22).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ComboBoxPanel(new FilterCondition(
					source.getField(22))));

		}
		if (!source.getField(19).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new ActionRow(new FilterCondition(source
					.getField(19))));

		}
		if (!source.getField(20).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new TextFieldRow(new FilterCondition(source
					.getField(20))));

		}
		// Adding an empty Vector to the current group starts a new row, so field 24's
		// `SelectorPanel` sits alone below the fields before it and also receives this view. When
		// field 24 is hidden, no row is added.
		if (!source.getField(24).isHidden()) {
			((Vector) filas.lastElement()).add(new Vector());
			((Vector) ((Vector) filas.lastElement()).lastElement())
			.add(new SelectorPanel(new FilterCondition(
					source.getField(24)), this));

		}
		// Titles and tabs are added as a pair, so a title and its tab share the same index.
		// Because this tab exists only when field 7 is visible, every tab added after it shifts
		// down one index when field 7 is hidden.
		if (!source.getField(7).isHidden()) {
			titulos.add(Messages.get("mensajeParaDocumentos")); //$NON-NLS-1$
			pestanas.add(new Vector());
			((Vector) pestanas.lastElement())
			.add(new Vector());
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new FormPanel(new FilterCondition(source
					.getField(7))));

		}
		// This tab is added unconditionally, so it is present even when fields 8 to 16 are all
		// hidden; its rows are then empty.
		titulos.add(Messages.get("generacionDeCobros")); //$NON-NLS-1$
		pestanas.add(new Vector());
		((Vector) pestanas.lastElement()).add(new Vector());
		// Each `new Vector()` added to the tab starts a row: field 8 fills the first row, fields 9
		// and 10 share the second, fields 11 to 16 share the third, and an empty fourth row closes
		// the tab, so the tab always has four rows.
		if (!source.getField(8).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ReadPanelWithFont(new FilterCondition(
					source.getField(8))));

		}
		((Vector) pestanas.lastElement()).add(new Vector());
		if (!source.getField(9).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(9))));

		}
		if (!source.getField(10).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(10))));

		}
		((Vector) pestanas.lastElement()).add(new Vector());
		if (!source.getField(11).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(11))));

		}
		if (!source.getField(12).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(12))));

		}
		if (!source.getField(13).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(13))));

		}
		if (!source.getField(14).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(14))));

		}
		if (!source.getField(15).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(15))));

		}
		if (!source.getField(16).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
			.add(new ButtonPanel(new FilterCondition(source
					.getField(16))));

		}
		((Vector) pestanas.lastElement()).add(new Vector());
	}

}
