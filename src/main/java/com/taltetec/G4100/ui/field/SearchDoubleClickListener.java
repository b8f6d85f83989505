/*
 * On a double-click in a SearchPanel's code field, runs AccountSearch over the panel's list source
 * with its criteria. If a record is chosen, its key goes to setValue; a null result leaves the
 * field as it was.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.search.AccountSearch;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Double-click opens the search dialog for the lookup column. */
class SearchDoubleClickListener extends MouseAdapter {
    final SearchPanel owner;

    SearchDoubleClickListener(SearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if (event.getClickCount() > 1) {
            ReferenceValue result = AccountSearch.search(owner.source.getSource(), owner.criteria);
            if (result != null) {
                owner.setValue((Value) result.getKey());
            }
        }
    }
}
