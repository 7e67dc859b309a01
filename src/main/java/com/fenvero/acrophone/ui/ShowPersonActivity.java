/*
 * Shows the signed-in user's profile card and lets the user edit work phone, both mobiles, email,
 * fax, password and avatar. On create it asks the XMPP contact manager for the user's vcard. The
 * callback fills mVcard and posts a code to mHandler, which copies mVcard into the views on the
 * main thread. At the same time an AsyncTask loads the enterprise-contact and user records through
 * HTTP services. Edit dialogs store the new value in a string field and in those records, then
 * push them with editEnterprice and editUser. The avatar goes from the image selector to the
 * system crop, is resized into three PNGs and handed to an upload service; a broadcast of the
 * upload result drives saveAvatarToServer, which writes the image paths into the vcard.
 */
package com.fenvero.acrophone.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.acrophone.notify.bean.EnterpriseContacts;
import com.bw.acrophone.notify.bean.ServiceAddress;
import com.bw.acrophone.notify.bean.ServiceGetIdbyUcid;
import com.bw.acrophone.notify.bean.User;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.ContextVcard;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.privilege.service.EditEnterpriseService;
import com.fenvero.acrophone.privilege.service.EditPwdService;
import com.fenvero.acrophone.privilege.service.EditUserService;
import com.fenvero.acrophone.privilege.service.GetEnterpriseContactsByIdService;
import com.fenvero.acrophone.privilege.service.GetEnterpriseContactsIdListByUCIdListService;
import com.fenvero.acrophone.privilege.service.GetUserByIdService;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.model.Vcard;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ShowPersonActivity extends BaseScreen implements View.OnClickListener{
    
	/**
	 * Used as the log tag and as the screen id passed by the no-argument constructor.
	 */
	private static String TAG = ShowPersonActivity.class.getCanonicalName();

    private ImageView personal_info_pic;
    private TextView personal_info_name;
     
    /**
     * Path of the image handed to the crop step. It is replaced by the selector's first pick and,
     * being static, keeps its last value across instances.
     */
    private static String photo_name = MessageConstant.PICTURE_DIR + "temp.jpg";
    
    private ImageButton mBackIbtn;
    
    private RelativeLayout personal_pic;
    private RelativeLayout personal_name;

    private RelativeLayout mEditPwdRl;
    
    private TextView personal_info_department;
    private RelativeLayout personal_department;
    
    private TextView personal_info_UC;
    private RelativeLayout personal_UC;
    
    private TextView personal_info_worknum;
    private RelativeLayout personal_worknum;
    
    private TextView personal_info_mobile1;
    private RelativeLayout personal_mobile1;
    
    private TextView personal_info_mobile2;
    private RelativeLayout personal_mobile2;
    
    
    private TextView personal_info_email;
    private RelativeLayout personal_email;
    
    private TextView personal_info_fax;
    private RelativeLayout personal_fax;
    
    /**
     * Registered in initAndRegReceiver from onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    
    /**
     * Working copy of the user's vcard. sendToVcard overwrites it from each server reply, and
     * edited fields are copied into it before refreshes and saves.
     */
    protected Vcard mVcard; 
    
    /**
     * Message codes handled by mHandler. GET_VCARD_FAIL and UPDATE_VCARD_TIME_OUT reach empty
     * cases there, so nothing on screen changes for them.
     */
    protected final int UPDATE_VCARD_TIME_OUT = 0;
    protected final int GET_VCARD_SUCCES = 1;
    protected final int GET_VCARD_FAIL = 2;
    protected static final int SAVE_VCARD_SUCCESS = 3;
    protected final int UPDATE_AVATAR_SUCCESS = 4;
    protected final int UPDATE_AVATAR_FAILED = 5;
    
    /**
     * Last values confirmed in the edit dialogs. Each stays null until its dialog is confirmed,
     * and saveVcard and editEnterprice copy only the non-null ones into mVcard.
     */
    protected String fax;
    protected String email;
    protected String worknum;
    protected String mobile1;
    protected String mobile2;
    
    /**
     * Records sent to the edit services. onCreate creates them empty; getEnterpriseContacts
     * replaces them when its lookups return data.
     */
    private EnterpriseContacts enterpriseContacts;
    private User user;

    /**
     * Request codes for startActivityForResult. REQUST_CAMERA is used for the multi-image selector
     * and REQUEST_CROP for the system crop activity.
     */
    private final int REQUST_CAMERA = 1001;
    private final int REQUEST_PICK = 1002;
    private final int REQUEST_CROP = 1003;
    private final int RESULT_ERROR = 1004;
    
    private Context mContext;
    
    /**
     * Progress dialog created in handleCrop. mHandler dismisses it when either avatar result code
     * arrives.
     */
    private ProgressDialog mPd;
    
    /**
     * Avatar directory plus timestamp, the common prefix of the three resized files;
     * deleteAvatarTmpFile appends the size suffixes to it.
     */
    private String tmpAvatarName;
    
    private XMPPConfiguration mXmppConfig;
    
    
    /**
     * Lets a subclass pick its own screen type and id.
     */
    protected ShowPersonActivity(SCREEN_TYPE eType, String id) {
		super(eType, id);
    }
    
	public ShowPersonActivity() {
		super(SCREEN_TYPE.SHOW_PERSON,TAG);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_personal_info);
		// The receiver is registered before the views are set up, so avatar upload broadcasts are
		// caught for as long as the activity lives.
		initAndRegReceiver();
		// Empty placeholders, so the edit dialogs have objects to write into before
		// getEnterpriseContacts finishes.
		user = new User();
		enterpriseContacts = new EnterpriseContacts();
		
		mXmppConfig = new XMPPConfiguration(this);
		mContext = this;
		
        personal_info_pic = (ImageView) findViewById(R.id.personal_info_pic);
        personal_info_name = (TextView) findViewById(R.id.personal_info_name);
        personal_info_department = (TextView) findViewById(R.id.personal_info_department);
        personal_info_UC = (TextView) findViewById(R.id.personal_info_UC);
        personal_info_worknum = (TextView) findViewById(R.id.personal_info_worknum);
        personal_info_mobile1 = (TextView) findViewById(R.id.personal_info_mobile1);
        personal_info_mobile2 = (TextView) findViewById(R.id.personal_info_mobile2);
        personal_info_email = (TextView) findViewById(R.id.personal_info_email);
        personal_info_fax = (TextView) findViewById(R.id.personal_info_fax);
        

        personal_pic = (RelativeLayout) findViewById(R.id.personal_pic);
        personal_name = (RelativeLayout) findViewById(R.id.personal_nickname);
        personal_department = (RelativeLayout) findViewById(R.id.personal_department);
        personal_UC = (RelativeLayout) findViewById(R.id.personal_UC);
        personal_worknum = (RelativeLayout) findViewById(R.id.personal_worknum);
        personal_mobile1 = (RelativeLayout) findViewById(R.id.personal_mobile1);
        personal_mobile2 = (RelativeLayout) findViewById(R.id.personal_mobile2);
        personal_email = (RelativeLayout) findViewById(R.id.personal_email);
        personal_fax = (RelativeLayout) findViewById(R.id.personal_fax);
        
        
       
        mBackIbtn = (ImageButton) findViewById(R.id.ibtn_back);
        mEditPwdRl = (RelativeLayout) findViewById(R.id.rl_edit_pwd);
        
        mEditPwdRl.setOnClickListener(this);
        mBackIbtn.setOnClickListener(this);
        personal_pic.setOnClickListener(this);
        personal_email.setOnClickListener(this);
        personal_fax.setOnClickListener(this);
        personal_worknum.setOnClickListener(this);
        personal_mobile1.setOnClickListener(this);
        personal_mobile2.setOnClickListener(this);
        
        // The jid takes the form loginName@host; the handler and saveAvatarToServer build it the
        // same way.
        String jid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;
        Vcard myVcard = FecUtil.getMyLocalVcard(jid);
        if (myVcard != null) {
        	LogUtils.e(myVcard.getImageL()+"*****");
        }
        // Shows the avatar from the locally stored vcard at once, without waiting for the server
        // vcard.
        if (myVcard != null && !TextUtils.isEmpty(myVcard.getImageL())) {
        	BitmapHelp.getInstance(mContext).display(personal_info_pic, FecUtil.formatAvatarUrl(myVcard.getImageL()));
		}
        
         
        // The UC number is taken straight from the login name; parseVcardInfo never sets this
        // view.
        personal_info_UC.setText(ConnectionUtils.loginName);
       
         // mVcard must exist before load, because the callback writes into it through sendToVcard.
         // load returns without waiting, and the outcome arrives later as GET_VCARD_SUCCES or
         // GET_VCARD_FAIL.
         try {
             mVcard = new Vcard();
             load(jid);
         } catch (XMPPException e) {
			e.printStackTrace();
         } catch(Exception e){
        	 e.printStackTrace();
         }
         // Starts the background fetch of the enterprise-contact and user records for this login
         // name.
         getEnterpriseContacts(ConnectionUtils.loginName);
         
    }
	
	/**
	 * Builds the avatar-upload receiver. On success it removes the local temporary files and
	 * passes the uploaded name to saveAvatarToServer; on failure it removes them and posts
	 * UPDATE_AVATAR_FAILED.
	 */
	public void initAndRegReceiver(){
    	mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(Util.AVATAR_UPLOAD_SUCCESS.equals(intent.getAction())){
					deleteAvatarTmpFile();
					// saveAvatarToServer appends the _256, _96 and _32 suffixes to the "fileName"
					// extra to build the image paths.
					saveAvatarToServer(intent.getStringExtra("fileName"));
				} else if(Util.AVATAR_UPLOAD_FAILED.equals(intent.getAction())) {
					deleteAvatarTmpFile();
				    mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
				}
			}
		};
		IntentFilter filter = new IntentFilter();			
		filter.addAction(Util.AVATAR_UPLOAD_SUCCESS);
		filter.addAction(Util.AVATAR_UPLOAD_FAILED);
		
		registerReceiver(mReceiver,filter);
    }
	
	 /**
	  * Created with the no-argument constructor while the activity is built, so it runs on the
	  * main thread. XMPP callbacks and background work update views only by posting codes here.
	  */
	 public  Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            // mVcard already holds the edited values, because editEnterprice copied them in
	            // before sending, so the redraw shows the new data.
	            case SAVE_VCARD_SUCCESS:
	            	 Toast.makeText(ShowPersonActivity.this, "操作成功",Toast.LENGTH_LONG).show();
                     parseVcardInfo();
	            	break;
	            case GET_VCARD_SUCCES:
	            	parseVcardInfo();
	            	break;
	            case GET_VCARD_FAIL:
	            	
	            	break;
	            case UPDATE_VCARD_TIME_OUT:
	            	
	            	break;
	            // Reloads the picture from the local vcard for this jid; saveAvatarToServer
	            // updates local records with the new paths before it posts this code.
	            case UPDATE_AVATAR_SUCCESS:
	            	if (mPd != null && mPd.isShowing()) {
	            		mPd.dismiss();
					}
	            	

	                String jid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;
	                Vcard myVcard = FecUtil.getMyLocalVcard(jid);
	                if (myVcard != null && !TextUtils.isEmpty(myVcard.getImageL())) {
	                	BitmapHelp.getInstance(mContext).display(personal_info_pic, FecUtil.formatAvatarUrl(myVcard.getImageL()));
					}
	            	Toast.makeText(ShowPersonActivity.this, "头像更新成功", Toast.LENGTH_SHORT).show();
	            	break;
	            case UPDATE_AVATAR_FAILED:
	            	if (mPd != null && mPd.isShowing()) {
	            		mPd.dismiss();
					}
	            	Toast.makeText(ShowPersonActivity.this, "头像更新失败，请重试", Toast.LENGTH_SHORT).show();
	            	break;
	            }
	        };
	    };
	
	/**
	 * Copies the display fields of mVcard into the views. It touches views, so callers reach it
	 * through mHandler rather than from callback threads.
	 */
	protected void parseVcardInfo(){
		personal_info_department.setText(mVcard.getDepartment());
		personal_info_name.setText(mVcard.getName());
	    personal_info_email.setText(mVcard.getEmail());
	    personal_info_fax.setText(mVcard.getFax());
	    personal_info_worknum.setText(mVcard.getOffictTel());
	    personal_info_mobile1.setText(mVcard.getMobile1());
	    personal_info_mobile2.setText(mVcard.getMobile2());
	    Log.e("------vcard","------"+mVcard.getUcnum()+"==="+mVcard.getDepartment()+"==="+mVcard.getName()+"==="+mVcard.getOffictTel());
	}

	@Override
	public void onClick(View v) {
		// A new EditText and builder are made on every click, even for back, avatar and password,
		// which don't use them. Each dialog's confirm listener reads this same EditText.
		final EditText et = new EditText(ShowPersonActivity.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(ShowPersonActivity.this,R.style.CommonDialog);
		switch (v.getId()) {
		case R.id.ibtn_back:
			back();
			break;
		// Opens the selector in single-pick mode with at most one image and the camera option
		// shown. The result comes back under REQUST_CAMERA and onActivityResult passes it to the
		// crop step.
		case R.id.personal_pic:
			 
		        int selectedMode = 0;
		        boolean showCamera = true;
		        int maxNum = 1;
		        Intent intent = new Intent(ShowPersonActivity.this, MultiImageSelectorActivity.class);
		        intent.putExtra("show_camera", showCamera);
		        intent.putExtra("max_select_count", maxNum);
		        intent.putExtra("select_count_mode", selectedMode);
		        intent.putExtra("is_show_original", false);
		        startActivityForResult(intent, REQUST_CAMERA); 
		 
			break;
		case R.id.rl_edit_pwd:
			showEditPwdDialog();
			break;
		case R.id.personal_worknum:
			
			// Digits only, at most 20 characters, with the cursor placed after the current value.
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
	        et.setText(personal_info_worknum.getText().toString());
	        et.setSelection(et.getText().length());
	        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
	        
			builder.setTitle(R.string.personal_info_change_worknum);
			builder.setView(et);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(TextUtils.isEmpty(et.getText().toString())){
						Toast.makeText(ShowPersonActivity.this,"请输入电话号码",Toast.LENGTH_LONG).show();
					}else{						
						// The work phone goes to worknum (copied into mVcard by editEnterprice),
						// to the user's telephone and to the enterprise officetel. Only
						// editEnterprice's answer refreshes the screen.
						worknum = et.getText().toString();
						user.setTelephone(worknum);
						enterpriseContacts.setOfficetel(worknum);
						editUser();
						editEnterprice();
						
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.personal_mobile1:
	        et.setInputType(InputType.TYPE_CLASS_NUMBER);
	        et.setText(personal_info_mobile1.getText().toString());
	        et.setSelection(et.getText().length());
	        // Mobile numbers are capped at 11 digits, and confirming also requires
	        // DefenceUtil.isMobileNO to accept the text.
	        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
	        
			builder.setTitle(R.string.personal_info_change_mobile1);
			builder.setView(et);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    
					 
		            if(!TextUtils.isEmpty(et.getText().toString()) && DefenceUtil.isMobileNO(et.getText().toString())){
					// mobile1 is written to both the user record and the enterprise record, so
					// both services are called.
					mobile1 = et.getText().toString();	
					user.setMobile(mobile1);
					enterpriseContacts.setMobile1(mobile1);
		            editEnterprice();
		            editUser();
					dialog.dismiss();
					
		           }else{
		        	Toast.makeText(ShowPersonActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
		           }
				  
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.personal_mobile2:
	        et.setInputType(InputType.TYPE_CLASS_NUMBER);
	        et.setText(personal_info_mobile2.getText().toString());
	        et.setSelection(et.getText().length());
	        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
	        
			builder.setTitle(R.string.personal_info_change_mobile2);
			builder.setView(et);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
			        if(!TextUtils.isEmpty(et.getText().toString()) && DefenceUtil.isMobileNO(et.getText().toString())){
					// mobile2 exists only on the enterprise record, so only editEnterprice is
					// called here.
					mobile2 = et.getText().toString();
					enterpriseContacts.setMobile2(mobile2);
		            editEnterprice();
					dialog.dismiss();
		            }else{
		            	Toast.makeText(ShowPersonActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
		             }
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.personal_email:
			
	        // Email has no input type and no format check. Only an empty value is refused, and the
	        // length is capped at 30.
	        et.setText(personal_info_email.getText());
	        et.setSelection(et.getText().length());
	        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			builder.setTitle(R.string.personal_info_change_email);
			builder.setView(et);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(TextUtils.isEmpty(et.getText().toString())){
						Toast.makeText(ShowPersonActivity.this, "请输入邮箱",Toast.LENGTH_LONG).show();
					}else{						
						email = et.getText().toString();
						enterpriseContacts.setEmail(email);
						user.setEmail(email);
						editEnterprice();
						
						editUser();
						dialog.dismiss();
					}
					
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.personal_fax:
			
	        et.setText(personal_info_fax.getText());
	        et.setSelection(et.getText().length());
	        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			
			builder.setTitle(R.string.personal_info_change_fax);
			builder.setView(et);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(TextUtils.isEmpty(et.getText().toString())){
						Toast.makeText(ShowPersonActivity.this, "请输入传真",Toast.LENGTH_LONG).show();
					}else{						
						// Fax, like mobile2, is stored only on the enterprise record.
						fax = et.getText().toString();
						enterpriseContacts.setFax(fax);
						editEnterprice();
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
		
		// Runs after the switch for every click. Once a dialog has been shown with the EditText,
		// its container gives it layout params, and the activity margins are applied to all four
		// sides. For back, avatar and password the EditText has no parent, the params are null and
		// nothing changes.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) et.getLayoutParams();
		if(layoutParams != null){
			layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
			et.setLayoutParams(layoutParams);
		}
		
	}

	/**
	 * The positive button gets its listener only after show(), because getButton needs the shown
	 * dialog. This listener replaces the default one that closes the dialog, so it stays open
	 * until setRemotePwd returns true.
	 */
	private void showEditPwdDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ShowPersonActivity.this,R.style.CommonDialog);
		builder.setTitle("修改密码");
		View view = LayoutInflater.from(ShowPersonActivity.this).inflate(R.layout.view_edit_pwd, null, false);
		
		final EditText oldPwdEt = (EditText) view.findViewById(R.id.et_old_pwd);
		final EditText newPwdEt = (EditText) view.findViewById(R.id.et_new_pwd);
		final EditText surePwdEt = (EditText) view.findViewById(R.id.et_sure_pwd);
		
		builder.setView(view);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);
		// The back key and outside touches do not close the dialog; only the two buttons do.
		builder.setCancelable(false);
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPwd = oldPwdEt.getText().toString();
				String newPwd = newPwdEt.getText().toString();
				String surePwd = surePwdEt.getText().toString();
				
				// setRemotePwd returns true only when validation passed and the request task has
				// started.
				boolean dismiss = setRemotePwd(oldPwd,newPwd,surePwd);
				if (dismiss) {
					dialog.dismiss();
				}
			}
		});
		
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}

	
	
	/**
	 * 远程设置密码
	 * @param oldPwd
	 * @param newPwd
	 * @param surePwd
	 * @return
	 */
	private boolean setRemotePwd(final String oldPwd, final String newPwd,String surePwd) {
		// Holds true only once the request task is started; every validation failure leaves it
		// false.
		boolean fail = false; 
		// Checks run in this order: old password empty, new password empty, new password under 6
		// characters, confirmation differs. The first failure shows a toast. Example: new "12345"
		// with confirm "12345" stops at the length check.
		if(TextUtils.isEmpty(oldPwd)){
			
			Toast.makeText(ShowPersonActivity.this, "原密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(newPwd)){
			
			Toast.makeText(ShowPersonActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(newPwd.length()<6){
			Toast.makeText(ShowPersonActivity.this, "新密码不能低于6位", Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.equals(surePwd, newPwd)){
			
			Toast.makeText(ShowPersonActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			
			AsyncTask<Void, Void, ServiceAddress> task = new AsyncTask<Void, Void, ServiceAddress>() {

				@Override
				protected ServiceAddress doInBackground(Void... params) {
					EditPwdService editPwdService = new EditPwdService(ShowPersonActivity.this);
					ServiceAddress result =editPwdService.editRemotePwd(oldPwd, newPwd);
					return result;
				}
				
				@Override
				protected void onPostExecute(ServiceAddress result) {
					if (result == null) {
						
						Toast.makeText(getApplicationContext(), "网络异常，更新失败", Toast.LENGTH_SHORT).show();
					}else{
						
						Toast.makeText(getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				
			};
			task.execute();
			fail = true;
		}
		
		return fail;
	}
	

    /**
     * Copies the non-null edited fields into mVcard and calls save on a background thread. A true
     * result only means save threw nothing; the server's answer to the update arrives separately
     * through save's callback.
     */
    protected void saveVcard(){
    	if(fax!=null){
    	    mVcard.setFax(fax);
    	}
    	if(email!=null){
    		this.mVcard.setEmail(email);
    	}
    	if(worknum!=null){
    		this.mVcard.setOffictTel(worknum);
    	}
    	if(mobile1!=null){
    		mVcard.setMobile1(mobile1);
    	}
    	if(mobile2!=null){
    		mVcard.setMobile2(mobile2);
    	}
    	new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = false;
				try {
					save(mVcard);
					result = true;
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}
			protected void onPostExecute(Boolean result) {
				if(result){
					Toast.makeText(ShowPersonActivity.this, "个人名片保存成功", Toast.LENGTH_SHORT).show();
					try {
						// Reloads using the jid that sendToVcard stored from the last server
						// reply.
						load(mVcard.getJid());
					} catch (XMPPException e) {
						e.printStackTrace();
					} 
				} else {
					Toast.makeText(ShowPersonActivity.this, "个人名片保存失败，请重试", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();	
    }

    /**
     * Sends the update only when the name is non-empty. A RESULT reply posts SAVE_VCARD_SUCCESS;
     * any other reply is only logged.
     */
    public void save(final Vcard mVcard) throws XMPPException {
       
        if(!mVcard.getName().isEmpty()){
        XmppEngine.getInstance().getContactManager().updateContextVcard(mVcard, new XmppCallback() {
        	  @Override
        	  public void callback(Packet packet) {
        	      ContextVcard iq = (ContextVcard)packet;
        	      if (iq.getType() == IQ.Type.RESULT) {
        	    	  Log.d(TAG, "save contactvcard sucess-");
        	    	  mHandler.sendEmptyMessage(SAVE_VCARD_SUCCESS);
        	      } else{
        	    	  Log.d(TAG, "save contactvcard fail");
        	      }
        	  }
        	});
        }
        else{
        	Toast.makeText(this, "个人名片保存失败，请重新尝试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Copies every field of the server reply into mVcard, except the UC number, which comes from
     * the login name. It runs on the callback thread, so views are updated later through mHandler.
     */
    protected void sendToVcard(ContextVcard contextVcard) {
    	mVcard.setId(contextVcard.getId());
        mVcard.setName(contextVcard.name);
        mVcard.setUcnum(ConnectionUtils.loginName);
        mVcard.setUCoutflag(contextVcard.ucoutflag);
        mVcard.setOffictTel(contextVcard.officetel);
        mVcard.setOfficeteloutflag(contextVcard.officeteloutflag);
        mVcard.setMobile1(contextVcard.mobile1);
        mVcard.setMobile1outflag(contextVcard.mobile1outflag);
        mVcard.setMobile2(contextVcard.mobile2);
        mVcard.setMobile2outflag(contextVcard.mobile2outflag);
        mVcard.setEmail(contextVcard.email);
        mVcard.setFax(contextVcard.fax);
        mVcard.setDepartment(contextVcard.department);
        mVcard.setPinyin(contextVcard.pinyin);
        mVcard.setPinyinshort(contextVcard.pinyinshort);
        mVcard.setImageL(contextVcard.imageL);
        mVcard.setImageM(contextVcard.imageM);
        mVcard.setImageS(contextVcard.imageS);
        mVcard.setJid(contextVcard.getJid());
        LogUtils.e(mVcard.ucnum+"-"+mVcard.imageL+mVcard.name+mVcard.getOffictTel()+contextVcard.officetel);
    }
    
    /**
     * Asynchronous lookup. The callback fills mVcard and posts GET_VCARD_SUCCES for a RESULT
     * reply, and posts GET_VCARD_FAIL otherwise.
     */
    public void load(String jid) throws XMPPException {
        XmppEngine.getInstance().getContactManager().getContextVcard(jid, new XmppCallback() {
        	
        	  @Override
        	  public void callback(Packet packet) {
        	      ContextVcard iq = (ContextVcard)packet;
        	      if (iq.getType() == IQ.Type.RESULT) {
        	    	  sendToVcard(iq);
        	    	  Log.d(TAG, "log contactvcard sucess-");
        	    	  mHandler.sendEmptyMessage(GET_VCARD_SUCCES);
        	      } else {
        	    	  Log.d(TAG, "log contactvcard fail");
        	    	  mHandler.sendEmptyMessage(GET_VCARD_FAIL);
        	      }
        	  }
        	});   
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    	// REQUEST_PICK crops the returned Uri, and REQUST_CAMERA crops the selector's first path.
    	// REQUEST_CROP is handled for any result code, so a cancelled crop reaches handleCrop and
    	// is reported as a failure.
    	if(requestCode == REQUEST_PICK && resultCode == RESULT_OK){
    		beginCrop(result.getData());
    	}else if(requestCode == REQUST_CAMERA && resultCode == RESULT_OK){
				    ArrayList<String> pickedImageList = result.getStringArrayListExtra("select_result");
				    // With an empty list, photo_name keeps its earlier value (at first, temp.jpg
				    // in the picture directory), and that file is cropped.
				    if (pickedImageList.size() > 0) {
				    	photo_name = pickedImageList.get(0);
				    }
					beginCrop(Uri.fromFile(new File(photo_name)));			 
		}else if(requestCode == REQUEST_CROP){
    		handleCrop(resultCode, result);
    	}
    }
    
    /**
     * 打开系统自带的裁剪图片的intent
     */
    private void beginCrop(Uri source) {
    	// The crop output is written into the avatar directory, so the directory is created first
    	// when missing.
    	File path = new File(ConnectionUtils.avatar);
		if (!path.exists()) {
			path.mkdirs();
		}
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Forces a 1:1 crop and writes the result as PNG to tmp_avatar.png, the name handleCrop
        // reads back.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", Uri.fromFile(new File(ConnectionUtils.avatar, "tmp_avatar.png")));
        intent.putExtra("outputFormat", "PNG");
        startActivityForResult(intent, REQUEST_CROP);
    }
    
    /**
     * 处理系统裁剪图片返回的intent
     * @param resultCode
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
    	// The progress dialog stays up until mHandler gets an avatar result code. A missing crop
    	// file posts the failure code straight away.
    	if (resultCode == RESULT_OK) {
    		mPd = new ProgressDialog(this);
    		mPd.setMessage(getString(R.string.progress_operate));
    		mPd.show();
    		File f = new File(ConnectionUtils.avatar,"tmp_avatar.png");
    		if(f.exists()){
    			updateAvatar(Uri.fromFile(f));
    		} else {
    			mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
    		}
        } else {
        	mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
        }
    }
    
    private void updateAvatar(Uri uri) {
    	// yyyyMMddHHmmss gives a 14-digit name. It is used without a directory for the upload and
    	// with the avatar directory for the local files.
    	SimpleDateFormat sdf   =   new SimpleDateFormat("yyyyMMddHHmmss");
    	String now = sdf.format(new Date());
    	
    	tmpAvatarName = ConnectionUtils.avatar + now;
    	// For a timestamp T this writes T_32.png, T_96.png and T_256.png in the avatar directory,
    	// each resized to the size given by the last argument.
    	Util.saveHeadToSdcard(uri.getPath(), ConnectionUtils.avatar + now + "_32.png", 32);
    	Util.saveHeadToSdcard(uri.getPath(), ConnectionUtils.avatar + now + "_96.png", 96);
    	Util.saveHeadToSdcard(uri.getPath(), ConnectionUtils.avatar + now + "_256.png", 256);
    	
    	uploadAvatar(now);
    }
    
    /**
     * Starts this app's service for the action "connect_update_ftp_service" with the same local
     * and remote name and the upload type "head". mReceiver then waits for an
     * AVATAR_UPLOAD_SUCCESS or AVATAR_UPLOAD_FAILED broadcast.
     */
    private void uploadAvatar(String fileName) {
    	Bundle bundle=new Bundle();
   	   	bundle.putString("localFileName", fileName);
  	   	bundle.putString("remoteFileName", fileName);
  	   	bundle.putString("uploadType", "head");
  	    Intent intent=new Intent();
  	    intent.putExtras(bundle);
  	    intent.setAction("connect_update_ftp_service");
  	    intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
  	    startService(intent);
  	}
    
    /**
     * Deletes the crop output and the three resized files. If tmpAvatarName is still null, the
     * paths start with "null", do not exist, and are skipped.
     */
    private void deleteAvatarTmpFile() {
    	File f = new File(ConnectionUtils.avatar, "tmp_avatar.png");
		if(f.exists()){
			f.delete();
		}
		File f1 = new File(tmpAvatarName + "_32.png");
		if(f1.exists()){
			f1.delete();
		}
		File f2 = new File(tmpAvatarName + "_96.png");
		if(f2.exists()){
			f2.delete();
		}
		File f3 = new File(tmpAvatarName + "_256.png");
		if(f3.exists()){
			f3.delete();
		}
    }
    
    /**
     * Fetches the server vcard first, so the update carries the server's current values for every
     * field except the three image paths set below.
     */
    private void saveAvatarToServer(final String fileName) {
    	
    	LogUtils.e(mVcard.department + mVcard.name+mVcard.getOffictTel()+mVcard.getUcnum());
    	LogUtil.getLogger(getClass()).info("----start to save avatar info----" + mVcard.getName());
    	
    	final String jid = ConnectionUtils.loginName + "@" + ConnectionUtils.host;    	
    	
    	try {
			XmppEngine.getInstance().getContactManager().getContextVcard(jid, new XmppCallback(){
				  @Override
				  public void callback(Packet packet) {
					  
					  ContextVcard iq = (ContextVcard)packet;				  

					  if (iq.getType() == IQ.Type.RESULT) {
						  sendToVcard(iq);
						  // Example: fileName "T" gives imageL
						  // headImg/enterprise/<login>@<host>/T_256.png, imageM …/T_96.png and
						  // imageS …/T_32.png. With an empty fileName the old paths are kept.
						  final String path = "headImg/enterprise/" + ConnectionUtils.loginName + "@" + ConnectionUtils.host + "/";
							if(!TextUtils.isEmpty(fileName)){
								mVcard.setImageL(path + fileName + "_256.png");
								mVcard.setImageM(path + fileName + "_96.png");
								mVcard.setImageS(path + fileName + "_32.png");
							}
							// sendToVcard sets ucnum from the login name, so this abort happens
							// only when both the server name and the login name are empty.
							if (TextUtils.isEmpty(mVcard.getName()) && TextUtils.isEmpty(mVcard.getUcnum())) {

								LogUtil.getLogger(getClass()).info("----start to save avatar info failed----" + mVcard.getName());
								mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
								return;
							}
							try {
								XmppEngine.getInstance().getContactManager().updateContextVcard(mVcard, new XmppCallback(){
								    public void callback(Packet packet) {
								        ContextVcard iq = (ContextVcard)packet;
								        if (iq.getType() == IQ.Type.RESULT) {
								        	// When the MessageDao update returns false, the local
								        	// vcard is updated through FecUtil with the large
								        	// image and mobile1 instead. The success code is
								        	// posted either way.
								        	if(!MessageDao.getInstance().updateAvatarByJid(jid,path + fileName + "_256.png", path + fileName + "_96.png", path + fileName + "_32.png")){
							    				 FecUtil.updateMyLocalVcard(jid, "", path + fileName + "_256.png", mVcard.getMobile1());
							    			}
								            mHandler.sendEmptyMessage(UPDATE_AVATAR_SUCCESS);
								        } else{
								    	  Log.d(TAG, "save contactvcard fail");
								    	  mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
								        }
								    }
								});
							} catch (XMPPException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
							}
					} else {
						mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
					}
				}
			});
		} catch (XMPPException e1) {
			e1.printStackTrace();
			mHandler.sendEmptyMessage(UPDATE_AVATAR_FAILED);
		}
    }
    
    /**
     * 当activity销毁时，注销广播
     */
    @Override
    protected void onDestroy() {
    	if(mReceiver != null){
    		unregisterReceiver(mReceiver);
    	}
    	super.onDestroy();
    }
    
    
    /**
     * 修改企业通信录
     */
    private void editEnterprice(){
    	
    	   // Copies the non-null edited fields into mVcard so the refresh after success shows
    	   // them. The request itself sends enterpriseContacts, not mVcard.
    	   if(fax!=null){
        	    mVcard.setFax(fax);
        	}
        	if(email!=null){
        		this.mVcard.setEmail(email);
        	}
        	if(worknum!=null){
        		this.mVcard.setOffictTel(worknum);
        	}
        	if(mobile1!=null){
        		mVcard.setMobile1(mobile1);
        	}
        	if(mobile2!=null){
        		mVcard.setMobile2(mobile2);
        	}
    	
    	
	   AsyncTask<Void, Void, ServiceAddress> task = new AsyncTask<Void, Void, ServiceAddress>() {

		@Override
		protected ServiceAddress doInBackground(Void... params) {
			 EditEnterpriseService editPwdService = new EditEnterpriseService(ShowPersonActivity.this);
			ServiceAddress result = editPwdService.editPerson(enterpriseContacts);
			if(result!=null){
				Log.e("lll", "editEnterprice return ==="+result.toString());
			};
			return result;
		}
		
		@Override
		protected void onPostExecute(ServiceAddress result) {
			if (result == null) {
				
				Toast.makeText(getApplicationContext(), "网络异常，更新失败", Toast.LENGTH_SHORT).show();
			}else{
				// Only the error code "2000" counts as success and posts SAVE_VCARD_SUCCESS. Any
				// other code shows the server's message, or a generic failure text when that
				// message is empty.
				if ("2000".equals(result.getErrorCode())) {
					//更新成功
					
					mHandler.sendEmptyMessage(SAVE_VCARD_SUCCESS);
				}else{
					
					Toast.makeText(getApplicationContext(), TextUtils.isEmpty(result.getErrorMessage()) ? "更新失败" : result.getErrorMessage() , Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	task.execute();
	
    }
    
    /**
     * 修改手机号码、工号、邮箱
     */
    private void editUser(){

    	// The organization id is copied from the enterprise record; before getEnterpriseContacts
    	// has filled it, it comes from the empty placeholder.
    	user.setOrganizationId(enterpriseContacts.getOrganizationId());
    	
    	 AsyncTask<Void, Void, ServiceAddress> task = new AsyncTask<Void, Void, ServiceAddress>() {

 		@Override
 		protected ServiceAddress doInBackground(Void... params) {
 			EditUserService editPwdService = new EditUserService(ShowPersonActivity.this);
 			ServiceAddress result = editPwdService.editUser(user);
 			if(result!=null){
 				Log.e("lll", "edit user return ==="+result.toString());
 			};
 			return result;
 		}
 		
 		// The answer is ignored, so a failed user update shows nothing; only editEnterprice's
 		// result refreshes the screen.
 		@Override
 		protected void onPostExecute(ServiceAddress result) {
 		 }
 	 };
 	 task.execute();
    }
    
    
   private void getEnterpriseContacts(final String ucid){
       
	   // The user id is read from XMPPConfiguration under "user_id", with an empty default.
	   final String id = mXmppConfig.getString("user_id", "");
	   
	   AsyncTask<Void, Void, EnterpriseContacts> task = new AsyncTask<Void, Void, EnterpriseContacts>() {

 		@Override
 		protected EnterpriseContacts doInBackground(Void... params) {
 			// Two-step lookup: the UC id gives an enterprise-contact id, and that id gives the
 			// full record. The user lookup afterwards uses the stored user id and runs even when
 			// the first step returns null.
 			GetEnterpriseContactsIdListByUCIdListService getPersonService = new GetEnterpriseContactsIdListByUCIdListService(ShowPersonActivity.this);
 			 ServiceGetIdbyUcid result = getPersonService.getEnterpriseContactsIdListByUCIdListService(ucid);
 			if(result!=null){
 				Log.e("lll", "serviceGetIdbyUcid return ==="+result.toString());
 				
 				GetEnterpriseContactsByIdService getEnterpriseContactsByIdService = new GetEnterpriseContactsByIdService(ShowPersonActivity.this);
 			    // Both enterpriseContacts and user are replaced from the background thread only by a
 			    // lookup that answered; a failed one keeps the empty records from onCreate, so the edit
 			    // dialogs always have objects to write into.
 			    EnterpriseContacts contacts =   getEnterpriseContactsByIdService.getEnterpriseContactsByIdService(result.getEnterpriseContactsId());
 			       if(contacts!=null){
 			    	  enterpriseContacts = contacts;
 			    	  Log.e("lll", "getEnterpriseContactsByIdService return ==="+enterpriseContacts.toString());
 			    	
 			       }
 				
 			};
 			GetUserByIdService getUserByIdService = new GetUserByIdService(ShowPersonActivity.this);
 			User loaded = getUserByIdService.getUser(id);
 			if(loaded!=null){
 				user = loaded;
 				Log.e("lll", "getUser  return ="+user.toString());	
 			}
 			// The returned record is not used, since onPostExecute is empty; the fields were
 			// already assigned on the background thread.
 			return enterpriseContacts;
 		}
 		
 		@Override
 		protected void onPostExecute(EnterpriseContacts result) {
 		}
 	   };
 	 task.execute();
	   
   } 
}
