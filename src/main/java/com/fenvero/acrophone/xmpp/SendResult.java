package com.fenvero.acrophone.xmpp;

/**
 * 具体发送的事件从一个 listener 中接受，便于前台<br>
 * 处理显示
 *
 */
public interface SendResult {

	/**
	 * Called when the send fails; onCompleted is called when it succeeds.
	 */
	public void onFailed();

	public void onCompleted();

}
