/*
 * Password change screen. onClickOk checks that all three fields are filled and that the trimmed
 * new password equals its confirmation. changePassword then sends the old and new passwords with
 * the store and employee ids. A "0000" reply shows a toast and closes the screen. A business error
 * clears the fields and shows the code and description, while a transport error only shows the
 * text from errorMessage. LoadingDialog is a nested spinner dialog that ignores all keys.
 */
package com.elralor.powerpos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.ChangePinMessage;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.StringUtils;

/**
 * 密码变更画面
 */
public class Set02ChangPwdActivity extends BaseActivity{


	/**
	 * Its create method builds the spinner and shows it right away; the static context field holds
	 * the context from the most recent create call.
	 */
	public static class LoadingDialog extends ProgressDialog {
	    static Context context;
	 
	    /**
	     * コンストラクタ。
	     * @param context アプリケーションコンテキスト
	     */
	    protected LoadingDialog(Context context) {
	    	super(context);
	    }

		public static LoadingDialog create(Context context) {
	        LoadingDialog dialog = null;
	 
	        LoadingDialog.context = context;
	        dialog = new LoadingDialog(context);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setIndeterminate(false);
	        // A transparent background leaves only the layout_progress content visible.
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	        // Returning true consumes every key, including back, so the dialog can't be closed
	        // from the keyboard and has to be dismissed in code.
	        dialog.setOnKeyListener(
	            new OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode,
	                        KeyEvent event) {
	                    return true;
	                }
	            }
	        );
	        dialog.show();
	        return dialog;
	    }
	    /**
	     * 画面の描画処理を行います。
	     */
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_progress);
	    }
	 
	    public void dismissSafely() {
	        // Dismisses only while showing, and swallows any exception that dismiss throws.
	        if (isShowing()) {
	        	try {
	        		dismiss();
	        	} catch (Exception e) {
	        	}
	        }	
	    }

	}
	
	/**
	 *  変更パスワード
	 * @param oldPwd
	 * @param newPwd
	 */
	private void changePassword(String oldPwd,String newPwd) {  
		// Both callbacks below stop this watchdog first.
		startRequestWatchdog();

		 // 業務処理を呼び出す
        ApiClient.changeEmployeePin(
		    storeInfo.getStoreId(), 
		    storeInfo.getEmployeeId(),   
		    oldPwd, 
    		newPwd,
    		new ApiEventHandler() {
    			@Override
    			public void onChangePinMessage(ChangePinMessage changePinMessage) {
    				Log.d("EACH-Set02ChangPwdA", "onSuccessEmployeeChangePin");
    		        stopRequestWatchdog();
    				String status_code = changePinMessage.getHeader("status_code");
    				String status_desc = changePinMessage.getHeader("status_desc");
    				if ("0000".equals(status_code)) {
				        //修改完成后关闭画面
				        showToast(getString(R.string.msgChanged));
	    				finish();
    				}
    				else {
				        // ビジネスError
				        resetPasswordFields();
    					// The fields were cleared just above, so all three must be typed again;
    					// the transport error path below leaves them as typed.
    					showAlert(status_code + ":" + 
    					    StringUtils.left(status_desc, 50));
    				}
    			}
            },
    		new ResultListener() {
    			@Override
    			public void onResult(RequestHolder holder) {
    				Log.d("EACH-Set02ChangPwdA", "onSuccessEmployeeChangePin error");
    		        stopRequestWatchdog();
    		        String msg = errorMessage(holder); 
    		        showAlert(msg);
    			}
    		}
    	);
	}
	
	public void onClickOk(View view) {
		//直接显示错误信息,edt值为空时需要清空
		String oldPwd = getFieldText(R.id.edtPwdOld);
		String newPwd = getFieldText(R.id.edtPwdNew);
		String newPwdChk = getFieldText(R.id.edtPwdNewChk);	
		
		//パラメータチェック
		if (StringUtils.isBlank(oldPwd)) {
			// Fields are checked in the order old, new, confirmation, and only the first blank one
			// is reported; each failed check clears all three.
			resetPasswordFields();
	        showAlert(getString(R.string.alertInputPlease, getString(R.string.txtPwdOld)));
	        return;
	    }
	    if (StringUtils.isBlank(newPwd)) {
	    	resetPasswordFields();
	        showAlert(getString(R.string.alertInputPlease, getString(R.string.txtPwdNew)));
	        return;
	    }	
	    if (StringUtils.isBlank(newPwdChk)) {
	    	resetPasswordFields();
	        showAlert(getString(R.string.alertInputPlease, getString(R.string.txtPwdNewChk)));
	        return;
	    }
	    
	    // Trimming happens after the blank checks and before the comparison, so " abc" and "abc "
	    // match and "abc" is what gets sent.
	    oldPwd = oldPwd.trim();
	    newPwd = newPwd.trim();
	    newPwdChk = newPwdChk.trim();


	    if (!newPwdChk.equals(newPwd)) {
	    	resetPasswordFields();
	        showAlertById(R.string.alertPwdChkFail);
	        return;
	    }
		
		// パスワード変更
		changePassword(oldPwd, newPwd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set02changpwd);
		setTitle(R.string.funcChangePwd);
	}

	//全てフィールドを空白に更新する
	public void resetPasswordFields(){
		setFieldText(R.id.edtPwdNew,"");
		setFieldText(R.id.edtPwdNewChk,"");
		setFieldText(R.id.edtPwdOld,"");
		// Focus goes back to the old password field so entry starts again from the top.
		findViewById(R.id.edtPwdOld).requestFocus();
	}

}
