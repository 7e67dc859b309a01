/*
 * Collects an incident report on one screen and sends it to the server in one request. Picking a
 * category from a dialog resets the form and shows only the inputs that category needs. Check
 * boxes, two radio groups and two more dialogs store the user's choices in fields such as type,
 * isRelease, isAlarm, alarmType, fireCase, hgyl and affect. A map screen started for result fills
 * the address, coordinates, city and district. On submit, isCommit checks the inputs the current
 * type requires, then uploadEvent parses the numeric fields and enqueues addEvent, closing the
 * screen when the reply's tag is 0.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.AddTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccidentUploadActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AccidentUploadActivity";
    /**
     * Request code given to startActivityForResult for the map screen; onActivityResult matches it
     * to read the chosen place.
     */
    private static final int CHOOSE_MAP = 103;
    /**
     * Filled by the generated binder during ButterKnife.bind in onCreate and set back to null in
     * onDestroy. They are package-visible so that binder can write them.
     */
    @Bind(R.id.tv_accident_type)
    TextView tvAccidentType;
    @Bind(R.id.rl_tnt)
    RelativeLayout rlTnt;
    @Bind(R.id.ll_fire)
    LinearLayout llFire;
    @Bind(R.id.rl_hg)
    RelativeLayout rlHg;
    @Bind(R.id.rl_ylzl)
    RelativeLayout rlYlzl;
    @Bind(R.id.et_ylzl)
    EditText etYLZL;
    @Bind(R.id.rl_affect)
    RelativeLayout rlAffect;
    @Bind(R.id.rl_alarm_type)
    RelativeLayout rlAlarmType;
    @Bind(R.id.rl_is_alarm)
    RelativeLayout rlIsAlarm;
    @Bind(R.id.tv_addr)
    TextView tvAddr;
    @Bind(R.id.tv_hgyl)
    TextView tvHgyl;
    @Bind(R.id.tv_affect)
    TextView tvAffect;
    @Bind(R.id.et_accident_name)
    EditText etAccidentName;
    @Bind(R.id.et_tnt)
    EditText etTnt;
    @Bind(R.id.et_quality)
    EditText etQulity;
    @Bind(R.id.et_num)
    EditText etNum;
    @Bind(R.id.et_temperature)
    EditText etTemperature;
    @Bind(R.id.et_humidity)
    EditText etHumidity;
    @Bind(R.id.et_remark)
    EditText etRemark;
    @Bind(R.id.cb_release)
    CheckBox cbRelease;
    @Bind(R.id.cb_select)
    CheckBox cbAlarm;
    @Bind(R.id.rl_release)
    RelativeLayout rlIsRelease;
    @Bind(R.id.radioGroupID)
    RadioGroup radioGroup;
    @Bind(R.id.rb_yuxian)
    RadioButton radioYX;
    @Bind(R.id.rb_kongxi)
    RadioButton radioKX;
    @Bind(R.id.rb_jiechu)
    RadioButton radioJC;
    @Bind(R.id.rg_danger)
    RadioGroup rgDanger;
    @Bind(R.id.rb_trq)
    RadioButton radioTRQ;
    @Bind(R.id.rb_qq)
    RadioButton radioQQ;
    @Bind(R.id.rb_yhsyq)
    RadioButton radioYHSYQ;
    @Bind(R.id.btn_commit)
    Button btnCommit;

    private ImageButton ibtnBack;
    private TextView mTvTitle;
    /**
     * Set only from the map screen's result. They stay null until a place is chosen and are passed
     * to addEvent as they are; isCommit does not check them.
     */
    String mLongtitude;
    String mLatitude;
    /**
     * Empty until a place comes back from the map screen; isCommit refuses to submit while it is
     * empty.
     */
    String mPosition = "";
    private ProgressDialog mProgressDialog;
    /**
     * Starts at 1, the value that dialog index 0 sets, so initView preselects that category's
     * alarm type. Dialog indexes 0 to 5 map to 1, 3, 6, 2, 4 and 5.
     */
    private int type = 1;
    /**
     * isRelease and isAlarm are 0-or-1 flags mirrored from cbRelease and cbAlarm by their
     * listeners and sent as ints.
     */
    private int isRelease = 0;
    private int isAlarm = 0; // 是否报警，初始否
    private int alarmType = 0; // 报警类型（1：遇险2：空袭3：接触）
    private String affect = "0"; // 影响范围，"0" 表示未选择
    /**
     * hgyl and fireCase hold code strings set by the hgyl dialog and by DangerRadioGroupListener.
     * An empty string means nothing was chosen; isCommit rejects that only for hgyl under type 6.
     */
    private String hgyl = "";
    private String fireCase = "";
    /**
     * city and district come from the map screen's result and are sent unchanged; they stay null
     * if no place was chosen.
     */
    private String city;
    private String district;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_upload);
        // Binding must come before initView, which attaches listeners to the bound fields and
        // would otherwise hit null references.
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        mProgressDialog = new ProgressDialog(this);
        // The back button and title are looked up directly rather than bound, so unbind does not
        // clear them.
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getResources().getString(R.string.rf_sgsb));

        tvAccidentType.setOnClickListener(this);
        tvAccidentType.setText("空袭类");
        btnCommit.setOnClickListener(this);
        tvAddr.setOnClickListener(this);
        tvHgyl.setOnClickListener(this);
        tvAffect.setOnClickListener(this);

        // Checking release shows the alarm row only for type 1. Unchecking it also unchecks
        // cbAlarm, whose own listener then sets isAlarm to 0, and hides both alarm rows.
        cbRelease.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRelease = 1;
                    if (type == 1) {
                        rlIsAlarm.setVisibility(View.VISIBLE);
                    }
                } else {
                    isRelease = 0;
                    cbAlarm.setChecked(false);
                    rlAlarmType.setVisibility(View.GONE);
                    rlIsAlarm.setVisibility(View.GONE);
                }
            }
        });
        // Keeps isAlarm in step with the box and shows the alarm-type row only while the box is
        // checked. alarmType keeps its last value either way.
        cbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAlarm = 1;
                    rlAlarmType.setVisibility(View.VISIBLE);
                } else {
                    isAlarm = 0;
                    rlAlarmType.setVisibility(View.GONE);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroupListener());
        rgDanger.setOnCheckedChangeListener(new DangerRadioGroupListener());

        // Mirrors what dialog index 0 does, so the starting form already has alarm type 1
        // selected. setChecked also fires RadioGroupListener, which sets the same value.
        if (type == 1) {
            alarmType = 1;
            radioYX.setChecked(true);
        }

        if (type == 3) {
            fireCase = "1";
            radioTRQ.setChecked(true);
        }
    }

    /**
     * Routes taps from the five views that initView gave this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // uploadEvent parses numeric fields with Integer.valueOf and Float.parseFloat.
                // Text they cannot parse throws NumberFormatException, which ends up here. The tap
                // then sends nothing and asks the user for a valid number.
                try {
                    // isCommit shows its own toast for a missing input and returns false. In that
                    // case nothing is sent and no progress dialog appears.
                    if (isCommit()) {
                        uploadEvent();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "请输入正确的数字", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_accident_type:
                chooseAccidentType();
                break;
            case R.id.tv_addr:
                // The result comes back through onActivityResult with request code CHOOSE_MAP.
                Intent intent = new Intent(AccidentUploadActivity.this, MapChooseActivity.class);
                startActivityForResult(intent, CHOOSE_MAP);
                break;
            case R.id.tv_hgyl:
                showHgylDialog();
                break;
            case R.id.tv_affect:
                showAffectDialog();
                break;
        }
    }

    /**
     * Shows the accident_type array as a list. Picking an entry clears the form and hides every
     * optional section, then shows the rows for that entry and sets type. For example, index 2
     * shows rlHg and rlYlzl and sets type 6, so isCommit will then need an hgyl choice and text in
     * etYLZL.
     */
    private void chooseAccidentType() {
        final String[] arr = getResources().getStringArray(R.array.accident_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(AccidentUploadActivity.this, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing before the switch drops earlier inputs on every category change.
                // Because setEmptyView zeroes alarmType and fireCase, cases 0 and 1 set their
                // defaults again.
                setEmptyView();
                rlTnt.setVisibility(View.GONE);
                rlHg.setVisibility(View.GONE);
                llFire.setVisibility(View.GONE);
                rlYlzl.setVisibility(View.GONE);
                rlAffect.setVisibility(View.GONE);
                rlAlarmType.setVisibility(View.GONE);
                rlIsAlarm.setVisibility(View.GONE);
                // The label comes from the same array the list shows, so which always indexes it
                // in range.
                tvAccidentType.setText(arr[which]);
                switch (which) {
                    case 0: {
                        rlTnt.setVisibility(View.VISIBLE);
                        type = 1;
                        alarmType = 1;
                        radioYX.setChecked(true);
                        break;
                    }
                    case 1: {
                        llFire.setVisibility(View.VISIBLE);
                        type = 3;
                        fireCase = "1";
                        radioTRQ.setChecked(true);
                        break;
                    }
                    case 2: { //化工原料
                        rlHg.setVisibility(View.VISIBLE);
                        rlYlzl.setVisibility(View.VISIBLE);
                        type = 6;
                        break;
                    }
                    case 3: {
                        rlAffect.setVisibility(View.VISIBLE);
                        type = 2;
                        break;
                    }
                    case 4: {
                        rlAffect.setVisibility(View.VISIBLE);
                        type = 4;
                        break;
                    }
                    case 5: {
                        rlAffect.setVisibility(View.VISIBLE);
                        type = 5;
                        break;
                    }
                }
            }
        };
        builder.setItems(R.array.accident_type, listener);
        builder.show();
    }

    /**
     * Maps the picked index to a code string: indexes 0 to 4 give "1", "2", "3", "5" and "6", so
     * index 3 stores "5". An index above 4 updates the label but leaves hgyl as it was.
     */
    private void showHgylDialog() {
        final String[] arr = getResources().getStringArray(R.array.accident_hgyl);
        AlertDialog.Builder builder = new AlertDialog.Builder(AccidentUploadActivity.this, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvHgyl.setText(arr[which]);
                switch (which) {
                    case 0: {
                        hgyl = "1";
                        break;
                    }
                    case 1: {
                        hgyl = "2";
                        break;
                    }
                    case 2: {
                        hgyl = "3";
                        break;
                    }
                    case 3: {
                        hgyl = "5";
                        break;
                    }
                    case 4: {
                        hgyl = "6";
                        break;
                    }
                }
            }
        };
        builder.setItems(R.array.accident_hgyl, listener);
        builder.show();
    }

    /**
     * Stores the chosen range as a string: indexes 0 to 4 give "1000", "3000", "5000", "7000" and
     * "10000", so index 3 stores "7000". Any of these replaces the "0" that isCommit treats as
     * unchosen for types 2, 4 and 5.
     */
    private void showAffectDialog() {
        final String[] arr = getResources().getStringArray(R.array.accident_affect);
        AlertDialog.Builder builder = new AlertDialog.Builder(AccidentUploadActivity.this, R.style.CommonDialog);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvAffect.setText(arr[which]);
                switch (which) {
                    case 0: {
                        affect = "1000";
                        break;
                    }
                    case 1: {
                        affect = "3000";
                        break;
                    }
                    case 2: {
                        affect = "5000";
                        break;
                    }
                    case 3: {
                        affect = "7000";
                        break;
                    }
                    case 4: {
                        affect = "10000";
                        break;
                    }
                }
            }
        };
        builder.setItems(R.array.accident_affect, listener);
        builder.show();
    }

    /**
     * Only a null data intent is checked before reading the extras. When no intent comes back, the
     * earlier address, coordinates, city and district stay as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_MAP:
                if (data == null)
                    return;
                String address = data.getStringExtra("location_place");
                mLatitude = data.getStringExtra("latitude");
                mLongtitude = data.getStringExtra("longitude");
                district = data.getStringExtra("district");
                city = data.getStringExtra("city");
                Log.d(TAG, "Address: " + address + "Longitude: " + mLongtitude + "Latitude: " + mLatitude);
                tvAddr.setText(address);
                // mPosition is what isCommit tests, while the text in tvAddr is what uploadEvent
                // sends as the address.
                mPosition = address;
                break;

        }
    }

    /**
     * Reads every input, parses the numbers, shows progress, then enqueues addEvent so the request
     * runs off the main thread. The callback either finishes the activity or shows the server's
     * message.
     */
    private void uploadEvent() {
        String name = etAccidentName.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        String pos = tvAddr.getText().toString().trim();
        int release = isRelease;
        String city = this.city;
        int alarm_type = alarmType;
        String address = pos;
        String token = "YOUR_API_TOKEN";
        int isAlarm = this.isAlarm;
        // 原料质量
        int tnt = 0;
        // Each empty field is sent as 0. Non-empty text goes through Integer.valueOf, so "12"
        // gives 12, while "12.5" or "abc" throws before the progress dialog is shown. tnt is read
        // from etYLZL and TNT from etTnt, and the two go to different argument positions.
        if (!TextUtils.isEmpty(etYLZL.getText().toString().trim())) {
            tnt = Integer.valueOf(etYLZL.getText().toString().trim());
        }
        int TNT = 0;
        if (!TextUtils.isEmpty(etTnt.getText().toString().trim())) {
            TNT = Integer.valueOf(etTnt.getText().toString().trim());
        }
        int weight =0;
        if (!TextUtils.isEmpty(etQulity.getText().toString().trim())) {
            weight = Integer.valueOf(etQulity.getText().toString().trim());
        }
        int tve = 0;
        if (!TextUtils.isEmpty(etNum.getText().toString().trim())) {
            tve = Integer.valueOf(etNum.getText().toString().trim());
        }
        float jzwd = 0;
        // Float.parseFloat accepts decimals, so a temperature of "36.5" gives 36.5, unlike the
        // integer fields above.
        if (!TextUtils.isEmpty(etTemperature.getText().toString().trim())) {
            jzwd = Float.parseFloat(etTemperature.getText().toString().trim());
        }
        float jzxdsd = 0;
        if (!TextUtils.isEmpty(etHumidity.getText().toString().trim())) {
            jzxdsd = Float.parseFloat(etHumidity.getText().toString().trim());
        }
        // Shown only after every parse has succeeded, so a parse error never leaves the dialog
        // open.
        mProgressDialog.setMessage("正在上传");
        mProgressDialog.show();
        HttpApi httpApi = RetrofitBuild.getUploadApi();
        // Arguments are positional and must match the order of addEvent's parameters. The final 1
        // is passed as a fixed value.
        Call<AddTask> call = httpApi.addEvent(name, type, mLongtitude, mLatitude,
                remark, release, city, address, token, isAlarm, alarm_type,TNT,
                affect,hgyl,tnt,fireCase,weight,tve,jzwd,jzxdsd,district,1);
        call.enqueue(new Callback<AddTask>() {
            @Override
            public void onResponse(Call<AddTask> call, Response<AddTask> response) {
                // Tag 0 counts as success and closes the screen. Any other tag shows the body's
                // message, or a default failure text when that message is empty. A null body shows
                // nothing, but the dialog is still cancelled below.
                if (response != null && response.body() != null) {
                    if (response.body().getTag() == 0){
                        Toast.makeText(AccidentUploadActivity.this, "上报成功", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        String mag = TextUtils.isEmpty(response.body().getMag()) ? "上报失败" : response.body().getMag();
                        Toast.makeText(AccidentUploadActivity.this, mag, Toast.LENGTH_LONG).show();
                    }
                }
                if (mProgressDialog != null)
                    mProgressDialog.cancel();
            }

            @Override
            public void onFailure(Call<AddTask> call, Throwable t) {
                // Reached when the server cannot be reached or its reply cannot be read. The form
                // stays filled, so the user can tap submit again.
                Toast.makeText(AccidentUploadActivity.this, "网络连接不好，请稍后重试", Toast.LENGTH_LONG).show();
                if (mProgressDialog != null)
                    mProgressDialog.cancel();
            }
        });
    }

    /**
     * Resets the inputs and choice fields that categories use, but not the name, the address or
     * type. When cbRelease was checked, unchecking it runs its listener, which also resets
     * isRelease, unchecks cbAlarm and so sets isAlarm to 0.
     */
    private void setEmptyView() {
        rlIsAlarm.setVisibility(View.GONE);
        rlAlarmType.setVisibility(View.GONE);

        etTnt.setText("");
        cbRelease.setChecked(false);
        cbAlarm.setChecked(false);

        etTnt.setText("");
        etRemark.setText("");
        alarmType = 0;

        hgyl = "";
        etYLZL.setText("");
        etQulity.setText("");
        etHumidity.setText("");
        etTemperature.setText("");
        etNum.setText("");
        fireCase = "";
        // "0" is the unchosen marker that isCommit checks for types 2, 4 and 5.
        affect = "0";

    }

    /**
     * Returns true only when the name and the address are set and the inputs the current type
     * needs are present. The first missing item gets a toast and stops the checks. For example,
     * type 3 with a weight but an empty etNum shows the etNum prompt and returns false. Only
     * presence is checked, not number format; parsing in uploadEvent handles that.
     */
    private boolean isCommit(){
        boolean canCommit = false;
        String message;
        if (TextUtils.isEmpty(etAccidentName.getText().toString().trim())){
            message = "请输入事故名称";
            Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
        }else if (TextUtils.isEmpty(mPosition)){
            message = "请选择事故发生地址";
            Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
        }else {
            switch (type){
                case 1:{
                    if (TextUtils.isEmpty(etTnt.getText().toString().trim())){
                        message = "请输入TNT当量";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else {
                        canCommit = true;
                    }
                    break;
                }
                case 2:
                case 4:
                case 5:
                {
                    if ("0".equals(affect)){
                        message = "请选择影响范围";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else {
                        canCommit = true;
                    }
                    break;
                }
                case 3: {
                    if (TextUtils.isEmpty(etQulity.getText().toString().trim())){
                        message = "请输入重量";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else if (TextUtils.isEmpty(etNum.getText().toString().trim())){
                        message = "请输入灌数";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else if (TextUtils.isEmpty(etTemperature.getText().toString().trim())){
                        message = "请输入温度";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else if (TextUtils.isEmpty(etHumidity.getText().toString().trim())){
                        message = "请输入相对湿度";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else {
                        canCommit = true;
                    }
                    break;
                }
                case 6:{
                    if (TextUtils.isEmpty(hgyl)){
                         message = "请选择化工原料";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else if (TextUtils.isEmpty(etYLZL.getText().toString().trim())){
                        message = "请输入原料质量";
                        Toast.makeText(this,message,Toast.LENGTH_LONG ).show();
                    }else{
                        canCommit = true;
                    }
                    break;
                }
                // A type outside 1 to 6 needs only the name and the address.
                default:
                    canCommit = true;
                    break;
            }
        }
        return canCommit;
    }
    /**
     * Maps the three alarm buttons to alarmType 1, 2 and 3. An id that matches none of them, such
     * as -1 when the group is cleared, leaves the value unchanged.
     */
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == radioYX.getId()) {
                alarmType = 1;
            } else if (checkedId == radioKX.getId()) {
                alarmType = 2;
            } else if (checkedId == radioJC.getId()) {
                alarmType = 3;
            }
        }
    }

    /**
     * Maps the three danger buttons to fireCase "1", "2" and "3". Any other id leaves fireCase
     * unchanged.
     */
    class DangerRadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == radioTRQ.getId()) {
                fireCase = "1";
            } else if (checkedId == radioQQ.getId()) {
                fireCase = "2";
            } else if (checkedId == radioYHSYQ.getId()) {
                fireCase = "3";
            }
        }
    }

    /**
     * Unbind nulls the bound views. Cancelling the progress dialog covers an upload still running
     * when the screen closes; its callback may run later but touches only toasts, finish and
     * mProgressDialog, none of the unbound views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (mProgressDialog != null){
            mProgressDialog.cancel();
        }
    }

}
