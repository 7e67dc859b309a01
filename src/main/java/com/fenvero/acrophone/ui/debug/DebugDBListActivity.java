/*
 * Lists the names of the database tables from DebugDao in a plain ListView built in code, with no
 * layout file. Tapping a name opens DebugDBActivity with that name in the "table" extra.
 */
package com.fenvero.acrophone.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.data.DebugDao;

import java.util.List;

/**
 * Debug screen: the tables of the app's database; a tap shows the table (DebugDBActivity).
 */
public class DebugDBListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.debug_db_title);
		ListView listView = new ListView(this);
		setContentView(listView);

		// Final so the click listener can read it. The adapter and the listener share this one
		// list, so a position always picks the name the row shows.
		final List<String> tables = DebugDao.getInstance().getTables();
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tables));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DebugDBListActivity.this, DebugDBActivity.class);
				intent.putExtra("table", tables.get(position));
				startActivity(intent);
			}
		});
	}
}
