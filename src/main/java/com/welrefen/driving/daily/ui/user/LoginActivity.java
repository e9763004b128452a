/*
 * Shows the login screen, checks that both fields are filled, encodes the password and hands the
 * credentials to a LoginPresenter, which calls back onLoginResult. The presenter is created in
 * onCreate, and its public fields are filled just before each requestLogin call, with this
 * activity set as the listener. On success the activity can store the user id and encoded password
 * for reuse, then opens MainActivity and finishes itself. Text watchers and focus listeners keep
 * the clear-id icon and the password visibility toggle shown only when their field has text. The
 * find-id and find-password buttons open RegisterActivity with a URL read from MemoryPreferences.
 */
package com.welrefen.driving.daily.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.dialog.SystemDialogs;
import com.welrefen.driving.daily.helper.utils.ImagePicker;
import com.welrefen.driving.daily.helper.utils.LayoutUtils;
import com.welrefen.driving.daily.helper.utils.MaskTransformation;
import com.welrefen.driving.daily.ui.main.MainActivity;
import com.welrefen.driving.daily.ui.main.RegisterActivity;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.welrefen.driving.daily.ui.user.listener.LoginResultListener;
import com.welrefen.driving.daily.ui.user.presenter.LoginPresenter;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;

/**
 * 로그인
 */
public class LoginActivity extends SuperActivity implements View.OnClickListener, LoginResultListener{
    /**
     * Set to this in onCreate and used as the Intent context when opening MainActivity after a
     * successful login.
     */
    private Activity activity;

    EditText idInput;
    EditText passwordInput;
    private CheckBox rememberCheck;
    CheckBox visibilityCheck;
    ImageView clearIdButton;

    /**
     * Shows the clear-id icon whenever the id text becomes non-empty and hides it when the field
     * is emptied, regardless of focus.
     */
    TextWatcher idWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int vis = s.toString().equals("") ? View.GONE : View.VISIBLE;
            clearIdButton.setVisibility(vis);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Swaps the password hint view for the visibility toggle once any character is typed, and
     * swaps them back when the field is emptied.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s != null && !"".equals(s.toString())) {
                findViewById(R.id.et_passport_hint).setVisibility(View.GONE);
                visibilityCheck.setVisibility(View.VISIBLE);
            } else {
                visibilityCheck.setVisibility(View.GONE);
                findViewById(R.id.et_passport_hint).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private LoginPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        ImagePicker.getInstance().setContext(this, null);

        activity = this;

        presenter = new LoginPresenter(this);

        LayoutUtils.applyLayout(getApplicationContext(), findViewById(R.id.ll_main_login));

        setUpTitleBar("1", getString(R.string.LOGIN_01));

        flattenToolbar();

        Button loginButton = (Button) findViewById(R.id.btn_login);
        Button findIdButton = (Button) findViewById(R.id.btn_findid);
        Button findPasswordButton = (Button) findViewById(R.id.btn_findpwd);
        ImageView iconBizplay = (ImageView)findViewById(R.id.iconBizplay);

        idInput = (EditText) findViewById(R.id.et_id);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        rememberCheck = (CheckBox) findViewById(R.id.chk_remember_me);
        visibilityCheck = (CheckBox) findViewById(R.id.switch_visibility);
        clearIdButton = (ImageView) findViewById(R.id.iv_clear_id);

        loginButton.setOnClickListener(this);
        findIdButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        clearIdButton.setOnClickListener(this);
        iconBizplay.setOnClickListener(this);

        // The watchers are attached only after the views they touch have been looked up, because
        // both callbacks dereference clearIdButton or visibilityCheck.
        idInput.addTextChangedListener(idWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        visibilityCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When checked, the password shows as typed; when unchecked, it is masked again
                // with MaskTransformation.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : MaskTransformation.getInstance());
                // Moves the caret to the end of the text, so typing continues after the last
                // character once the display mode changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus the icon reappears only if the id is non-empty; losing focus always
                // hides it.
                int clearVis = (hasFocus && !idInput.getText().toString().equals("")) ? View.VISIBLE : View.GONE;
                clearIdButton.setVisibility(clearVis);
            }
        });

        // The password field starts masked before any toggle change.
        passwordInput.setTransformationMethod(new MaskTransformation());
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int toggleVis = (hasFocus && !passwordInput.getText().toString().equals("")) ? View.VISIBLE : View.GONE;
                visibilityCheck.setVisibility(toggleVis);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_findid:
                // Both find buttons open RegisterActivity with a URL stored in MemoryPreferences
                // under FIND_USER_ID or FIND_USER_PW and a localised title; CLEAR_TOP with
                // SINGLE_TOP reuses an existing RegisterActivity in the task rather than stacking
                // a new one.
                MemoryPreferences preStore = MemoryPreferences.getInstance();
                String findidUrl = preStore.getString("FIND_USER_ID");

                Intent findidIntent = new Intent(this, RegisterActivity.class);
                findidIntent.putExtra("WEB_URL", findidUrl);
                findidIntent.putExtra("WEB_TITLE", getResources().getString(R.string.FIND_USER_ID));
                findidIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(findidIntent, 1004);

                break;

            case R.id.btn_findpwd:
                MemoryPreferences _preStore = MemoryPreferences.getInstance();
                String findpwdUrl = _preStore.getString("FIND_USER_PW");

                Intent findpwdIntent = new Intent(this, RegisterActivity.class);
                findpwdIntent.putExtra("WEB_URL", findpwdUrl);
                findpwdIntent.putExtra("WEB_TITLE", getResources().getString(R.string.FIND_USER_PW));
                findpwdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(findpwdIntent, 1004);

                break;

            case R.id.btn_login:
                // If either field is empty, a one-button dialog is shown and nothing is sent; the
                // id is not trimmed, so an id of only spaces passes this check.
                if(TextUtils.isEmpty(idInput.getText().toString()) || TextUtils.isEmpty(passwordInput.getText().toString())) {
                    String msg = getResources().getString(R.string.LOGIN_09);
                    SystemDialogs.showOneButtonDialog(this,    getResources().getString(R.string.POP_010)
                            ,msg, getString(R.string.POP_05),   null);
                } else {
                    try {
                        // The listener and credential fields must be set before requestLogin,
                        // because it builds the request from them and reports back through
                        // listener.
                        presenter.listener = LoginActivity.this;
                        presenter.userId = idInput.getText().toString();
                        //비밀번호 암호화
                        presenter.password = LoginActivity.this.makePassword(passwordInput.getText().toString());

                        presenter.groupCode = "001";          // 조직 그룹코드

                        //서버에 로그인 요청
                        presenter.requestLogin("CARMN_0000", true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case R.id.iv_clear_id:
                // Clearing the text triggers idWatcher, which hides the clear icon; focus then
                // returns to the id field for retyping.
                idInput.setText("");
                idInput.requestFocus();
                break;

        }
    }

    /**
     * 사용자가 입력한 평문 형태의 비밀번호를 암호화 하여 16진수 문자열 형태로 반환
     */
    private String makePassword(String plainPassword) {
        String passwdEnc = "";

        int[] KEYS = {0x00};
        // getBytes uses the platform default charset; a null or empty password skips encoding and
        // yields an empty string.
        byte[] passwdByte = plainPassword == null ? null : plainPassword.getBytes();

        if(passwdByte == null || passwdByte.length == 0) {
            passwdEnc = "";
        } else {
            //XOR
            for(int i=0; i<passwdByte.length; i++) {
                passwdByte[i] = (byte) (passwdByte[i] ^ KEYS[0]);
            }

            //상하위 4bit 교환
            for(int i=0; i<passwdByte.length; i++) {
                // Swaps each byte's high and low nibbles, so 0xA5 becomes 0x5A; masking with 0xff
                // before the right shift stops sign extension of negative bytes, which would
                // otherwise force the high nibble to F and give 0xFA.
                passwdByte[i] = (byte) (((passwdByte[i]&0x0f) << 4) | ((passwdByte[i]&0xff) >> 4)) ;
            }

            //HEX String converted
            if (passwdByte == null || passwdByte.length == 0) {
                passwdEnc = "";
            } else {
                StringBuilder encString = new StringBuilder();
                for (byte each:passwdByte) {
                    // Each byte becomes exactly two uppercase hex digits, so 0x5A gives "5A" and
                    // the result is twice the byte count; the 0xff mask keeps a negative byte from
                    // formatting as eight digits.
                    encString.append( String.format("%02x", each&0xff).toUpperCase() );
                }
                passwdEnc = encString.toString();
            }
        }

        return passwdEnc;
    }

    @Override
    public void onLoginResult(int resultCode) {
        // Only code 1 acts; any other result, such as the 0 sent on error, leaves the screen as it
        // is with no message.
        if (resultCode == 1) {
            try {
                //아이디와 비밀번호 저장 (다음 시작의 자동 로그인)
                if (rememberCheck.isChecked()) {
                    // Saves the id and the already encoded password, not the plain text, under the
                    // keys that hasSavedCredentials and clearSavedCredentials use.
                    PreferenceDelegator.getInstance(presenter.context).put("USER_ID", presenter.userId);
                    PreferenceDelegator.getInstance(presenter.context).put("USER_PASSWORD", presenter.password);
                }


                Intent i = new Intent(activity, MainActivity.class);
                startActivity(i);
                // Finishing removes the login screen, so Back from MainActivity does not return
                // here.
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
