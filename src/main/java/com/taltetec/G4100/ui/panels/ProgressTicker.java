/*
 * Background thread that refreshes the time estimate of a TimedProgressPanel every 500 ms until
 * the panel is finished, once a timed run has set its start time.
 */
package com.taltetec.G4100.ui.panels;

/** Hilo que refresca periódicamente el texto de la barra */
class ProgressTicker extends Thread {
    final TimedProgressPanel panel;

    ProgressTicker(TimedProgressPanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override public void run() {
        while (!panel.finished) {
            if (panel.startTime != null) {
                panel.updateLabel();
            }
            try {
                sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
