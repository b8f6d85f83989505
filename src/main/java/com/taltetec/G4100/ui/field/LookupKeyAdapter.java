/*
 * Opens a product search on F2 and stores the chosen value in the field. Other keys are ignored.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.search.ProductSearch;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Reacciona a los eventos del teclado
 */
class LookupKeyAdapter extends KeyAdapter {
    final TranslatableTextField owner;

    LookupKeyAdapter(TranslatableTextField owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        switch (ev.getKeyCode()) {
            case KeyEvent.VK_F2:
                Value result = ProductSearch.showSearch(DatabaseSession.getInstance(), owner.getContext().column);

                // A null result, meaning nothing was chosen, leaves the field unchanged.
                if (result != null) {
                    // setValue2 keeps only TextValue results and ignores any other type.
                    owner.setValue2(result);
                }
                break;
        }
    }
}
