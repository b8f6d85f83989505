package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import com.taltetec.G4100.a.contacts.ChatClient;
import com.taltetec.G4100.a.contacts.ChatRoom;
import com.taltetec.G4100.app.text.Messages;

/**
 * Editor panel with tabbed chat room display, text field
 * and send button. Wires Enter key and send button to the
 * chat client's sendMessage handler.
 */
public class SqlEditorPanel extends WatermarkedPanel {

    /**
     * Tabbed pane for chat rooms.
     */
    TabbedPanel tabs;

    /**
     * Text editor for composing messages.
     */
    TextFieldPanel editor = new TextFieldPanel(10);

    /**
     * Send button.
     */
    ImageButton sendButton = new ImageButton(Messages.get("enviar"));

    /**
     * Constructor with chat client.
     *
     * @param listener chat client for room menu and send callbacks
     */
    public SqlEditorPanel(ChatClient listener) {
        tabs = new TabbedPanel(e -> {
            listener.showRoomMenu();
        });
        setLayout2(new GridBagLayout());
        // The tabs span both columns and take all spare space. The editor row has weightY 0 so it
        // keeps its preferred height. The button has no weight, so the editor gets the extra
        // width.
        addChild(tabs, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        addChild(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        addChild(sendButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The button and the Enter key both call the same sendMessage, so the sending logic lives
        // only in the client.
        sendButton.addActionListener3(e -> {
            listener.sendMessage();
        });
        // Key listeners are reset before the Enter handler is added so it is not stacked on
        // earlier ones.
        editor.resetKeyListeners();
        editor.addKeyListener7(new EnterKeyListener(this, listener));
    }

    /**
     * Returns the editor text.
     *
     * @return editor content
     */
    public String getText() {
        return editor.getText5();
    }

    /**
     * Clears the editor.
     */
    public void clear() {
        editor.clear();
    }

    /**
     * Returns the selected tab index.
     *
     * @return tab index
     */
    public int getTabIndex() {
        return tabs.getSelectedTabIndex();
    }

    /**
     * Adds a new tab for a chat room.
     *
     * @param room the chat room
     */
    public void addTab(ChatRoom room) {
        tabs.addTab2(room.name, room.view);
        // This selects the second-to-last tab, not the last one: after adding, with 3 tabs it
        // selects index 1.
        tabs.selectTab(tabs.getTabbedPane().getTabCount() - 2);
    }

    /**
     * Removes a tab by index.
     *
     * @param i the tab index
     */
    public void selectTab(int i) {
        tabs.removeTab(i);
    }
}
