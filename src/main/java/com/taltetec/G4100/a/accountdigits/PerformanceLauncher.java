package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

public class PerformanceLauncher {

    /**
     * Pide confirmación y lanza la prueba de rendimiento en caso afirmativo.
     */
    public static void runIfConfirmed() {
        // Only a result of 0 starts the test on its own thread. Any other answer does nothing.
        if (Dialogs.confirmMessage(Messages.get("confirmacionEvaluarRendimiento")) == 0)
            new PerformanceTest().start();
    }
}
