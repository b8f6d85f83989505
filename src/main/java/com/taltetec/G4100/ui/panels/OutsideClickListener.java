/*
 * Hides the owning OverlayPopup on every mouse click and then calls the given listener with a null
 * event, unless the click landed in a small square near the popup's top-right corner, measured
 * from its width, padding and the medium spacing.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.theme.ThemeManager;

class OutsideClickListener extends MouseAdapter {
        final OverlayPopup owner;
        final ActionListener listener;

        OutsideClickListener(OverlayPopup owner, ActionListener listener) {
            super();
            this.owner = owner;
            this.listener = listener;
        }

        /**
         * Example: width 200, padding 4, mediumSpacing 16 make x 179..196 with y 3..20 the corner
         * square, where the listener is skipped; the popup is hidden before the test, so it closes
         * either way.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // Ocultar popup
            owner.getPanel().setVisible(false);
            // Verificar si se hizo click dentro del botón
            if (
                e.getX() >= owner.width - 1 - owner.padding - ThemeManager.mediumSpacing &&
                e.getX() <= owner.width - owner.padding &&
                e.getY() >= owner.padding - 1 &&
                e.getY() <= owner.padding + ThemeManager.mediumSpacing
            )
                return;
            // Click fuera del botón: avisar al listener
            listener.actionPerformed(null);
        }
    }
