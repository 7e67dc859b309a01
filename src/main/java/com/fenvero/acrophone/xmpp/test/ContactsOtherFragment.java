/*
 * Shows contacts through an adapter that reads a list fetched from the contact manager and
 * overrides getCount and getItem to use it, bypassing ArrayAdapter's own storage. On a contacts
 * update the adapter re-fetches the list and calls notifyDataSetChanged on the main thread. When
 * the notification comes from another thread, it posts that work to mHandler.
 */
package com.fenvero.acrophone.xmpp.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Unlike ContactsFragment, the adapter itself is the observer. It stays registered from onCreate
 * to onDestroy, not between onResume and onPause.
 */
public class ContactsOtherFragment extends ListFragment {
	private ContactAdapter mAdapter;
	private Handler mHandler;
	
	/** 获取联系人完成 */
	private final int FINISH_GET_CONTACTS = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate on the main thread. update() only uses post, not messages, so
		// handleMessage has nothing to handle.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			}
		};
		mAdapter = new ContactAdapter();
		setListAdapter(mAdapter);
	}
	
	private class ContactAdapter extends ArrayAdapter<User> implements Observer {
		private List<User> mContacts;
		
		public ContactAdapter(){
			super(getActivity(), 0);
			
	    	// Fetching before registering gives getCount data before any update arrives.
	    	mContacts = XmppEngine.getInstance().getContactManager().getContacts();
			XmppEngine.getInstance().getContactManager().addObserver(this);
		}
		
		@Override
		protected void finalize() throws Throwable {
	    	// onDestroy has removed it already, so this removal finds nothing to remove.
	    	XmppEngine.getInstance().getContactManager().removeObserver(this);
			super.finalize();
		}

		@Override
		public int getCount() {
			// The count follows whatever list getContacts last returned, so that list must not be
			// null.
			return mContacts.size();
		}

		@Override
		public User getItem(int position) {
			return mContacts.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_contacts, null);
			}
			
			getItem(position);
			
			return convertView;
		}

		@Override
		public void update(Observable observable, Object data) {
			XmppObservable.UpdateType updateType = (XmppObservable.UpdateType) data;
			if (updateType == XmppObservable.UpdateType.contacts) {
				// The list is re-fetched before notifying so the view reads the new contents.
		    	// 回调可能不在主线程，需切回主线程刷新
				if(Thread.currentThread() == Looper.getMainLooper().getThread()){
					mContacts = XmppEngine.getInstance().getContactManager().getContacts();
					notifyDataSetChanged();
				} else {
					// The fetch happens inside the runnable, so it reads the list when the
					// runnable runs on the main thread, not when the update was posted.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mContacts = XmppEngine.getInstance().getContactManager().getContacts();
							notifyDataSetChanged();
						}
					});
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		// Pairs with addObserver in the adapter constructor; after this the contact manager stops
		// calling this adapter's update.
		XmppEngine.getInstance().getContactManager().removeObserver(mAdapter);
		super.onDestroy();
	}
}
