/*
 * Shows the paid amount with digit grouping and returns to the payment keypad on OK.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elralor.util.StringUtils;

/*
 * 付款成功
 */
public class Pay03OkActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay03ok);
		Bundle bd = getIntent().getExtras();
	
		String amount = bd.getString("amount");
		Log.d("EACH-Pay03OkActivity", "amount=" + amount);
		setFieldText(R.id.txtAmount, "NTD " + StringUtils.formatGrouped(amount));
	}

	public void onClieckBtOkPay04(View v) {
        Intent intent = new Intent(this, Pay01Activity.class);
        // Screens above the existing keypad are cleared and that keypad is reused; its onResume
        // then clears the paying flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
	}

}
