/*
 * Wraps a component in a borderless, transparent scroll pane whose two scroll bars both step 16
 * pixels per unit. The ComponentPanel constructor delegates to the JComponent one and keeps the
 * panel for getWrapped. scrollToBottom and scrollToTop defer their change to the event queue.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ScrollPanel extends ComponentPanel {
    ComponentPanel wrapped;

    public ScrollPanel(ComponentPanel componentPanel) {
        this(componentPanel.getComponent2());

        // Assigned only after the delegated constructor, so getWrapped returns null for panels
        // built straight from a JComponent.
        wrapped = componentPanel;
    }

    public ScrollPanel(JComponent component) {
        setComponent(new JScrollPane(component));

        setScrollIncrement(16);

        scrollPane().setBorder(null);
        scrollPane().setBackground(ThemeManager.backgroundColor);
        // The scroll pane and its viewport are both non-opaque, so the parent's background shows
        // through. The background color set above only appears if opacity is turned back on.
        scrollPane().setOpaque(false);
        scrollPane().getViewport().setOpaque(false);
    }

    public JScrollPane scrollPane() {
        return (JScrollPane) super.getComponent2();
    }

    public void setScrollIncrement(int inc) {
        scrollPane().getVerticalScrollBar().setUnitIncrement(inc);
        scrollPane().getHorizontalScrollBar().setUnitIncrement(inc);
    }

    public ComponentPanel getWrapped() {
        return wrapped;
    }

    public void scrollToBottom() {
        SwingUtilities.invokeLater(() -> {
            // Runs after events already queued, such as a revalidation after content was added, so
            // the maximum is current. The range model clamps the value to the maximum minus the
            // visible extent.
            scrollPane().getVerticalScrollBar().setValue(scrollPane().getVerticalScrollBar().getMaximum());
        });
    }

    public void scrollToTop() {
        SwingUtilities.invokeLater(() -> {
            scrollPane().getVerticalScrollBar().setValue(scrollPane().getVerticalScrollBar().getMinimum());
        });
    }

    @Override
    public JComponent getComponent2() {
        return scrollPane();
    }


    /** Other name of scrollPane. */
    public JScrollPane getScrollPane() {
        return scrollPane();
    }
}
