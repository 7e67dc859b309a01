/*
 * Chat-state extension that adds nothing to ChatStateExtension and only forwards the given state
 * to its constructor.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;

public class ChatInviteExtension extends ChatStateExtension {

	public ChatInviteExtension(ChatState state) {
		super(state);
	}

}
