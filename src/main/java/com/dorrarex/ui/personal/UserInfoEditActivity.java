/*
 * Lets the signed-in user edit their introduction, sex, birthday and phone number, and sends the
 * changes to the server. onCreate sets the layout and then fills the form from LogicMain.user
 * through showUserInfo, which needs the views looked up in initContentViews first. The sex value
 * lives in the sex field and is updated by the radio group listener, while the birthday is picked
 * through a date dialog that rejects future dates. The submit button validates the phone, builds a
 * new User and posts it. handleJsonData copies that User's fields back into LogicMain.user on code
 * "200", and editSuccess makes doBackAction return RESULT_OK.
 */
package com.dorrarex.ui.personal;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.bean.User;
import com.dorrarex.ui.BaseActivity;
import com.dorrarex.utils.PatternUtil;
import com.dorrarex.utils.StringUtil;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;
import com.weibo.qq.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description: 用户信息编辑
 * @name UserInfoEditActivity
 */
public class UserInfoEditActivity extends BaseActivity implements android.widget.RadioGroup.OnCheckedChangeListener {

    private EditText telNumText;
    private DatePickerDialog datePickerDialog;

    /**
     * Caps the introduction at 140 characters through a length filter, and is also the threshold
     * for the over-limit toast in the text watcher.
     */
    private final int TEXT_MAX_LENGTH = 140;
    private EditText userDescription;
    private RadioGroup userSexRadioGroup;

    private ViewGroup userBirthdayLayout;
    private TextView userBirthdayText;

    /**
     * Built by doRightButtonAction for each submit; handleJsonData reads it back to update
     * LogicMain.user, so it must be set before a response is handled.
     */
    private User user;
    private Request request;
    private ResultJson resultJson;
    /**
     * Set only on a successful save, and read by doBackAction to choose RESULT_OK.
     */
    private boolean editSuccess = false;

    /**
     * Snapshot of LogicMain.user taken in showUserInfo. Sex is then kept current by
     * onCheckedChanged and sent as is on submit, while the other three values are read from the
     * views instead.
     */
    private String intro;
    private String sex;
    private String birth;
    private String phone;


    /**
     * Receives the picked date with a zero-based month, formats it as yyyy-MM-dd and shows it only
     * if it lies before the current time. Example: 1990, 4, 7 becomes "1990-05-07".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");//日期格式
            long nowTime = System.currentTimeMillis();//当前时间毫秒数
            String setBirthday = new StringBuilder().append(year).append("-").append(pad(month + 1)).append("-").append(pad(day)).toString();
            try {
                Date time = sdFormat.parse(setBirthday);
                long bTime = time.getTime();//出生时间毫秒数
                // A date at or after now gives a zero or negative difference, so the toast is
                // shown and the text keeps its previous value.
                if (nowTime - bTime <= 0) {
                    ToastUtils.showToastShort(UserInfoEditActivity.this, R.string.userinfo_birthday_error);
                    return;
                }
            } catch (ParseException e) {
                Log.e("UserInfoEditActivity", "时间格式转化错误");
            }
            userBirthdayText.setText(new StringBuilder().append(year).append("-").append(pad(month + 1)).append("-").append(pad(day)).toString());
        }
    };

    /**
     * Left-pads single digits with a zero so months and days have two digits: pad(5) gives "05",
     * pad(12) gives "12".
     */
    private String pad(int num) {
        return num < 10 ? "0" + String.valueOf(num) : String.valueOf(num);
    }

    /**
     * Handles the save response. A code of "200" marks success and copies the submitted intro,
     * sex, birth and phone into LogicMain.user so other screens see the new values. Any other code
     * shows the failure toast, and a null object is treated as a network error.
     */
    @Override
    protected void handleJsonData(Object object) {
        super.handleJsonData(object);
        if (object != null) {
            resultJson = (ResultJson) object;
            if (resultJson.getCode().equals("200")) {
                editSuccess = true;
                LogicMain.user.setIntro(user.getIntro());
                LogicMain.user.setSex(user.getSex());
                LogicMain.user.setBirth(user.getBirth());
                LogicMain.user.setPhone(user.getPhone());
                ToastUtils.showToastShort(this, R.string.userinfo_amend_success);
            } else {
                ToastUtils.showToastShort(this, R.string.userinfo_amend_fail);
            }
        } else {
            ToastUtils.showToastShort(this, R.string.net_error);
        }
    }

    /**
     * Shows the loading bar, sends the user's id and the four edited fields as request parameters,
     * and asks for the reply to be parsed into ResultJson, which handleJsonData then handles.
     */
    private void editUserInfo(User user) {
        this.showLoadingBar();
        RequestParams params = new RequestParams();
        params.add("uid", user.getId());//用户id
        params.add("intro", user.getIntro());//简介
        params.add("birth", user.getBirth());//生日
        params.add("phone", user.getPhone());//电话
        params.add("sex", user.getSex());//性别
        request = new Request("http://api.example/hslj/user/set", handler);
        request.setParams(params);
        request.setBean(ResultJson.class);
        request.sendRequest(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before showUserInfo writes into them, so the layout is set first.
        setContentViewRes(R.layout.userinfo_edit_layout);
        showUserInfo();

    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        userDescription = (EditText) findViewById(R.id.userinfo_edit_description_content);
        userSexRadioGroup = (RadioGroup) findViewById(R.id.userinfo_edit_sex_radiogroup);
        userBirthdayLayout = (ViewGroup) findViewById(R.id.userinfo_edit_birthday_layout);
        userBirthdayText = (TextView) findViewById(R.id.userinfo_edit_birthday_text);
        telNumText = (EditText) findViewById(R.id.userinfo_edit_sms_notice_tel_text);
        // Limits the phone field to 11 characters as it is typed.
        telNumText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});// 最多输入11个数字
        userDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXT_MAX_LENGTH)});
        userDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mText = userDescription.getText().toString().trim();
                // The filter keeps the text at 140 characters or fewer, so this fires on each
                // change while the trimmed text has reached the limit.
                if (mText.length() >= TEXT_MAX_LENGTH) {
                    ToastUtils.showToastShort(UserInfoEditActivity.this, R.string.beyond_limit_max_text_num);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Registered before showUserInfo checks a button, so that initial check also runs
        // onCheckedChanged and rewrites sex from the string resource.
        userSexRadioGroup.setOnCheckedChangeListener(this);
        userBirthdayLayout.setOnClickListener(this);
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        textTitle.setText(R.string.title_text_userinfo);
        ibtnRight.setVisibility(View.VISIBLE);
        ibtnRight.setBackgroundResource(R.drawable.title_ibtn_submit);

    }

    /**
     * Fills the form from LogicMain.user, skipping intro, birth and phone when they are null,
     * empty or the text "null" in any case. Sex picks the matching radio button only if it equals
     * the male or female string resource, ignoring case; other values leave the group unchecked.
     */
    private void showUserInfo() {
        User loginUser = LogicMain.user;
        intro = loginUser.getIntro();
        sex = loginUser.getSex();
        birth = loginUser.getBirth();
        phone = loginUser.getPhone();
        if (intro != null && !intro.equalsIgnoreCase("null") && !intro.equalsIgnoreCase(""))
            userDescription.setText(intro);

        if (birth != null && !birth.equalsIgnoreCase("null") && !birth.equalsIgnoreCase("")) {
            userBirthdayText.setText(loginUser.getBirth());
        }

        if (phone != null && !phone.equalsIgnoreCase("null") && !phone.equalsIgnoreCase(""))
            telNumText.setText(loginUser.getPhone());

        if (sex != null) {
            if (sex.equalsIgnoreCase(getString(R.string.userinfo_sex_male)))
                userSexRadioGroup.check(R.id.userinfo_edit_sex_radiobutton_male);
            else if (sex.equalsIgnoreCase(getString(R.string.userinfo_sex_female)))
                userSexRadioGroup.check(R.id.userinfo_edit_sex_radiobutton_female);
        }

    }

    /**
     * Reads the form and rejects a non-empty phone that is not all digits or fails the phone
     * pattern. Otherwise it submits a fresh User. An empty phone skips both checks and is sent
     * empty.
     */
    @Override
    protected void doRightButtonAction() {
        super.doRightButtonAction();
        String description = StringUtil.filterEnter2Blank(userDescription.getText().toString());
        String birthday = userBirthdayText.getText().toString().trim();
        String telNum = telNumText.getText().toString().trim();
        if (!TextUtil.isEmpty(telNum)) {
            if (!PatternUtil.isNumber(telNum)) {
                ToastUtils.showToastShort(this, R.string.phonenumber_erro);
                return;
            }
            if (!PatternUtil.patternPhoneNumber(telNum)) {
                ToastUtils.showToastShort(this, R.string.phonenumber_erro);
                return;
            }

        }
        user = new User();

        user.setId(LogicMain.user.getId());
        user.setIntro(description);
        // Sex comes from the field, not the radio group, so it is the loaded value unless the user
        // changed the selection.
        user.setSex(sex);
        user.setBirth(birthday);
        user.setPhone(telNum);
        editUserInfo(user);
    }

    /**
     * Opens the date picker on the birthday currently shown, split on "-" into year, month and
     * day. Example: "1990-05-07" opens on 1990, month index 4, day 7, since the dialog counts
     * months from zero.
     */
    @Override
    protected void doOnClickAction(View v) {
        super.doOnClickAction(v);
        int id = v.getId();
        if (id == R.id.userinfo_edit_birthday_layout) {
            String[] date = userBirthdayText.getText().toString().trim().split("-");
            datePickerDialog = new DatePickerDialog(this, mDateSetListener, Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
            datePickerDialog.show();
        }
    }

    /**
     * Keeps the sex field in step with the radio group by storing the male or female string
     * resource; other ids leave it unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == userSexRadioGroup) {
            if (checkedId == R.id.userinfo_edit_sex_radiobutton_male) {
                sex = getString(R.string.userinfo_sex_male);
            } else if (checkedId == R.id.userinfo_edit_sex_radiobutton_female) {
                sex = getString(R.string.userinfo_sex_female);
            }
        }
    }

    /**
     * Returns RESULT_OK to the caller only if a save succeeded during this visit.
     */
    @Override
    protected void doBackAction() {
        if (editSuccess)
            setResult(RESULT_OK);
        this.finish();
    }
}
