/*
 * Returns one shared send behavior kept in a static field. If that field already holds an instance
 * that is not of the opposite kind, it is retargeted with reSet. Otherwise the field is replaced
 * with a new instance of the requested kind.
 */
package com.fenvero.acrophone.xmpp.behavior;

public class MessageSendBehaviorFactory {

	public static ISendMessageBehavior sendMessageBehavior;

	public static <T> ISendMessageBehavior factory(Type type, String mTo, T t) {
		ISendMessageBehavior isdb = null;
		// Any other type, including delgroup, returns null and leaves the shared field unchanged.
		if (type.equals(Type.person)) {
			if (sendMessageBehavior != null
					&& !(sendMessageBehavior instanceof GroupSendMessageBehavior)) {
				sendMessageBehavior.reSet(t, mTo);
			} else {
				sendMessageBehavior = new SendMessageBehavior(t, mTo);
			}
			isdb = sendMessageBehavior;
		} else if (type.equals(Type.group)) {
			if (sendMessageBehavior != null
					&& !(sendMessageBehavior instanceof SendMessageBehavior)) {
				sendMessageBehavior.reSet(t, mTo);
			} else {
				sendMessageBehavior = new GroupSendMessageBehavior(t, mTo);
			}
			isdb = sendMessageBehavior;
		}
		return isdb;
	}

	public enum Type {
		person, group, delgroup; // 单聊，群聊，退出群聊
	}
}
