/*
 * Confirms and submits a refund for an order whose details come in the Intent extras from
 * Query02DetailActivity or Refund01InputActivity. onCreate keeps the sys order number, the
 * formatted amount and the "kSPageFrom" marker. onClickRefund sends the refund through
 * ApiClient.refundOrder. On "0000" a success dialog shows the amount; closing it finishes this
 * screen if the marker equals "Query" ignoring case, and otherwise returns to the existing
 * RefundMenuActivity. On a failure code a dialog shows code and description and finishes the
 * screen when closed; if a dialog cannot be shown a toast is used instead.
 */
package com.elralor.powerpos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.RefundMessage;
import com.elralor.config.AppConfig;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.StringUtils;

public class Refund02CfmActivity extends BaseActivity {

	/**
	 * Stays null when the screen starts without extras; onClickRefund still submits it.
	 */
	String sysOrderNo;
	String pageFrom;
	/**
	 * Compared with pageFrom ignoring case to decide where a successful refund leads.
	 */
	String defaultPageFrom = "Query";
	/**
	 * The grouped amount set in onCreate, shown again in the success dialog and toast.
	 */
	String txAmount;

	/**
	 * The request is asynchronous, so the return value is always true.
	 */
	private boolean submitRefund(String sysOrderNo) {
		startRequestWatchdog();
		ApiClient.refundOrder(storeInfo.getStoreId(), sysOrderNo,
			this.getDeviceNumber(), new ApiEventHandler() {
				@Override
				public void onRefundMessage(RefundMessage refund) {
					Log.d("EACH-Refund02CfmA", "refund Ok");
					stopRequestWatchdog();
					String statusCode = refund.getHeader("status_code");
					String statusDesc = refund.getHeader("status_desc");
					Intent intent2Act = new Intent();
					if ("0000".equals(statusCode)) {
						try {
							new AlertDialog.Builder(Refund02CfmActivity.this, R.style.dialogTx).setTitle(R.string.msgRefundSuccess)
								.setMessage(Refund02CfmActivity.this.getString(R.string.msgTxAmt) + Refund02CfmActivity.this.txAmount)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Coming from Query02DetailActivity the marker is "Query",
										// so this screen just finishes; that detail screen already
										// finished itself, so the screen below it is shown next.
										if (StringUtils.isSameIgnoreCase(
											Refund02CfmActivity.this.defaultPageFrom,
											Refund02CfmActivity.this.pageFrom)) {
											Refund02CfmActivity.this.finish();
										} else { // 退款页面转入，则重新显示退款选单
											Intent intent2Menu = new Intent(
												Refund02CfmActivity.this,
												RefundMenuActivity.class);
											intent2Menu
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP
													| Intent.FLAG_ACTIVITY_NO_ANIMATION); // 把RefundMenu上面的Activity都结束掉
											startActivity(intent2Menu);
										}
									}
								}).setIcon(null).setCancelable(false).show();

						} catch (Exception e) {
							// In the toast fallback nothing navigates, so the screen stays open
							// after a successful refund.
							Refund02CfmActivity.this.showToast(Refund02CfmActivity
								.this.getString(R.string.msgRefundSuccess)
								+ ", "
								+ AppConfig.lineSeparator
								+ Refund02CfmActivity.this
									.getString(R.string.msgTxAmt)
								+ Refund02CfmActivity.this.txAmount);
						}
					} else {

						try {
							new AlertDialog.Builder(Refund02CfmActivity.this, R.style.dialogTx).setTitle(R.string.msgRefundFail)
								.setMessage(statusCode + ":" + StringUtils.left(statusDesc, 50))
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Refund02CfmActivity.this.finish();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false).show();

						} catch (Exception e) {
							// As with success, the failure toast does not finish the screen,
							// unlike closing the failure dialog.
							Refund02CfmActivity.this.showToast(Refund02CfmActivity
								.this.getString(R.string.msgRefundFail)
								+ statusCode
								+ ":"
								+ StringUtils.left(statusDesc, 50));
						}
					}
				}
			}, new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Refund02CfmA", "error");
					stopRequestWatchdog();
					String alertMessage = errorMessage(error);
					showAlert(alertMessage);
				}
			});
		return true;
	}

	public void onClickRefund(View view) {
		this.submitRefund(this.sysOrderNo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund02cfm);
		this.setTitle(R.string.funcRefundOrderNo);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras no field is set and every text view keeps its layout value.
		if (bundle != null) {
			this.pageFrom = bundle.getString("kSPageFrom");
			// This local shadows the field; the raw value is formatted and only then stored in the
			// field.
			String txAmount = bundle.getString("store_order_amount");
			String orderTime = StringUtils.replaceDateSeparators(bundle
				.getString("transaction_time"));
			sysOrderNo = bundle.getString("sys_order_no");
			bundle.getString("weixin_order_status_desc");

			this.txAmount = StringUtils.formatGrouped(txAmount);
			setFieldText(R.id.txtAmount, this.txAmount);
			setFieldText(R.id.txtOrderNoRefund02, sysOrderNo);
			setFieldText(R.id.txtOrderTimeRefund02, orderTime);
		}
	}

}
