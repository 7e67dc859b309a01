/*
 * Full-screen pager over a chat's image messages, loaded from MessageDao for the "jid" extra and
 * opened on the newest message whose file name matches the "fileName" extra. Each page is a
 * DefPhoto: msgType 1 messages load by file name, others by file path, with an optional
 * view-original button whose use is saved back to the database. A long press offers forwarding,
 * which returns path, name and type as the activity result and finishes, or saving, which copies
 * the image into a folder on external storage in the background and adds it to the gallery.
 */
package com.bw.asmack.im.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.smssdk.gui.R;

import com.bw.acrophone.Screens.BaseScreen;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;
import com.bw.uk.co.senab.photoview.DefPhoto;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageActivity extends BaseScreen{

	/**
	 * 显示大图图片界面，在这个界面上小园的页数等信息
	 */
	private static String TAG = ImageActivity.class.getCanonicalName();
	/**
	 * Result-intent keys written by forwardImg.
	 */
	public static final String EXTRA_IMG_PATH = "message_img_path";
	public static final String EXTRA_FILE_NAME = "message_file_name";
	public static final String EXTRA_IMG_TYPE = "message_img_type";
	/**
	 * Gallery description for saved images, built once when the class loads.
	 */
	public static final String SAVE_FROM_STR = "保存自" + FecUtil.getClientName();
	private ViewPager mViewPager;
	private List<IMMessage> mImages = new ArrayList<IMMessage>();
	public ImageActivity() {
		super(SCREEN_TYPE.CONTACT_UC_SEARCH_T, TAG);
	}
	protected ImageActivity(SCREEN_TYPE eScreenType, String id) {
		super(eScreenType, id);
	}

	 @Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  mViewPager = new HackyViewPager(this);
	  setContentView(mViewPager);
	  Bundle bundle = this.getIntent().getExtras();
	  String jid = bundle.getString("jid");
	  String fileName = bundle.getString("fileName");
	  mImages = MessageDao.getInstance().getImageMessages(jid);
	  // Scans from the last message back, so when several share the file name the latest wins;
	  // with no match the pager opens on the last message.
	  int current = mImages.size() - 1;
	  for (int i = current; i > -1; i--) {
		  if (mImages.get(i).getFileName().equals(fileName)) {
			  current = i;
			  break;
		  }
	  }
	  mViewPager.setAdapter(new IamgePagerAdapter(mImages));
	  mViewPager.setCurrentItem(current);
	  // Keeps up to six pages on each side of the current one alive.
	  mViewPager.setOffscreenPageLimit(6);
	  
	   
	 }
	 
	 private void forwardImg(String imgPath, String fileName,int msgType) {
		 Intent data = new Intent();
		 data.putExtra(EXTRA_IMG_PATH, imgPath);
		 data.putExtra(EXTRA_FILE_NAME, fileName);
		 data.putExtra(EXTRA_IMG_TYPE, msgType);
		 ImageActivity.this.setResult(RESULT_OK, data);
		 finish();
	 }
	 
	 private void saveImg(final String imgPath, final String fileName,final int msgType) {
		 /**
		  * 异步保存图片
		  */
		 AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				String fromPath = null;
				// Source path by type: 0 is the cache file named by MD5FileNameGenerator over the
				// formatted URL plus ".0", 1 is PICPATH plus the file name, and any other type
				// fails at once.
				if (msgType == 0) {
					String url = FecUtil.formatAvatarUrl(imgPath);
					MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
					String fileNmae = fileNameGenerator.generate(url);
					fromPath = Util.CACHEPATH + "/" + fileNmae+".0";
				} else if (msgType == 1) {
					fromPath = Util.PICPATH + "/" + fileName;
				} else {
					return false;
				}
				Date date = new Date();
				String saveDirPath = Environment.getExternalStorageDirectory()+ "/Acrophone/gzrf/down/pic/";
				File saveDir = new File(saveDirPath);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// 用时间戳作为文件名，避免重名
				String newPath = saveDirPath + "txexport" + date.getTime()+ ".jpg";
				// The copy result decides the outcome; a FileNotFoundException while adding to the
				// gallery turns a successful copy into a failure.
				boolean isSuccess = MessageUtil.fileChannelCopy(new File(fromPath), new File(newPath));
				if (isSuccess) {
					try {
						// Adds the copy to MediaStore with the client name as title and
						// SAVE_FROM_STR as description, then asks the media scanner to index the
						// new file.
						MediaStore.Images.Media.insertImage(
								ImageActivity.this.getContentResolver(), newPath, FecUtil.getClientName(),
								SAVE_FROM_STR);
						// 保存后通知更新相册
						sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(newPath))));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					}
				}
				return isSuccess;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread, so the toasts can be shown here.
				if (result) {
					Toast.makeText(ImageActivity.this,
							"图片已经保存到 "
									+ Environment.getExternalStorageDirectory()
									+ "/Acrophone/gzrf/down/pic/文件夹", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							ImageActivity.this,
							"保存失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		task.execute(); 
	 }
	 
	 private void showImageOption(final String imgPath, final String fileName, final int msgType) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivity.this, R.style.CommonDialog);
		 // Item 0 forwards and item 1 saves; any other index is ignored.
		 builder.setItems(com.bw.acrophone.R.array.img_option, new DialogInterface.OnClickListener() {   
		        @Override
				public void onClick(DialogInterface dialog, int which) {    
		        		switch (which) {   
		        			case 0: // 转发 
		        				forwardImg(imgPath, fileName, msgType);
		        				break;   
		        			case 1: // 保存
		        				saveImg(imgPath, fileName, msgType);
		        				break;      
		        			default:   
		        				break;   
		        		}	   
		         }  
		 });  
		 builder.create().show();
	  }
	 
	 /**
	  * Uses the list passed in, so the click handler's setIsOperated changes the same objects the
	  * activity holds.
	  */
	 public class IamgePagerAdapter extends PagerAdapter {
		 
		 private List<IMMessage> mImages = new ArrayList<IMMessage>();

		 public IamgePagerAdapter(List<IMMessage> mImages) {
			super();
			this.mImages = mImages;
		 }

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			
			final DefPhoto photo = new DefPhoto(container.getContext());
			boolean isOperated = false;
			// Null or "0" means the original has not been opened; any other value means it has.
			if (mImages.get(position).getIsOperated() != null
					&& !"0".equals(mImages.get(position).getIsOperated()))// 非0代表点击过查看原图
				isOperated = true;
			if (mImages.get(position).getMsgType() == 1) {
				photo.setPhoto(mImages.get(position).getFileName(), 1,false);
			} else {
				photo.setPhoto(mImages.get(position).getFilePath(), 0,isOperated);
			}
			LogUtils.e("&&&&&&"+mImages.get(position).getFileSize()+"&&&&&"+mImages.get(position).getFilePath());
			String fileSize=mImages.get(position).getFileSize();
			photo.setOriginal(fileSize,isOperated,mImages.get(position).getMsgType());
			// The original button gets a handler only for a non-empty size other than "0" that has
			// not been opened yet. Clicking marks the message "1", saves that to the database and
			// reloads the page from its file path in full.
			if(fileSize!=null&&!"0".equals(fileSize)){
				if(!isOperated){
					photo.btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mImages.get(position).setIsOperated("1");//1代表点击过查看原图
							MessageDao.getInstance().updateMessageOperated(mImages.get(position));
							photo.setPhoto(mImages.get(position).getFilePath(), 0,true);
							
						}
					});
				}
			}
			container.addView(photo, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			photo.setLongClick(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showImageOption(mImages.get(position).getFilePath(), 
							mImages.get(position).getFileName(),
							mImages.get(position).getMsgType());
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}
	 }
}
