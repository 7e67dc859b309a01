/*
 * Lifecycle and observer contract that each manager interface here extends; BaseManager implements
 * the observer part.
 */
package com.fenvero.acrophone.xmpp;

import java.util.Observer;

public interface IManager {
	public boolean start();
	public boolean reset();
	public boolean stop();
	public void addObserver(Observer observer);
	public void removeObserver(Observer observer);
	
	public XmppObservable getObserver();
}
