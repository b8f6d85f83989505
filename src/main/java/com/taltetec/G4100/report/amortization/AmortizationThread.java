/*
 * Posts each combo asset in turn: it selects the index, posts the table rows and resets the
 * progress dialog, then reselects the first asset, refreshes and closes the dialog.
 */
package com.taltetec.G4100.report.amortization;

import com.taltetec.G4100.dialog.ProgressDialog;

class AmortizationThread extends Thread
{
    final AmortizationPanel panel;

    final ProgressDialog dialog;

    AmortizationThread(AmortizationPanel panel,String name,ProgressDialog dialog)
    {
        super(name);
        this.panel=panel;
        this.dialog=dialog;
    }

    @Override
    public void run()
    {
        int i = 0;
        while (i < panel.assets.size())
         {
            panel.assetCombo.setSelectedIndex2(i);
            panel.postEntries();
            dialog.reset();
            ++i;
         }
        panel.assetCombo.setSelectedIndex2(0);
        panel.refresh();
        dialog.close();
    }
}
