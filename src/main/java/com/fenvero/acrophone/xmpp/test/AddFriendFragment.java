/*
 * Screen inflated from fragment_add_friend, with a text field for a JID and an add button. Both
 * the button listener and btnOnClick read the field's text and post a runnable to mHandler.
 */
package com.fenvero.acrophone.xmpp.test;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.acrophone.R;

public class AddFriendFragment extends Fragment{
	private Handler mHandler;
	private EditText mAddJidEtxt;
	private Button mAddBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, so the Handler binds to the main thread's looper and posted runnables
		// run on the UI thread.
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_friend, container, false);
		
		mAddJidEtxt = (EditText) v.findViewById(R.id.et_add_jid);
		mAddBtn = (Button) v.findViewById(R.id.btn_add_friend);
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAddJidEtxt.getText().toString();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		});
		return v;
	}
	
	/**
	 * Its public signature taking a View fits a layout's android:onClick attribute. It reads the
	 * same field as the button listener.
	 */
	public void btnOnClick(View v) {
		mAddJidEtxt.getText().toString();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
}
