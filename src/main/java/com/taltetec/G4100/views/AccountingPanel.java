/*
 * Lays out an accounting form for an AttachmentBaseTable by filling the nested Vectors that the
 * ContextMenu base passes to collectRowValues. Fields 0–3, 7, 14 and 8 go into the open row of the
 * existing last group. Then two titled groups are appended, one for fields 4–6 and one for fields
 * 9–13. A field is skipped whenever its isFilterable() returns true, and the row component type is
 * fixed per field index.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class AccountingPanel extends ContextMenu {
	public AccountingPanel(AttachmentBaseTable source) {
		super(source);
	}
	
	/**
	 * Each append reaches its target through lastElement() twice, so toClose, and later
	 * rowContainers, must already end in a Vector that itself ends in a Vector; an empty outer
	 * Vector makes lastElement() throw NoSuchElementException.
	 */
	@Override
	protected void collectRowValues(Vector toClose, Vector rows, Vector titles, Vector rowContainers) {
		
		// Leer los campos por defecto
		
		if (!source.getField(0).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(0))));
		if (!source.getField(1).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(1))));
		if (!source.getField(2).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(2))));
		if (!source.getField(3).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(3))));
			
		// Field 14 is appended before field 8, so its row comes first in the group despite the
		// higher index.
		if (!source.getField(7).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(7))));
		if (!source.getField(14).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getField(14))));
		if (!source.getField(8).isFilterable()) ((Vector)((Vector)toClose.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getField(8))));
		
		// Crear grupos
		
			titles.add(Messages.get("contabilizacion"));
			// A title and a container are always appended as a pair, so titles and rowContainers
			// keep equal length and title i labels container i; the inner Vector added next is the
			// row that the following fields fill.
			rowContainers.add(new Vector());
			((Vector)rowContainers.lastElement()).add(new Vector());
			
		// Posicionar los valores

		{
			if (!source.getField(4).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ReadableRow(new FilterCondition(source.getField(4))));
			if (!source.getField(5).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getField(5))));
			if (!source.getField(6).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(6))));
			((Vector)rowContainers.lastElement()).add(new Vector());
		}
		
		// The empty Vector appended after the previous group stays as that group's last row; the
		// new container created here moves lastElement(), so fields 9–13 land only in this second
		// group.
		titles.add(Messages.get("costes"));
		rowContainers.add(new Vector());
		((Vector)rowContainers.lastElement()).add(new Vector());
			
		{
			if (!source.getField(9).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(9))));
			if (!source.getField(10).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(10))));
			if (!source.getField(11).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(11))));
			if (!source.getField(12).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(12))));
			if (!source.getField(13).isFilterable()) ((Vector)((Vector)rowContainers.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(13))));
			((Vector)rowContainers.lastElement()).add(new Vector());
		}
	}
}
