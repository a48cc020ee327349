/*
 * Shows the result of a single-order query, read from the Intent extras under the keys
 * Query02DetailActivity.querySysOrder puts them in. The status is turned into text with
 * getOrderStatusText, the time goes through replaceDateSeparators and the amount through
 * formatGrouped. OK returns to Query01Activity.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elralor.util.StringUtils;

public class Query03OrderActivity extends BaseActivity {

	private TextView storeOrderNoView;

	public void onClickOk(View view) {
		Intent intent2Act = new Intent(this, Query01Activity.class);
		// With SINGLE_TOP added, an existing Query01Activity instance at the top after clearing
		// receives the intent in onNewIntent instead of being created again.
		intent2Act.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP
			| Intent.FLAG_ACTIVITY_NO_ANIMATION); // 把Query01上面的Activity都结束掉
		startActivity(intent2Act);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query03order);
		this.setActionTitle(this.getString(R.string.queryOrder));
		Log.d("EACH-Query03OrderA", "onCreate");

		storeOrderNoView = findViewById(R.id.txtShowStoreOrderNo);

		// The extras must be present; the code calls getString on them with no null check.
		Bundle bundle = this.getIntent().getExtras();

		String sysOrderStatus = bundle.getString("sys_order_status");
		String orderTime = StringUtils.replaceDateSeparators(bundle
			.getString("transaction_time"));
		String orderAmount = bundle.getString("store_order_amount");
		String sysOrderNo = bundle.getString("sys_order_no");
		String storeOrderNo = bundle.getString("store_order_no");

		setFieldText(R.id.txtShowComp, storeInfo.getStoreName());
		setFieldText(R.id.txtShowOrderStatus, this.getOrderStatusText(sysOrderStatus));
		setFieldText(R.id.txtShowOrderTime, orderTime);
		setFieldText(R.id.txtShowOrderAmount, StringUtils.formatGrouped(orderAmount));
		setFieldText(R.id.txtShowSysOrderNo, sysOrderNo);
		setFieldText(R.id.txtShowStoreOrderNo, storeOrderNo);

	}

}
