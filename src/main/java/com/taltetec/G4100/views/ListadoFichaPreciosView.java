/*
 * Lays out a record view. Visible fields go into the current row in a fixed order, field 12 opens
 * its own row with a `SelectorPanel`, and fields 11 and 10 each get an optional tab. A "precios"
 * tab always follows them. The number of price fields in that last tab is read at run time from
 * the `ValueCache` entry "numero_de_precios_de_venta", so which field indices are read depends on
 * that setting.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.ReadPanel;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class ListadoFichaPreciosView extends ContextMenu {
	public ListadoFichaPreciosView(AttachmentBaseTable b) {
		super(b);
	}

	/**
	 * Panels enter the current row in check order 0, 1, 2, 20, 5, 6, 7, 8, 19, 9, 13, not index
	 * order. `filas` and its last group must be non-empty, or `lastElement` throws
	 * `NoSuchElementException`.
	 */
	@Override
	protected void collectRowValues(Vector filas, Vector componentes, Vector titulos, Vector pestanas) {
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
					.add(new ActionRow(new FilterCondition(source
							.getField(2))));

		}
		if (!source.getField(20).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ActionRow(new FilterCondition(
							source.getField(20))));

		}
		if (!source.getField(5).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new FontFieldPanel(new FilterCondition(
							source.getField(5))));

		}
		if (!source.getField(6).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ButtonPanel(new FilterCondition(source
							.getField(6))));

		}
		if (!source.getField(7).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ReadPanel(new FilterCondition(source
							.getField(7))));

		}
		if (!source.getField(8).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ReadPanel(new FilterCondition(source
							.getField(8))));

		}
		if (!source.getField(19).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new ReadPanel(new FilterCondition(source
							.getField(19))));

		}
		if (!source.getField(9).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new TextFieldRow(new FilterCondition(source
							.getField(9))));

		}
		if (!source.getField(13).isHidden()) {
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new TextFieldRow(new FilterCondition(source
							.getField(13))));

		}
		// Appending an empty Vector to the group starts a new row, so the selector for field 12
		// stands alone below the earlier fields and receives this view. When field 12 is hidden,
		// no row is added.
		if (!source.getField(12).isHidden()) {
			((Vector) filas.lastElement()).add(new Vector());
			((Vector) ((Vector) filas.lastElement()).lastElement())
					.add(new SelectorPanel(new FilterCondition(
							source.getField(12)), this));

		}
		// "notasPublicas" is tested before "notasInternas", so when both fields are visible the
		// public-notes tab comes first. Each title is added together with its tab so their indices
		// match.
		if (!source.getField(11).isHidden()) {
			titulos.add(Messages.get("notasPublicas")); //$NON-NLS-1$
			pestanas.add(new Vector());
			((Vector) pestanas.lastElement())
					.add(new Vector());
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
					.add(new FormPanel(new FilterCondition(source
							.getField(11))));

		}
		if (!source.getField(10).isHidden()) {
			titulos.add(Messages.get("notasInternas")); //$NON-NLS-1$
			pestanas.add(new Vector());
			((Vector) pestanas.lastElement())
					.add(new Vector());
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
					.add(new FormPanel(new FilterCondition(source
							.getField(10))));

		}
		// Always added, with a single row holding fields 3 and 4 followed by the price fields, so
		// it can end up empty if all of those are hidden.
		titulos.add(Messages.get("precios")); //$NON-NLS-1$
		pestanas.add(new Vector());
		((Vector) pestanas.lastElement()).add(new Vector());
		if (!source.getField(3).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
					.add(new FontFieldPanel(new FilterCondition(
							source.getField(3))));

		}
		if (!source.getField(4).isHidden()) {
			((Vector) ((Vector) pestanas.lastElement()).lastElement())
					.add(new FontFieldPanel(new FilterCondition(
							source.getField(4))));

		}
		// The cached value is cast to `Integer` and unboxed, so the entry must hold an `Integer`;
		// any other type throws `ClassCastException` here.
		int n = ((Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue()).intValue(); //$NON-NLS-1$

		// Price fields are contiguous from index 14: with n = 3, fields 14, 15 and 16 are checked
		// in that order. An n of zero or less adds no price panels.
		for (int i = 0; i < n; i++) {
			if (!source.getField(14 + i).isHidden()) {
				((Vector) ((Vector) pestanas.lastElement())
						.lastElement())
						.add(new FontFieldPanel(new FilterCondition(
								source.getField(14 + i))));

			}
		}
	}
}
