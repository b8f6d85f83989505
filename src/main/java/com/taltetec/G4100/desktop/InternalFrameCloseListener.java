package com.taltetec.G4100.desktop;

import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;

import java.beans.PropertyVetoException;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Listener interno para eventos del ciclo de vida de una ventana hija ({@link ChildWindow}).
 * <p>Responsabilidades:</p>
 * <ul>
 *   <li>Gestionar el cierre de la ventana delegando en un {@link CloseGuard} (confirmación).</li>
 *   <li>Quitar el botón de la barra de tareas al cerrarse y refrescar la barra de tareas.</li>
 *   <li>Ocultar la ventana al iconificar (en lugar de minimizarla físicamente) y reflejar el estado en la barra de tareas.</li>
 * </ul>
 * Esta clase es package-private (no pública).
 */
class InternalFrameCloseListener extends InternalFrameAdapter {

    final ChildWindow frame;
    final CloseGuard closePolicy;

    /**
     * Constructor.
     * @param frame Ventana hija asociada.
     * @param closePolicy Política/callback que decide si el cierre se permite.
     */
    InternalFrameCloseListener(ChildWindow frame, CloseGuard closePolicy) {
        this.frame = frame;
        this.closePolicy = closePolicy;
    }

    /**
     * Invocado cuando la ventana ya fue cerrada completamente.
     * <p>Se aprovecha para remover el elemento correspondiente de la barra de tareas y refrescar la UI de tareas.</p>
     */
    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        super.internalFrameClosed(e);

        // Linear search by tag that stops at the first match, so only one task item per frame is
        // removed. If no item matches, nothing is removed and the task bar is not refreshed.
        for (int i = 0; i < MainDesktopFrame.getInstance().taskItems.size(); i++) {
            if (((ToggleButtonPanel) MainDesktopFrame.getInstance().taskItems.elementAt(i)).tag.equals(frame)) {
                // The button is taken out of the buttons panel before the item leaves taskItems,
                // because the item is read again by index i.
                MainDesktopFrame.getInstance().taskBar.getButtonsPanel().remove(((ToggleButtonPanel) MainDesktopFrame.getInstance().taskItems.elementAt(i)).toggleButton());
                MainDesktopFrame.getInstance().taskItems.remove(i);
                MainDesktopFrame.getInstance().refreshTaskItems();
                return;
            }
        }
    }

    /**
     * Invocado durante el evento de cierre.
     * <p>Si el {@link CloseGuard} permite cerrar, intenta {@code dispose()} de inmediato
     * y, si lanza una excepción, lo difiere al EDT con {@link SwingUtilities#invokeLater(Runnable)}.</p>
     * @param e Evento de cierre.
     */
    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        super.internalFrameClosing(e);

        // No cerrar si la política de cierre lo rechaza
        if (closePolicy == null || !closePolicy.permitirCerrar(true))
            return;

        // This is reached only after the guard allows closing; a null guard keeps the frame open.
        // If dispose throws here, it is retried on the EDT once the current event has been
        // handled.
        try {
            e.getInternalFrame().dispose();
        } catch (Exception e1) {
            SwingUtilities.invokeLater(() -> e.getInternalFrame().dispose());
        }
    }

    /**
     * Invocado al iconificar la ventana.
     * <p>Se oculta la ventana hija y se des-iconifica (setIcon(false)) para evitar el comportamiento de ventana minimizada tradicional.
     * Luego se refresca la barra de tareas para actualizar el estado visual.</p>
     */
    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
        // The frame is hidden before setIcon(false), so it stays out of view after leaving the
        // icon state. If the change is vetoed, the trace is printed and the frame stays iconified
        // and hidden.
        frame.setVisible(false);
        try {
            frame.setIcon(false);
        } catch (PropertyVetoException e1) {
            e1.printStackTrace();
        }
        // The refresh comes last, so the task bar sees the frame already hidden.
        MainDesktopFrame.getInstance().refreshTaskItems();
    }

    /**
     * Invocado cuando la ventana se activa. Se refresca la barra de tareas.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        super.internalFrameActivated(e);
        // Refreshes after the superclass call on every activation.
        MainDesktopFrame.getInstance().refreshTaskItems();
    }
}
