/*
 * Lists contacts from the XMPP contact manager and keeps the list current as an Observer. It
 * registers and reloads in onResume and unregisters in onPause, so updates arrive only while the
 * screen is in front. update() may run off the main thread, so it only sends a message to
 * mHandler. The handler then refills the adapter for a contacts update, or just redraws it for a
 * status update.
 */
package com.fenvero.acrophone.xmpp.test;

import android.os.Bundle;
import android.os.Handler;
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

public class ContactsFragment extends ListFragment implements Observer {
	private ContactAdapter mAdapter;
	private Handler mHandler;
	
	/** 获取联系人完成 */
	private final int FINISH_GET_CONTACTS = 0;
	/** 联系人状态更新 */
	private final int UPDATE_SOME_CONTACT = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so handleMessage runs where adapter changes are
		// allowed.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FINISH_GET_CONTACTS: {
					updateList();

					break;
				}
				case UPDATE_SOME_CONTACT : {
					mAdapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
				}
			}
		};
		mAdapter = new ContactAdapter();
		setListAdapter(mAdapter);
	}
	
	private class ContactAdapter extends ArrayAdapter<User> {
		public ContactAdapter(){
			// Resource id 0 is passed because getView inflates list_item_contacts itself.
			super(getActivity(), 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_contacts, null);
			}
			
			User user = getItem(position);
			
			return convertView;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
    	XmppEngine.getInstance().getContactManager().removeObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
    	XmppEngine.getInstance().getContactManager().addObserver(this);
    	updateList();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications must carry an XmppObservable.UpdateType as data for this cast to succeed.
		XmppObservable.UpdateType updateType = (XmppObservable.UpdateType) data;
		switch (updateType) {
		case contacts : {
			// 获取到更新之后处理
		    mHandler.sendEmptyMessage(FINISH_GET_CONTACTS);
			break;
		}
		case contactStatus : {
			mHandler.sendEmptyMessage(UPDATE_SOME_CONTACT);
			break;
		}
		default:
			break;
		}
		
	}
	
	public void updateList() {
		// Clearing before addAll makes a reload replace the list rather than append duplicates.
		mAdapter.clear();
		
		List<User> resultContacts = XmppEngine.getInstance().getContactManager().getContacts();
		mAdapter.addAll(resultContacts);
		mAdapter.notifyDataSetChanged();
	}
}
