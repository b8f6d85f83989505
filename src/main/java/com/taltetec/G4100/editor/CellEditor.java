/*
 * Edits one record of a section, found by a primary lookup value and an optional second value,
 * through a grid of field controls. The constructor builds the query columns and the controls
 * once. assignValues (or loadLines) then clears the controls, queries at most one matching row and
 * copies its values into the controls in order. isEditable and hasPendingChanges compare the
 * controls against that row or against their field names, and canSave either updates the matched
 * record or writes a new one. State carried between these calls lives in matches, matchedValue,
 * currentValue and active, and canSave does nothing until assignValues has set a current value.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.AmortizationLines;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.ArchivedDocumentBreakdownDef;
import com.taltetec.G4100.tables.AbstractVatBreakdownTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.EditableCell;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;

public class CellEditor extends TicketLinesBase {

	ResultGridPanel model;
	/**
	 * The constructor adds exactly one element, the vector of panels built by ElementFactory, and
	 * every loop below walks columns.firstElement() panel by panel and control by control.
	 */
	Vector columns = new Vector();
	/**
	 * currentValue and secondValue are the lookup values last passed in; matchedValue is the key
	 * of the row found, or null when none was found.
	 */
	LongValue currentValue = null, secondValue = null,matchedValue = null;
	/**
	 * The row found, with the key first and then one value per control in grid order; null when
	 * the last lookup found nothing.
	 */
	Vector matches = null;
	Field primaryField,secondaryField;
	/**
	 * Query columns: the key field at index 0, then the code field for attachment tables, then
	 * each visible field other than the lookup fields.
	 */
	Vector items = new Vector();
	
	
	WatermarkedPanel panel;
	boolean fixedSource;
	
	
	
	public CellEditor(ContextMenu menu,Section newTicket,Field primary,Field second) {
		this(menu,newTicket,primary,second,ThemeManager.bodyFont);
	}	
	public CellEditor(ContextMenu menu,Section newTicket,Field primary,Field second,Font font) {
		// For the tables the program fills itself (VAT breakdowns, amortization schedules) a lookup
		// that finds nothing returns false. isEditable and hasPendingChanges then report only the
		// active flag.
		fixedSource = (newTicket instanceof ArchivedDocumentBreakdownDef) || (newTicket instanceof AbstractVatBreakdownTable) ||(newTicket instanceof ExpenseInvoiceBreakdownDef) || (newTicket instanceof AmortizationLines);
		ticket = newTicket;
		primaryField = primary;
		secondaryField = second;
		// Attachment tables put their code field ahead of every other field in items.
		if (newTicket instanceof AttachmentBaseTable)
			items.add(new FilterCondition(((AttachmentBaseTable)newTicket).getCodeField()));
		// Hidden fields and the primary and secondary lookup fields get no control, because their
		// values come from the caller; second may be null.
		for(int i=0;i<newTicket.getFields().size();i++) {
			if (	!newTicket.getField(i).isHidden() &&
					!newTicket.getField(i).getName().equals(primary.getName()) &&
					(second==null || !newTicket.getField(i).getName().equals(second.getName()))
				)
				items.add(new FilterCondition(newTicket.getField(i)));
		}
		columns.add(ElementFactory.createElements(
				items,
				menu,
				font,
				ThemeManager.borderWidth,
				ThemeManager.toolbarHeight,
				font
		));
		// The key field is inserted only after the controls are built, so it has no control but
		// comes back as the first value of each row; that is why every loop over matches starts at
		// position 1.
		items.insertElementAt(new FilterCondition(newTicket.getKeyField()),0);
		model = new ResultGridPanel(columns);
		panel = new WatermarkedPanel();
		panel.setLayoutManager(new BorderLayout());
		panel.addComponent(model,BorderLayout.CENTER);
	}
	
	@Override
	public boolean loadLines(LongValue item,int width) {
		return assignValues(item,null);
	}
	
	/**
	 * Returns true when the editor can be used, meaning either a row was found or the source is
	 * not fixed. For example, a fixed-source table with no matching row leaves active false and
	 * returns false.
	 */
	public boolean assignValues(LongValue item1,LongValue item2) {
		active = !fixedSource;
		currentValue = item1;
		secondValue = item2;
		matchedValue = null;
		matches = null;
		
		// Clearing first means a failed lookup shows empty controls rather than the previous
		// record's values.
		for(int i=0;i<((Vector)columns.firstElement()).size();i++)
			for(int j=0;j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
				((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).clear();
		
		if (item1 == null)
			return !fixedSource;
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(primaryField),item1));
		// The second condition is added only when both the field and its value are present.
		if (secondaryField != null && item2 != null)
			conditions.add(new FilterNode(new FilterCondition(secondaryField),item2));
		
		// The row limit of 1 means only the first match is ever loaded.
		Vector results = DatabaseSession.getInstance().queryOrderedLimited(ticket,items,conditions,1,null,null,false);
		
		if (results!=null && results.size() != 0) {
			matches = (Vector)results.firstElement();
			/* El primer valor es la clave del registro encontrado */
			matchedValue = (LongValue)matches.elementAt(0);
			int position = 1;
			// position walks the row while i and j walk the controls, and either bound stops the
			// copy. For example, a row holding the key plus 3 values fills only the first 3
			// controls and leaves the rest cleared.
			for(int i=0;position<matches.size() && i<((Vector)columns.firstElement()).size();i++)
				for(int j=0;position<matches.size() && j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
					((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).setValue((Value)matches.elementAt(position++));
			// A found row makes the editor active even for a fixed source.
			active = true;
		} else
			return !fixedSource;
		
		return true;
	}

	/**
	 * Returns false only when an attachment code is changed to one already used by another record;
	 * in every other case it saves what changed and returns true.
	 */
	@Override
	public boolean canSave() {
		/* No hay que guardar nada si no se lleno nada */
		if (currentValue == null)
			return true;
		
		if (matches != null && matches.size() > 0) {
			Vector changedFields = new Vector();
			Vector changedValues = new Vector();
			int position = 1;
			/*Revisar campos, campos con igual nombre y datos nunca cambiarlos*/
			for(int i=0;position<matches.size() && i<((Vector)columns.firstElement()).size();i++) {
				for(int j=0;position<matches.size() && j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++) {
					// Each control is compared with the row value it was loaded from, and only the
					// differing fields go into the update.
					if (!((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue().equals(matches.elementAt(position++))) {
						changedFields.add(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getContext().appContext);
						changedValues.add(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue());
					}
				}
			}
			if (ticket instanceof AttachmentBaseTable) {
				AttachmentBaseTable attachmentTable = (AttachmentBaseTable)ticket;
				if (changedFields.contains(attachmentTable.getCodeField())) {
					Vector keys = new Vector();
					// The new code value is taken from changedValues at the same index the code
					// field has in changedFields.
					keys.add(new FilterNode(new FilterCondition(attachmentTable.getCodeField()),(Value)changedValues.elementAt(changedFields.indexOf(attachmentTable.getCodeField()))));
					Vector itemFound = DatabaseSession.getInstance().findKeys(attachmentTable,keys);
					if (itemFound != null && itemFound.size() > 0) {
						Dialogs.showWarning(Messages.get("elCodigoDe1YaEstaEnUsoEscogeUnoDiferente"));
						return false;
					}
				}
						
			} 
			// An update is sent only when at least one field changed.
			if (changedFields.size() > 0)
				DatabaseSession.getInstance().updateRecord(ticket,matchedValue,changedFields,changedValues);
		} else
			if (active) {
			Vector changedFields = new Vector();
			Vector changedValues = new Vector();
			changedFields.add(primaryField);
			changedValues.add(currentValue);
			if (secondaryField != null && secondValue != null) {
				changedFields.add(secondaryField);
				changedValues.add(secondValue);
			}
			boolean changed = false;
			for(int i=0;i<((Vector)columns.firstElement()).size();i++)
				for(int j=0;j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
					if (!((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue().equals(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getContext().appContext.getFieldName())) {
						changedFields.add(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getContext().appContext);
						changedValues.add(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue());
						changed = true;
					}

			
			if (changed)
				DatabaseSession.getInstance().firstRecord(ticket,changedFields,changedValues,false);
		}
		return true;
	}


	@Override
	public boolean canCancel() {
		return true;
	}
	
	/**
	 * Deletes by the matched key and does nothing when the last lookup found no row; matches and
	 * matchedValue are left unchanged.
	 */
	public void removeMatch() {
		if (matchedValue != null)
			DatabaseSession.getInstance().deleteRecord(ticket,matchedValue);
	}
	/**
	 * Repeats the lookup with the stored values and no row limit. On a hit it calls loadRecord for
	 * the matched key, queries again and fills the controls from the fresh row. On a miss for an
	 * attachment table, the first control shows its placeholder and item is placed in the first
	 * control of the second panel.
	 */
	public void search(String item) {
		active = true;
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(primaryField),currentValue));
		if (secondaryField != null && secondValue != null)
			conditions.add(new FilterNode(new FilterCondition(secondaryField),secondValue));
		Vector results = DatabaseSession.getInstance().query(ticket,items,conditions);
		if (results!=null && results.size() != 0) {
			matches = (Vector)results.firstElement();
			matchedValue = (LongValue)matches.elementAt(0);
			DatabaseSession.getInstance().loadRecord(ticket,matchedValue);
			Vector newResults = DatabaseSession.getInstance().query(ticket,items,conditions);
			matches = (Vector)newResults.firstElement();
			int position = 1;
			for(int i=0;position<matches.size() && i<((Vector)columns.firstElement()).size();i++)
				for(int j=0;position<matches.size() && j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
					((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).setValue((Value)matches.elementAt(position++));
		} else {
			if (ticket instanceof AttachmentBaseTable) {
				((EditableCell)((BasePanel)((Vector)columns.firstElement()).firstElement()).getControls().firstElement()).showPlaceholder();
				// An exception while setting the text is printed and swallowed, so search still
				// returns normally.
				try {
					((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(1)).getControls().firstElement()).setValue(new TextValue(item));
				} catch(Exception e) {e.printStackTrace();}
			}
		}
		
	}
	
	@Override
	public WatermarkedPanel createUpdateTask() {return panel;}
	
	@Override
	public boolean isEditable() {
		/* No es editable si no tiene nada */
		if (currentValue == null)
			return false;

		/* Solo colocar editable el boton si se realizo algun cambio */
		if (matches != null && matches.size() > 0) {
			// Uses the same comparison as canSave, so it reports a change exactly when canSave
			// would send an update.
			int position = 1;
			for(int i=0;position<matches.size() && i<((Vector)columns.firstElement()).size();i++)
				for(int j=0;position<matches.size() && j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
					if (!((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue().equals(matches.elementAt(position++))) {
						return true;
					}
		} else {
			if (fixedSource)
				return active;
			else
				for(int i=0;i<((Vector)columns.firstElement()).size();i++)
					for(int j=0;j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
						if (!((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue().equals(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getContext().appContext.getFieldName()))
							return true;
		}
		return false;
	}

	/**
	 * Unlike isEditable, this ignores currentValue and the loaded row and compares each control
	 * only with its field name.
	 */
	public boolean hasPendingChanges() {
		if (fixedSource)
			return active;
		for(int i=0;i<((Vector)columns.firstElement()).size();i++)
			for(int j=0;j<((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().size();j++)
				if (!((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getValue().equals(((BaseField)((BasePanel)((Vector)columns.firstElement()).elementAt(i)).getControls().elementAt(j)).getContext().appContext.getFieldName()))
					return true;
		return false;
	}
	@Override
	public Section getTicket() {return ticket;}
	
	@Override
	public FilterCondition getSelection() {
		// A new condition is built on each call.
		return new FilterCondition(primaryField);
	}

	public LongValue getMatch() {return matchedValue;}
	
	@Override
	public void refresh() {
		
	}
	
	/**
	 * Returns the live vector rather than a copy, so changes made by the caller reach every loop
	 * that reads columns.firstElement().
	 */
	public Vector getColumns() {
		return columns;
	}

}
