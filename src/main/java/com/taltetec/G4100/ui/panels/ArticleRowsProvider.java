/*
 * Supplies a filter list: each get() call builds a new Vector holding one FilterNode that ties a
 * condition on the first Series item to the global company read at that moment.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.support.callbacks.Supplier;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Series;

import java.util.Vector;

class ArticleRowsProvider extends Supplier {
	final LineSelectionPanel owner;
	ArticleRowsProvider(LineSelectionPanel o){super();owner=o;}
	@Override
	public Object get() {
		Vector seriesFilters=new Vector();
		seriesFilters.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0)),CompanySelector.getGlobalCompany()));
		return seriesFilters;
	}
}
