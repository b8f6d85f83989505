/*
 * Confirms the search dialog's current result. It takes the first key of the results table's
 * current page, looks up that record's display values through the owner's session, stores them as
 * the owner's selection and closes the dialog. Nothing happens while the table reports no current
 * keys.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;

class ConfirmSelectionAction extends AbstractAction {
	final SearchDialog owner;
	ConfirmSelectionAction(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		Vector items=owner.resultsTable.getCurrentPageKeys();
		if (items!=null) {
			LongValue key=(LongValue)items.elementAt(0);
			Vector filters=new Vector();
			filters.add(new FilterCondition(owner.source.getSelectedItem()));
			if (owner.source instanceof AttachmentBaseTable) {
				filters.add(new FilterCondition(((AttachmentBaseTable)owner.source).getAuxiliaryField()));
			}
			Vector found=owner.context.queryByAgent(owner.source,filters,key);
			// With two values, element 1 is the numeric part; otherwise the numeric part defaults
			// to 0 and element 0 still gives the text.
			if (found.size()==2) {
				owner.selection=new ReferenceValue(key,(NumericValue)found.elementAt(1),(TextValue)found.elementAt(0));
			} else {
				owner.selection=new ReferenceValue(key,new NumericValue(0L),(TextValue)found.elementAt(0));
			}
			owner.closeDialog();
		}
	}
}
