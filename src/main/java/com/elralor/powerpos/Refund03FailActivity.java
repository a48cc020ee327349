/*
 * Shows the failure status code and description passed in by the previous refund step; the OK
 * button returns to the refund menu.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 退款状态画面
 */
public class Refund03FailActivity extends BaseActivity{
	
	public void onClickOk(View view){
        //会回首页
		Intent intent = new Intent(this,RefundMenuActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back the refund menu already on the stack and closes
		// the screens above it, instead of opening a second menu.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund03_fail);
		setActionTitle(getString(R.string.funcRefund));
		
		Bundle bundle = getIntent().getExtras();
		String statusCode = bundle.getString("status_code");
		String statusDesc = bundle.getString("status_desc");
		setFieldText(R.id.txtStatusCodePay0403,statusCode);
		setFieldText(R.id.txtStatusDescPay0403,statusDesc);
		
		
	}



	
	
}
