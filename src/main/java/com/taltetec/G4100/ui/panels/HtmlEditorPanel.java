/*
 * Embeds a JavaFX HTMLEditor in a Swing panel through a JFXPanel. The constructor takes the only
 * permit of editorLock and then schedules initEditor on the JavaFX thread. initEditor releases
 * that permit once the editor exists, so getHtml and setHtml block until the editor is ready.
 * setHtml queues the text change on the JavaFX thread and returns without waiting for it to apply.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.HTMLEditor;

public class HtmlEditorPanel extends WatermarkedPanel implements HtmlEditable {
    private JFXPanel fxPanel;
    private HTMLEditor editor;

    // Held until the editor has been created on the JavaFX thread
    private Semaphore editorLock = new Semaphore(1);

    public HtmlEditorPanel() {
        try {
            // The permit is taken on the constructing thread and released by initEditor on the
            // JavaFX thread, which a Semaphore allows because it has no owning thread.
            editorLock.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        System.gc();
        fxPanel = new JFXPanel();
        getPanel().setPreferredSize(new Dimension(800, 600));
        setLayout2(new BorderLayout());
        getPanel().add(fxPanel, BorderLayout.CENTER);

        Platform.runLater(this::initEditor);
    }

    private void initEditor() {
        editor = new HTMLEditor();
        Scene scene = new Scene(editor, 2000, 16000);
        fxPanel.setScene(scene);
        fxPanel.setVisible(true);
        editorLock.release();
    }

    public String getHtml() {
        try {
            editorLock.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        String html = editor.getHtmlText();
        editorLock.release();
        return html;
    }

    public void setHtml(String html) {
        try {
            editorLock.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The permit is released as soon as the update is queued, so a getHtml right after this
        // can run before the new text is in place.
        Platform.runLater(() -> editor.setHtmlText(html));
        editorLock.release();
    }

    @Override
    public void focus() {
        // focus does not wait on editorLock, so before initEditor has run it does nothing.
        if(editor != null) {
            editor.requestFocus();
        }
    }
}
