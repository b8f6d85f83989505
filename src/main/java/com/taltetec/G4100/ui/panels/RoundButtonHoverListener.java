/*
 * Inverts a RoundButton's colours while the pointer is over it, brand colour behind light grey
 * text, and restores light grey behind brand text on exit; RoundButtonPainter reads these colours
 * when it paints.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.theme.ThemeManager;

class RoundButtonHoverListener extends MouseAdapter {
    final RoundButton owner;

    RoundButtonHoverListener(RoundButton owner) {
        this.owner = owner;
    }

    @Override public void mouseEntered(MouseEvent e) {
        owner.getButton().setForeground(Color.lightGray);
        owner.getButton().setBackground(ThemeManager.brandColor);
    }

    @Override public void mouseExited(MouseEvent e) {
        owner.getButton().setBackground(Color.lightGray);
        owner.getButton().setForeground(ThemeManager.brandColor);
    }
}
