package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.ui.panels.ChatRoomPanel;

/**
 * A chat room the user is in: its id on the chat server, its name (the tab's title) and the panel
 * that shows its messages and users.
 */
public class ChatRoom {
	public final long id;
	public final String name;
	public final ChatClient client;
	public final ChatRoomPanel view;

	ChatRoom(ChatClient client, long id, String name) {
		this.client = client;
		this.id = id;
		this.name = name;
		this.view = new ChatRoomPanel(this);
	}

	/** Leaves the room and closes its tab. */
	public void leave() {
		client.leaveRoom(this);
	}
}
