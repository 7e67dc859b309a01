package com.bw.acrophone.Utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;

import java.util.Observable;
import java.util.Observer;

import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.utils.NgnObservableList;

/*
 * The ContactOrganizeSeparatedAdapter class utilizes the SeparatedListAdapter in order
 * to create headers for the ListView.
 * The organization of the headers are determined in the updateSections function
 * and the actual headers are rendered in the getHeaderView function.
 */
public class ContactOrganizeSeparatedAdapter extends SeparatedListAdapter implements Observer {
	
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final Handler mHandler;
	private final NgnObservableList<NgnContact> mContacts;

	/**
	 * Registers on the shared contact list and builds the sections at once, so the list has
	 * headers before the first contact change arrives.
	 */
	public ContactOrganizeSeparatedAdapter(Context context) {
		super(context);
		
		mContext = context;
		// The Handler binds to the constructing thread's Looper. update() posts to it, so every
		// section rebuild and notifyDataSetChanged run on that thread, not on the thread that
		// notified.
		mHandler = new Handler();
		mInflater = LayoutInflater.from(mContext);;
		
		mContacts = Engine.getInstance().getContactService().getObservableContacts();
		mContacts.addObserver(this);
		
		updateSections();
        notifyDataSetChanged();  //this tells the list view to update the numbers 
	}
	 
	@Override
	protected void finalize() throws Throwable {
		Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
		super.finalize();
	}
	
	/*
	 * This function determines the headers and the items which appear in them.
	 */
	private void updateSections() {
		// Sections are cleared first because update() calls this on every contact change. Without
		// it each rebuild would add three more groups.
		clearSections();
		
		String GroupName = mContext.getString(R.string.string_contact_organize_group1);
		ContactOrganizeAdapter Adapter = new ContactOrganizeAdapter(mContext, GroupName);
		addSection(GroupName, Adapter);

		String ItemName = mContext.getString(R.string.string_contact_organize_group1_item1);
		Adapter.addItem(ItemName);
		ItemName = mContext.getString(R.string.string_contact_organize_group1_item2);
		Adapter.addItem(ItemName);
		ItemName = mContext.getString(R.string.string_contact_organize_group1_item3);
		Adapter.addItem(ItemName);
		
		
		GroupName = mContext.getString(R.string.string_contact_organize_group2);
		Adapter = new ContactOrganizeAdapter(mContext, GroupName);
		addSection(GroupName, Adapter);

		ItemName = mContext.getString(R.string.string_contact_organize_group2_item1);
		Adapter.addItem(ItemName);
		

		GroupName = mContext.getString(R.string.string_contact_organize_group3);
		Adapter = new ContactOrganizeAdapter(mContext, GroupName);
		addSection(GroupName, Adapter);

		ItemName = mContext.getString(R.string.string_contact_organize_group3_item1);
		Adapter.addItem(ItemName);
		ItemName = mContext.getString(R.string.string_contact_organize_group3_item2);
		Adapter.addItem(ItemName);
		ItemName = mContext.getString(R.string.string_contact_organize_group3_item3);
		Adapter.addItem(ItemName);
		ItemName = mContext.getString(R.string.string_contact_organize_group3_item4);
		Adapter.addItem(ItemName);
	}
	
	/*
	 * Creates the GUI rendering for each header in the list view.
	 * @param The position of the element in the list.
	 * @param The caller's view, which can be null.
	 * @param The parent of the caller.
	 * @param The adapter associated with the header.
	 */
	@Override
	protected View getHeaderView(int position, View convertView, ViewGroup parent, Adapter adapter){
		// A recycled header view is reused as is. A new one is inflated with the parent for layout
		// params but not attached, because the list attaches it itself.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_enterprise_header, parent, false);
		}
		
		TextView tvGroupName = (TextView)convertView.findViewById(R.id.tv_name);
		// This cast holds because updateSections only ever adds ContactOrganizeAdapter sections.
		tvGroupName.setText(((ContactOrganizeAdapter)adapter).getSectionText());
		
		TextView tvItemCount = (TextView)convertView.findViewById(R.id.tv_count);
		tvItemCount.setText("123");
		return convertView;
	}
	
	/*
	 * activates on contact changes and initiates a change in the organization tree.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// update runs on whichever thread notified the contact list. Posting moves the rebuild
		// onto the Handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateSections();
		        notifyDataSetChanged();  //this tells the list view to update
			}
		});
	}

}
