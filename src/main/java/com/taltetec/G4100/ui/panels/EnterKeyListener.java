package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.taltetec.G4100.a.contacts.ChatClient;

/**
 * Key listener that sends a message when Enter is pressed
 * in the SQL editor panel.
 */
class EnterKeyListener extends KeyAdapter {

    /**
     * Chat client for send callback.
     */
    final ChatClient listener;

    /**
     * SQL editor panel.
     */
    final SqlEditorPanel panel;

    /**
     * Constructor with panel and listener.
     *
     * @param sqlEdit the editor panel
     * @param listener the chat client
     */
    EnterKeyListener(SqlEditorPanel sqlEdit, ChatClient listener) {
        this.panel = sqlEdit;
        this.listener = listener;
    }

    /**
     * Sends the message on Enter key release.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // This fires on key release, not press. Modifiers are not checked, so Shift+Enter sends
        // too.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            listener.sendMessage();
        }
    }
}
