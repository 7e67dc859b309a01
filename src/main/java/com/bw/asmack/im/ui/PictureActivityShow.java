/*
 * Opens the device camera as soon as the screen is created, shows the returned thumbnail, and
 * saves it under an Acrophone/picture folder on external storage. The camera result arrives in
 * onActivityResult, which fills the bitmap and photo_name fields. The finish button later reads
 * those fields to pick the result sent back to the caller. A cancelled capture finishes the screen
 * at once, passing the camera's result code through.
 */
package com.bw.asmack.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class PictureActivityShow extends BaseScreen implements View.OnClickListener {

	private static String TAG = PictureActivityShow.class.getCanonicalName();
	private ImageView imageview;
	private Button btn_finish;
	private String photo_name, file_name;
	/**
	 * Used as the result code, not a request code, when the finish button hands back a saved
	 * photo.
	 */
	private final int requestCodefromImage = 101;
	private int requestCode = 1;
	private Bitmap bitmap = null;
	/**
	 * Result code the finish button sends when no bitmap is held, for example after the storage
	 * check failed or the file could not be opened.
	 */
	private int resultCode = 10;

	protected PictureActivityShow(SCREEN_TYPE type, String id) {
		super(type, id);
	}

	public PictureActivityShow() {
		super(SCREEN_TYPE.CHAT_T, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_show);
		imageview = (ImageView) findViewById(R.id.picture_view);
		btn_finish = (Button) findViewById(R.id.finish_btn);
		btn_finish.setOnClickListener(this);
		// The capture request goes out on every create, with request code 1; onActivityResult does
		// not check which request answered.
		Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(intent_photo, requestCode);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(PictureActivityShow.this, getResources().getString(R.string.noSDCard), Toast.LENGTH_SHORT).show();
			} else {
				// Without an output location in the intent, the camera returns only a small
				// thumbnail bitmap in the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
				imageview.setImageBitmap(bitmap);
				new DateFormat();
				// The name is built from the current time, and only this name, not the full path,
				// is later handed back to the caller.
				photo_name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				FileOutputStream fos = null;
				String path = Environment.getExternalStorageDirectory() + "/Acrophone/picture";
				File file = new File(path);
				if (!file.exists()) {
					// mkdirs also creates any missing parent folders; if opening the file
					// still fails, it is caught below.
					file.mkdirs();
				}
				file_name = path + "/" + photo_name;
				try {
					fos = new FileOutputStream(file_name);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Clearing the bitmap makes the finish button report resultCode instead of a
					// photo name, though the image stays on screen.
					bitmap = null;
				} finally {
					// the stream stays null when the file could not be opened
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			// Here resultCode is the method parameter, which hides the field, so the caller
			// receives the camera's own code.
			this.setResult(resultCode);
			this.finish();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.finish_btn: // 完成
			// A non-null bitmap means the photo was both received and its file opened.
			if (bitmap != null) {
				Intent intent = new Intent();
				intent.putExtra("image", photo_name);
				this.setResult(requestCodefromImage, intent);
			} else {
				this.setResult(resultCode);
			}
			this.finish();
			break;
		default:
			break;
		}
	}
}
