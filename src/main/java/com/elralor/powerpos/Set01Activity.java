/*
 * Settings screen that keeps the terminal number encrypted in the "eachSaveData" preferences,
 * shows the app version, and offers password change and logout. loadSettings decrypts the stored
 * value into the edit field on create and again on each resume. saveSettings validates the field,
 * encrypts it and writes it back under the same key.
 */
package com.elralor.powerpos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elralor.util.CryptoUtil;
import com.elralor.util.StringUtils;

/**
 * 设定功能首页:变更密码，注销，保存的终端号，版本号(APK)
 */
public class Set01Activity extends BaseActivity{
	
	/**
     * 載入終端結構
     */
    private void loadSettings() {
        prefs = getSharedPreferences("eachSaveData", Context.MODE_PRIVATE);
        if (prefs != null) {
	    	String saveData = prefs.getString("SaveDataDeviceNo", "");
			String terminalNo = "";
			// With nothing stored the input is the default empty string. An exception thrown
			// before decrypt's own try leaves the field empty, while a failure inside it makes
			// decrypt return null instead.
			try {
				terminalNo = CryptoUtil.decrypt(saveData,this);
			} catch (Exception e) {
    		}
    		setFieldText(R.id.edtTerminalNo, terminalNo);
        }
    }
    
    /**
     * 設定終端结构
     */
    private void saveSettings() {
    	String terminalNo = getFieldText(R.id.edtTerminalNo);

		// Only alphanumeric terminal numbers pass; anything else shows an alert and nothing is
		// written.
		if(!StringUtils.isAlnum(terminalNo)){
			showAlert(getString(R.string.alertInputSpecSpace));
			return;
		}
		String saveData = CryptoUtil.encrypt(terminalNo.getBytes(),this);
    	
    	SharedPreferences.Editor editor = getSharedPreferences("eachSaveData", Context.MODE_PRIVATE).edit();
    	editor.putString("SaveDataDeviceNo", saveData);
    	// commit writes synchronously, so the value is stored before the success alert appears.
    	editor.commit();

		showAlertById(R.string.msgSaveOk);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set01);
		setActionTitle(getString(R.string.funcSetting));
		
		setFieldText(R.id.txtVersionNo, CryptoUtil.getAppVersion(this));
		
		//终端结构载入
		loadSettings();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// onResume also runs right after onCreate, so the field loads twice on first start; this
		// call refreshes it on return from other screens.
		loadSettings();
	}
	
	@Override
    protected void onPause() {
		
		super.onPause();
	}

	public void onClickChangePwd(View view) {
		startActivity(new Intent(this, Set02ChangPwdActivity.class));
	}


    /**
     * 注销按钮被单击。
     * @param view View
     */
    public void onClickLogout(View view) {
    	// The dialog can't be cancelled, so the user must pick a button; only yes calls logout,
    	// with the employee account and the store id.
    	new AlertDialog.Builder(this)
		.setTitle(R.string.alertTitle)
		.setMessage(R.string.isLogout)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout(storeInfo.getEmployeeAccount(), storeInfo.getStoreId());
			}
			
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
    	
    }
    
	/**
	 * [保存]按钮被单击。
	 * @param view View
	 */
	public void onClickSave(View view) {
		saveSettings();
	}
}
