/*
 * Commits the purchase line editor's quantity field value whenever the component it listens to
 * gains focus.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusRefreshListener extends FocusAdapter
{
    FocusRefreshListener(PurchaseLineEditor f)
    {
        super();
        form=f;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        form.formPanel.quantityField.commitValue();
    }

    final PurchaseLineEditor form;
}
