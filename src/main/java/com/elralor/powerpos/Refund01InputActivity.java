/*
 * Lets the user enter an order number for a refund. onClickBtQuery checks, in order, the device
 * number, that the field is not blank and isValid, each with its own alert, then queryRefundOrder
 * looks the order up. A "0000" reply opens Refund02CfmActivity with the order details. Any other
 * code shows a refund-failed dialog, and a toast if the dialog cannot be shown. The watchdog
 * brackets the request as on the other screens.
 */
package com.elralor.powerpos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderQueryMessage;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.StringUtils;

public class Refund01InputActivity extends BaseActivity {

	// 查询单笔订单
	private boolean queryRefundOrder(String txNo) {
		// The method returns true as soon as the request is started; the outcome arrives later in
		// the callbacks, so the value says nothing about success.
		startRequestWatchdog();
		ApiClient.querySingleOrder(txNo, storeInfo.getStoreId(), this.getDeviceNumber(),
			new ApiEventHandler() {
				@Override
				public void onOrderQueryMessage(OrderQueryMessage orderQuery) {
					Log.d("EACH-Refund01InputA", "singleOrderQuery Ok");
					stopRequestWatchdog();
					String statusCode = orderQuery.getHeader("status_code");
					String statusDesc = orderQuery.getHeader("status_desc");
					Intent intent2Act = new Intent();
					if ("0000".equals(statusCode)) {
						intent2Act.setClass(Refund01InputActivity.this, Refund02CfmActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("sys_order_no", orderQuery.getResource("sys_order_no"));
						bundle.putString("transaction_time", orderQuery.getResource("transaction_time"));
						bundle.putString("store_order_amount", orderQuery.getResource("store_order_amount"));
						bundle.putString("weixin_order_status_desc", orderQuery.getResource("weixin_order_status_desc"));
						// No "kSPageFrom" is put here, so pageFrom in Refund02CfmActivity stays
						// null, not the "Query" marker sent by Query02DetailActivity. This screen
						// is not finished, so it stays under the confirmation screen.
						intent2Act.putExtras(bundle);
						startActivity(intent2Act);
					} else {
						try {
							new AlertDialog.Builder(Refund01InputActivity.this, R.style.dialogTx)
								.setTitle(R.string.msgRefundFail)
								.setMessage(statusCode + ":" + StringUtils.left(statusDesc, 50))
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									// The button does nothing beyond the dialog's own dismissal,
									// so the user stays on the input screen to try again.
									public void onClick(DialogInterface dialog,
										int whichButton) {
									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false).show();
						} catch (Exception e) {
							// 对话框出错时改用Toast显示
							Refund01InputActivity.this.showToast(Refund01InputActivity.this
								.getString(R.string.msgRefundFail)
								+ statusCode
								+ ":"
								+ StringUtils.left(statusDesc, 50));
						}
					}
				}
			},
			new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Refund01InputA", "error");
					stopRequestWatchdog();
					String alertMessage = errorMessage(error);
					showAlert(alertMessage);
				}
			});
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund01input);
		this.setTitle(R.string.funcRefundOrderNo);
	}

	public void onClickBtQuery(View view) {
		if(StringUtils.isBlank(this.getDeviceNumber())) {
			this.showAlertById(R.string.alertTerminalNo);
			return;
		}
		String value = getFieldText(R.id.edtOrderno);
		// A blank entry and a badly formed one get different alerts; the blank message names the
		// field with the txtOrderno string.
		if (StringUtils.isBlank(value)) {
			showAlert(this.getString(R.string.alertInputNull, this.getString(R.string.txtOrderno)));
			return;
		}
		if (!this.isValid(value)) {
			showAlertById(R.string.alertTxNoValidFail);
			return;
		}
		this.queryRefundOrder(value);
	}
}
