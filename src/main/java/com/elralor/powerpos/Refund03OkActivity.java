/*
 * Shows the refunded amount from the "amount" extra, formatted by StringUtils.formatGrouped; the
 * OK button returns to the refund menu.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elralor.util.StringUtils;

/**
 * 退款状态画面
 */
public class Refund03OkActivity extends BaseActivity{
	
	public void onClickOk(View view){
		Intent intent = new Intent(this,RefundMenuActivity.class);
		// Same flags as the failure screen: the existing menu instance is reused and the screens
		// above it are dropped.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund03ok);
		setActionTitle(getString(R.string.funcRefund));
		String amount = getIntent().getExtras().getString("amount");	
		Log.d("EACH-Refund03OkActivity","amount="+amount);
		setFieldText(R.id.txtAmount,StringUtils.formatGrouped(amount));
		
	}



	
	
}
