/*
 * Runs the login screen. It checks the account, password and store number, sends them with the
 * value from getDeviceImei through ApiClient.login, and on status 0000 saves the session and opens
 * Pay01Activity. The keep checkbox controls whether the account and store number are remembered,
 * encrypted, in the private eachKeepData preferences: checking it saves them, unchecking it clears
 * the file, and onCreate restores them. onCreate also requests runtime permissions and shows an
 * alert when no device number is available. Pressing back asks for confirmation before finishing.
 */
package com.elralor.powerpos;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.QueryMessage;
import com.elralor.config.AppConfig;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.net.SKAppController;
import com.elralor.net.TokenStatus;
import com.elralor.util.CryptoUtil;
import com.elralor.util.StringUtils;

public class MainActivity extends BaseActivity {

    CheckBox keepStoreNoCheckBox;
    /**
     * Set by restoreKeepData; the save and clear methods open the preferences file again on their
     * own.
     */
    SharedPreferences prefs2;

    /**
     * 執行時需要取得的權限
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
    };

    /**
     * Checks the fields in a fixed order, with blank checks for all three fields before any
     * character rule. It stops at the first failure with an alert naming that field, and only then
     * starts the request watchdog and sends the login.
     */
    private void attemptLogin() {
        String acct   = getFieldText( R.id.edtStAcct );
        String pwd    = getFieldText( R.id.edtStPwd );
        String stNo   = getFieldText( R.id.edtStNo );

        if (StringUtils.isBlank(acct)) {
            showAlert( getString( R.string.alertNoInputSpace, getString(R.string.txtStAcct)));
            return;
        }

        if (StringUtils.isBlank(pwd)) {
            showAlert(getString( R.string.alertNoInputSpace, getString(R.string.txtStPwd)));
            return;
        }

        if (StringUtils.isBlank(stNo)) {
            showAlert(getString( R.string.alertNoInputSpace, getString(R.string.txtStNo)));
            return;
        }

        if( !StringUtils.isWord(acct)) {
            showAlert(getString( R.string.alertInputSpace, getString(R.string.txtStAcct)));
            return;
        }

        // The password is checked with isNonSpace, while the account and store number must pass
        // isWord.
        if( !StringUtils.isNonSpace(pwd)) {
            showAlert(getString(R.string.alertInputSpace, getString(R.string.txtStPwd)));
            return;
        }

        if( !StringUtils.isWord(stNo)) {
            showAlert(getString(R.string.alertInputSpace, getString(R.string.txtStNo)));
            return;
        }

        // Both the reply callback and the error callback below stop the watchdog.
        this.startRequestWatchdog();

        ApiClient.login(acct, pwd, stNo, getDeviceImei(), new ApiEventHandler() {
            @Override
            public void onQueryMessage(QueryMessage response) {
                Log.d("EACH-MainActivity", "onSuccessLogin");

                // 區別為登入失敗、但還是走 Success !!
                stopRequestWatchdog();

                // Only status 0000 counts as success; any other code is shown with at most the
                // first 50 characters of its description.
                String statusCode = response.getHeader( "status_code");
                String statusDesc = response.getHeader( "status_desc");

                if ( "0000".equals(statusCode)) {
                    onLoginSuccess( response);
                }
                else {
                    showAlert( statusCode + ":"+ StringUtils.left( statusDesc, 50));
                }
            }
        }, new ResultListener() {
            @Override
            public void onResult( RequestHolder holder) {
                Log.d("EACH-MainActivity", "login error");

                stopRequestWatchdog();

                String message = errorMessage( holder);

                showAlert( message);
            }
        });
    }

    private void onLoginSuccess( QueryMessage response) {
        // The session is saved before the keep data and the switch to Pay01Activity. The password
        // field is emptied, so it is blank when the user comes back to this screen.
        super.saveSessionData( response);

        showToast( getString(R.string.msgLoginuccess));

        // 儲存電子支付商戶號/使用者名稱
        saveKeepData();

        setFieldText( R.id.edtStPwd, "");
        TokenStatus.getInstance().setRefreshRequired( false);

        Intent intent = new Intent();
        intent.setClass( this, Pay01Activity.class);

        startActivity( intent);
    }

    private void restoreKeepData()
    {
        // Fills the fields only when KeepDataIsKeep is true; both stored values are decrypted with
        // CryptoUtil and the checkbox is checked.
        prefs2 = getSharedPreferences("eachKeepData", Context.MODE_PRIVATE);

        if(prefs2 != null && prefs2.getBoolean("KeepDataIsKeep", false))
        {
            String keepDataUserId  = prefs2.getString("KeepDataUserId", "");
            String keepDataStoreNo = prefs2.getString("KeepDataStoreNo", "");
            String userId = "";
            String storeNo = "";

            try {
                userId = CryptoUtil.decrypt(keepDataUserId, this);
                storeNo = CryptoUtil.decrypt(keepDataStoreNo, this);

            }catch( Exception e)  {
                // Any decryption failure leaves both fields empty, because userId is reset here
                // and storeNo is assigned only when the second decrypt succeeds.
                userId = "";
            }

            setFieldText( R.id.edtStAcct, userId);
            setFieldText( R.id.edtStNo,   storeNo);

            CheckBox checkBoxStoreNo = findViewById( R.id.cbKeepStoreNo);
            // This runs before onCreate attaches the checkbox listener, so checking the box here
            // triggers no save.
            checkBoxStoreNo.setChecked( true);
        }

    }

    private void clearKeepData()
    {
        // Removes every key in eachKeepData, including the keep flag, so nothing is restored on
        // the next start; commit writes synchronously.
        SharedPreferences.Editor editor2 = getSharedPreferences("eachKeepData", Context.MODE_PRIVATE).edit();
        editor2.clear();
        editor2.commit();
    }

    private void saveKeepData()
    {
        // Stores only when the box is checked, encrypting the current field text and writing it
        // with commit together with the keep flag.
        if( keepStoreNoCheckBox.isChecked())
        {
            String stAcct = getFieldText( R.id.edtStAcct);
            String stNo = getFieldText( R.id.edtStNo);

            String encStAcct = CryptoUtil.encrypt(stAcct.getBytes(),this);
            String encStNo   = CryptoUtil.encrypt(stNo.getBytes(),this);

            SharedPreferences.Editor editor2 = getSharedPreferences("eachKeepData", Context.MODE_PRIVATE).edit();
            editor2.putString("KeepDataUserId", encStAcct);
            editor2.putString("KeepDataStoreNo", encStNo);
            editor2.putBoolean("KeepDataIsKeep", true);
            editor2.commit();
        }
    }

    //----------------------------------------------------------
    // - Activity Lifecycle

    @Override
    public void onBackPressed() {

        // Exit needs confirmation. Because the dialog is not cancelable, only its two buttons
        // close it.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("提示訊息") //標題
                .setMessage("確定要結束應用程式嗎？") //內容

                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() { //給 Yes 按鈕的事件
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                MainActivity.this.finish(); //結束 Activity
                            }
                        })

                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()  { //給 no 的按鈕事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DO Nothing
                    }
                })
                // 設定對話框圖示
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show(); //顯示 AlertDialog
    }

    //----------------------------------------------------------
    // - Events

    public void onClickLogin( View view) {
        loggedIn = true;
        if (checkSessionTimeout()) {
            return;
        }

        this.attemptLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.setTitle( R.string.funcLogin);

        if (AppConfig.isPaymentServer) {
            setActionTitle("TEST ENV");
        }

        loggedIn = true;

        keepStoreNoCheckBox = findViewById(R.id.cbKeepStoreNo);

        a.a.a.a.c.a(this, new com.a.a.a_2());
        SKAppController.getInstance();

        restoreKeepData();

        // A failure here, such as getSupportActionBar returning null, is caught and ignored.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }catch(Exception e){

        }

        // Checking the box saves the current field text, and unchecking it deletes the stored
        // data.
        keepStoreNoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Log.d( "EACH-MainActivity", ""+ isChecked);
                if( isChecked) {
                    saveKeepData();
                }
                else {
                    clearKeepData();
                }
            }
        });

        // debug

        if( AppConfig.isDebugMode) {
            // In debug mode an empty reply goes straight to onLoginSuccess without a login
            // request.
            QueryMessage info = new QueryMessage();
            onLoginSuccess( info);
        }

        // Permissions are requested on every create; onRequestPermissionsResult handles the answer
        // under request code 9999.
        requestPermissions();

        // 取不到終端序號時顯示警告

        String tsn = getDeviceNumber();
        // A missing device number always shows a warning, and on a rooted device a second alert
        // follows.
        if(tsn == null || tsn.length() == 0){
            showAlert(getString(R.string.alertVirus));

            if( isRooted()) {
                Log.d( "EACH-MainActivity", "isRoot : YES");
                showAlert( getString( R.string.alertRoot));
            }
            else {
                Log.d("EACH-MainActivity", "isRoot : NO");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 9999 is handled here. The first denied permission ends the scan and shows a
        // non-cancelable alert whose button finishes the activity.
        if (requestCode == 9999) {
            boolean granted = true;
            for( int i = 0; i < permissions.length; i++) {
                Log.d( "morgan", permissions[i]);

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if( !granted) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.alertTitle) //標題
                        .setMessage(R.string.alertNoPermission) //內容

                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() { //給 Yes 按鈕的事件
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainActivity.this.finish(); //結束 Activity
                                    }
                                })

                        // 設定對話框圖示
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show(); //顯示 AlertDialog
            }
        }
    }

    @Override
    protected void onResume() {
        loggedIn = true;
        super.onResume();
    }

    //----------------------------------------------------------
    // 權限檢查

    public void requestPermissions() {
        // The first missing permission triggers one request for the whole list, and the loop then
        // stops; when every permission is already granted, nothing is requested.
        for( String permission : PERMISSIONS) {
            if ( ActivityCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 9999);
                return;
            }
        }
    }

}
