package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.util.Date;

/**
 * Hilo que actualiza periódicamente la etiqueta con el tiempo transcurrido desde un instante de inicio.
 * <p>Usa {@link MainDesktopFrame#startTime} (instante inicio) y {@link TextUtils#formatDuration(long)} para formatear.</p>
 * <p>Si no existe un inicio registrado ( -1 ) limpia la etiqueta. Actualiza cada segundo.</p>
 */
class ElapsedTimeThread extends Thread {

    final MainDesktopFrame owner;
    final ImageButton label;

    ElapsedTimeThread(MainDesktopFrame owner, String name, ImageButton label) {
        super(name);
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void run() {
        // The loop has no exit, so the thread runs for the life of the process.
        while (true) {
            // -1 marks that no start instant is set.
            if (owner.startTime == -1) {
                label.setText5("");
            } else {
                // For example, a startTime 90 000 ms before now passes 90000 to formatDuration.
                long elapsedMs = new Date().getTime() - owner.startTime;
                label.setText5(TextUtils.formatDuration(elapsedMs));
            }
            // Every exception is swallowed, including interruption, so interrupt() cannot stop
            // this thread.
            try {
                Thread.sleep(1000); // Período de actualización (1s)
            } catch (Exception ex) {
                // Ignorar interrupciones para mantener el hilo vivo
            }
        }
    }
}
