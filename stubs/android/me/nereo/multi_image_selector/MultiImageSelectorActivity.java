/*
 * Stand-in for multi-image-selector me.nereo.multi_image_selector.MultiImageSelectorActivity:
 * lists the device's pictures from the media store (MediaStore.Images, newest first) in a grid,
 * optionally with a camera tile first, and returns the picked files' paths.
 * Extras read: "show_camera" (boolean, default true), "max_select_count" (int, default 9),
 * "select_count_mode" (0 = pick one and return at once, 1 = pick several, default 1),
 * "default_list" (ArrayList<String> of paths picked beforehand), "is_show_original" (boolean,
 * default true: offers the "original" box).
 * Result (RESULT_OK): "select_result" (ArrayList<String> of paths), "is_original" (boolean).
 * Layout res/layout/stub_multi_image_selector.xml. Reads no setting.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.StreamFileLoader;
import com.bw.acrophone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid's adapter draws from mImages and mSelected. mImages is filled once by a background
 * media store query whose result is posted back to the UI thread. mSelected is toggled by
 * onImageClicked and capped at mMaxCount. When the camera tile is shown it takes position 0, which
 * shifts every picture's index by one. A camera shot goes into a media store entry made before the
 * capture, and that entry is deleted if the capture fails, is cancelled or leaves an empty file.
 * Each result is set by finishWith, which copies the path list and reads the original box only
 * while it is visible.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    private static final String EXTRA_SHOW_ORIGINAL = "is_show_original";
    private static final String EXTRA_RESULT = "select_result";
    private static final String EXTRA_IS_ORIGINAL = "is_original";

    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private boolean mShowCamera;
    private int mMaxCount;
    private int mMode;
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private final List<String> mImages = new ArrayList<String>();
    private GridView mGrid;
    private Button mDoneBtn;
    private CheckBox mOriginalBox;
    private ImageAdapter mAdapter;
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_multi_image_selector);
        Intent intent = getIntent();
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null && mMode == MODE_MULTI) {
            mSelected.addAll(defaults);
        }

        mOriginalBox = (CheckBox) findViewById(R.id.stub_mis_original);
        mOriginalBox.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_ORIGINAL, true) ? View.VISIBLE : View.GONE);
        mDoneBtn = (Button) findViewById(R.id.stub_mis_done);
        mDoneBtn.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.GONE);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(mSelected);
            }
        });
        updateDoneButton();

        mGrid = (GridView) findViewById(R.id.stub_mis_grid);
        mAdapter = new ImageAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mShowCamera && position == 0) {
                    openCamera();
                } else {
                    onImageClicked((String) mAdapter.getItem(position));
                }
            }
        });
        loadImages();
    }

    /** Reads the paths of the media store's pictures off the main thread. */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<String>();
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media.SIZE + ">0", null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).exists()) {
                            paths.add(path);
                        }
                    }
                } catch (SecurityException e) {
                    // no permission to read pictures: the grid stays empty
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImages.clear();
                        mImages.addAll(paths);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void onImageClicked(String path) {
        if (mMode == MODE_SINGLE) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, getString(R.string.stub_mis_max_reached, mMaxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDoneButton();
        mAdapter.notifyDataSetChanged();
    }

    /** The photo goes to a new media store entry, so no file uri leaves the app. */
    private void openCamera() {
        if (mMode == MODE_MULTI && mSelected.size() >= mMaxCount) {
            Toast.makeText(this, getString(R.string.stub_mis_max_reached, mMaxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (mCameraUri == null) {
                throw new ActivityNotFoundException();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | SecurityException e) {
            dropCameraEntry();
            Toast.makeText(this, R.string.stub_mis_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        String path = resultCode == RESULT_OK ? cameraPhotoPath() : null;
        if (path == null) {
            dropCameraEntry();
            return;
        }
        ArrayList<String> result = new ArrayList<String>();
        if (mMode == MODE_MULTI) {
            result.addAll(mSelected);
        }
        result.add(path);
        finishWith(result);
    }

    private String cameraPhotoPath() {
        if (mCameraUri == null) {
            return null;
        }
        Cursor cursor = getContentResolver().query(mCameraUri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).length() > 0) {
                    return path;
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void dropCameraEntry() {
        if (mCameraUri != null) {
            try {
                getContentResolver().delete(mCameraUri, null, null);
            } catch (SecurityException ignored) {
                // the entry was not ours to remove
            }
            mCameraUri = null;
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(paths));
        data.putExtra(EXTRA_IS_ORIGINAL, mOriginalBox.getVisibility() == View.VISIBLE && mOriginalBox.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateDoneButton() {
        mDoneBtn.setText(getString(R.string.stub_mis_done, mSelected.size(), mMaxCount));
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mShowCamera ? (position == 0 ? null : mImages.get(position - 1)) : mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mShowCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int side = mGrid.getColumnWidth() > 0 ? mGrid.getColumnWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (getItemViewType(position) == 0) {
                TextView camera = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                camera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(0xFF4A4F56);
                camera.setTextColor(Color.WHITE);
                camera.setText(R.string.stub_mis_camera);
                return camera;
            }
            FrameLayout cell;
            ImageView image;
            CheckBox check;
            if (convertView instanceof FrameLayout) {
                cell = (FrameLayout) convertView;
                image = (ImageView) cell.getChildAt(0);
                check = (CheckBox) cell.getChildAt(1);
            } else {
                cell = new FrameLayout(parent.getContext());
                image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFF33363B);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                check = new CheckBox(parent.getContext());
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
            String path = (String) getItem(position);
            check.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.GONE);
            check.setChecked(mSelected.contains(path));
            Glide.with(MultiImageSelectorActivity.this).using(new StreamFileLoader(MultiImageSelectorActivity.this))
                    .load(new File(path)).centerCrop().into(image);
            return cell;
        }
    }
}
