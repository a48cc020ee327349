/*
 * Shows the status code and description passed in by a failed payment request and returns to the
 * payment keypad on OK.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * 線上付款失敗
 */
public class Pay03FailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay0fail);
		Bundle bd = getIntent().getExtras();

		String statusCode = bd.getString("status_code");
		String statusDesc = bd.getString("status_desc");
		Log.d("EACH-Pay03FailActivity", "statusCode=" + statusCode);
		Log.d("EACH-Pay03FailActivity", "statusDesc=" + statusDesc);

		setFieldText(R.id.txtStatusCodePay0403, statusCode);
		setFieldText(R.id.txtStatusDescPay0403, statusDesc);
	}


	public void onClieckBtOkPay0403(View v) {
		Intent intent = new Intent(this, Pay01Activity.class);
		// CLEAR_TOP with SINGLE_TOP brings back the existing payment screen and removes the
		// screens above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}


}
