/*
 * Saves a PNG snapshot of the chart in a JFXPanel to a file once its frame stops being resized.
 * Each resize event replaces the timer in the owner's refreshTimer field with a new 200 ms Swing
 * timer. Only a 200 ms pause lets a timer fire. The firing paints the panel onto a white ARGB
 * image and writes it through FileDialogs. It then restores the owner's scene on the FX thread and
 * disposes the frame. The refreshTimer field is also used by the capture listener, so each
 * listener stops the other's pending timer.
 */
package com.taltetec.G4100.chart;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.report.FileDialogs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.Timer;

class ResizeSaveListener implements ComponentListener {
    final JFXPanel panel;
    final File file;
    final JFrame frame;
    final ChartPanel owner;

    ResizeSaveListener(ChartPanel owner, JFXPanel panel, File file, JFrame frame) {
        this.owner = owner;
        this.panel = panel;
        this.file = file;
        this.frame = frame;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        JFXPanel panel = this.panel;
        File file = this.file;
        JFrame frame = this.frame;
        ActionListener listener = action -> {
            // The panel's size is read when the timer fires, so the file gets the size the frame
            // settled at.
            final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = image.getGraphics();
            // Without the white fill, areas the chart doesn't paint would stay transparent in the
            // saved PNG.
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, panel.getWidth(), panel.getHeight());
            panel.paint(graphics);
            graphics.dispose();
            FileDialogs.writeDocumentImage(file, new ImageValue(new ImageIcon(image)), "PNG");
            // The timer is stopped here because a Swing timer repeats every 200 ms until stopped,
            // which would write the file again.
            owner.refreshTimer.stop();
            panel.removeAll();
            Platform.runLater(() -> { // restore the chart scene on the FX thread
                owner.fxPanel.setScene(owner.scene);
                owner.fxPanel.setVisible(true);
            });
            frame.dispose();
        };
        // Stopping the previous timer first means earlier resizes in a burst produce no file; e.g.
        // resizes at 0 and 150 ms lead to one write at about 350 ms.
        if (owner.refreshTimer != null) {
            owner.refreshTimer.stop();
        }
        owner.refreshTimer = new Timer(200, listener);
        owner.refreshTimer.start();
    }

    @Override
    public void componentMoved(ComponentEvent event) {}
    @Override
    public void componentShown(ComponentEvent event) {}
    @Override
    public void componentHidden(ComponentEvent event) {}
}
