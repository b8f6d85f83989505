package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.core.company.CompanySelector;
import com.taltetec.G4100.core.providers.Supplier;
import com.taltetec.G4100.model.conditions.FilterCondition;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.tables.Series;

import java.util.Vector;

/**
 * Each call returns a new list with one filter: series item 0 equal to the global company.
 */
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
