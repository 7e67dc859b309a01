/*
 * When the copy button is pressed, copies the files in the app's private "bugly" and "crashrecord"
 * directories into Acrophone/bugly on external storage, then shows a "Done" toast. copyFile does
 * each copy as text, line by line.
 */
package com.fenvero.acrophone.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenvero.acrophone.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DebugFileActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_file);

		Button btn = (Button) findViewById(R.id.copy);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File cache = getApplicationContext().getDir("bugly",
						MODE_PRIVATE);
				// A failure on one file is printed and the loop moves on, so the other files are
				// still copied.
				for (File file : cache.listFiles()) {
					try {
						copyFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				cache = getApplicationContext().getDir("crashrecord",
						MODE_PRIVATE);
				for (File file : cache.listFiles()) {
					try {
						copyFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Toast.makeText(DebugFileActivity.this, "Done",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Both source directories go into the same target folder. FileWriter truncates an existing
	 * file, so a crashrecord file with the same name as a bugly file replaces that copy.
	 */
	private void copyFile(File file) throws IOException {
		String path = Environment.getExternalStorageDirectory()
				+ "/Acrophone/bugly/";
		if (!new File(path).exists())
			new File(path).mkdirs();
		path += file.getName();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			File newFile = new File(path);
			if (!newFile.exists())
				newFile.createNewFile();

			BufferedWriter writer = new BufferedWriter(new FileWriter(newFile));
			try {
				String data;
				// readLine drops each line terminator, and newLine writes the platform separator.
				// As a result, the copy always ends with a line break, and binary content is not
				// copied byte for byte.
				while ((data = reader.readLine()) != null) {
					writer.write(data);
					writer.newLine();
				}

				writer.flush();
			} finally {
				writer.close();
			}
		} finally {
			reader.close();
		}
	}
}
