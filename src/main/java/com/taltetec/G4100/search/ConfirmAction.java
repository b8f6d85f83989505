/*
 * Ctrl+Enter handler of the single-record search. It takes the first key of the grid's current
 * page and queries the session for that record's selected field, plus the auxiliary field for
 * attachment tables. It then stores the resulting ReferenceValue in the owner and closes the
 * dialog. When the page has no keys (null), nothing happens.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class ConfirmAction extends AbstractAction {
	final RecordSearchDialog owner;

	ConfirmAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		Vector pageKeys=owner.resultPanel.getCurrentPageKeys();
		if (pageKeys!=null) {
			LongValue key=(LongValue)pageKeys.elementAt(0);
			Vector query=new Vector();
			query.add(new FilterCondition(owner.entity.getSelectedItem()));
			if (owner.entity instanceof AttachmentBaseTable)
				query.add(new FilterCondition(((AttachmentBaseTable)owner.entity).getAuxiliaryField()));
			Vector info=owner.session.queryByAgent(owner.entity,query,key);
			// Two values mean the auxiliary field came back at index 1; otherwise the numeric part
			// defaults to 0.
			if (info.size()==2)
				owner.selected=new ReferenceValue(key,(NumericValue)info.elementAt(1),(TextValue)info.elementAt(0));
			else
				owner.selected=new ReferenceValue(key,new NumericValue(0L),(TextValue)info.elementAt(0));
			owner.closeDialog();
		}
	}
}
