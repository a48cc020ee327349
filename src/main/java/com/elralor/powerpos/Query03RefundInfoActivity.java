/*
 * Shows the refund text that Query02DetailActivity.queryRefund formatted, read from the
 * "sbTxtDetail" extra. OK returns to the existing Query01Activity with the same flags that
 * Query03OrderActivity uses.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Query03RefundInfoActivity extends BaseActivity {

	public void onClickOk(View view) {
		Intent intent2Act = new Intent(this, Query01Activity.class);
		intent2Act.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP
			| Intent.FLAG_ACTIVITY_NO_ANIMATION); // 把Query01上面的Activity都结束掉
		startActivity(intent2Act);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query03refundinfo);
		this.setActionTitle(this.getString(R.string.funcRefundInfo));
		Bundle bundle = this.getIntent().getExtras();

		String sbTxtDetail = bundle.getString("sbTxtDetail");
		setFieldText(R.id.txtDetail, sbTxtDetail);
	}

}
