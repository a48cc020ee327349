/*
 * Shows one order record passed in the launching Intent and offers one follow-up action chosen
 * from the record's raw type and status codes. onCreate reads the OrderRecord, binds the buttons,
 * makes one visible, then fills the display fields. The click handlers read the order numbers back
 * from those fields and each starts a request through ApiClient. Every request starts the request
 * watchdog first, and each callback, success or error, stops it. A "0000" status code in the reply
 * header is the success case: its resources go to the next screen in a Bundle, while other codes
 * lead to an alert or to Refund03FailActivity.
 */
package com.elralor.powerpos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderQueryMessage;
import com.elralor.api.request.OrderRecord;
import com.elralor.api.request.OrderStatusRequest;
import com.elralor.api.request.RefundQueryMessage;
import com.elralor.config.AppConfig;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.JsonUtil;
import com.elralor.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query02DetailActivity extends BaseActivity {

	/**
	 * showActionButton only ever sets one of these to VISIBLE and never hides any, so which
	 * buttons are hidden depends on the layout.
	 */
	private Button btRefund, btRefundQuery, btQueryOrder, btRecheck, btOk;
	private TextView storeOrderNoView;

	// 依订单类型与状态显示对应的操作按钮
	private void showActionButton(String orderType, String orderStatus) {
		// Both codes are compared ignoring case, with the constant on the left, so a null type or
		// status falls through to btOk without an exception. For example type "o" with status "4"
		// selects btRefundQuery, and type "R" with status "0" matches no pair and selects btOk.
		Button actionBt = null;
		if ("O".equalsIgnoreCase(orderType) && "1".equalsIgnoreCase(orderStatus)) {
			actionBt = btRefund;
		} else if ("O".equalsIgnoreCase(orderType) && "4".equalsIgnoreCase(orderStatus)) {
			actionBt = btRefundQuery;
		} else if ("R".equalsIgnoreCase(orderType) && "1".equalsIgnoreCase(orderStatus)) {
			actionBt = btQueryOrder;
		} else if ("O".equalsIgnoreCase(orderType) && "0".equalsIgnoreCase(orderStatus)) {
			actionBt = btRecheck;
		} else {
			actionBt = btOk;
		}
		// actionBt is never null here because the last branch assigns btOk, but the buttons must
		// already have been bound by onCreate.
		actionBt.setVisibility(View.VISIBLE);
	}

	private void startRefund(String orderNo) {
		// The order is looked up again before any refund is made; the refund itself is submitted
		// later by Refund02CfmActivity with the sys order number this reply returns.
		startRequestWatchdog();
		ApiClient.querySingleOrder(orderNo, storeInfo.getStoreId(), this.getDeviceNumber(),
			new ApiEventHandler() {
				@Override
				public void onOrderQueryMessage(OrderQueryMessage orderQuery) {
					Log.d("EACH-Query02DetailA", "singleOrderQuery Ok");
					stopRequestWatchdog();
					String statusCode = orderQuery.getHeader("status_code");
					String statusDesc = orderQuery.getHeader("status_desc");
					Intent intent2Act;
					if ("0000".equals(statusCode)) {
						intent2Act = new Intent(Query02DetailActivity.this, Refund02CfmActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("sys_order_no", orderQuery.getResource("sys_order_no"));
						bundle.putString("transaction_time", orderQuery.getResource("transaction_time"));
						bundle.putString("store_order_amount", orderQuery.getResource("store_order_amount"));
						bundle.putString("weixin_order_status_desc", orderQuery.getResource("weixin_order_status_desc"));
						// "Query" equals Refund02CfmActivity.defaultPageFrom, which makes that
						// screen just finish after a successful refund instead of returning to
						// RefundMenuActivity.
						bundle.putString("kSPageFrom", "Query");
						intent2Act.putExtras(bundle);
						startActivity(intent2Act);
						// Finishing here removes the detail screen from the back stack, so it is
						// not shown again when the confirmation screen closes. The failure branch
						// below does not finish, so the user comes back here.
						finish();
					} else {
						intent2Act = new Intent(Query02DetailActivity.this, Refund03FailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("status_code", statusCode);
						bundle.putString("status_desc", statusDesc);
						intent2Act.putExtras(bundle);
						startActivity(intent2Act);
					}
				}
			},
			new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Query02DetailA", "error");
					stopRequestWatchdog();
					String alertMessage = errorMessage(error);
					showAlert(alertMessage);
				}
			});
	}

	// 退款查询
	private void queryRefund(String txNo) {
		// Note the argument order: store id comes before the order number here, unlike
		// querySingleOrder. The order number passed in is the store order number, not the sys
		// order number.
		startRequestWatchdog();
		ApiClient.queryRefund(storeInfo.getStoreId(), txNo, this.getDeviceNumber(),
			new ApiEventHandler() {
				@Override
				public void onRefundQueryMessage(RefundQueryMessage refundQuery) {
					Log.d("EACH-Query02DetailA", "onSuccessRefundQuery Ok");
					Query02DetailActivity.this.stopRequestWatchdog();
					String statusCode = refundQuery.getHeader("status_code");
					String statusDesc = refundQuery.getHeader("status_desc");
					Intent intent2Act = new Intent();
					if ("0000".equals(statusCode)) {
						intent2Act.setClass(Query02DetailActivity.this, Query03RefundInfoActivity.class);
						Bundle bundle = new Bundle();

						StringBuilder sbTxtDetail = new StringBuilder();
						JSONArray values = refundQuery.getResourceArray("values");
						JSONObject refundData;
						// The text block starts with three line separators before the first refund
						// entry.
						sbTxtDetail.append(AppConfig.lineSeparator).append(AppConfig.lineSeparator).append(AppConfig.lineSeparator);
						for (int i = 0; i < values.length(); i++) {
							// A dashed divider goes before every entry except the first, so two
							// refunds give a header, entry 0, divider, entry 1.
							if (i > 0) {
								sbTxtDetail.append(AppConfig.lineSeparator).append("---------------")
									.append(AppConfig.lineSeparator).append(AppConfig.lineSeparator);
							}
							// A JSONException from values.get only drops that entry's text and the
							// loop goes on; a divider already appended for it stays in the text.
							try {
								// 退款订单信息
								refundData = (JSONObject) values.get(i);
								// 退款状态
								sbTxtDetail.append("退款狀態：").append(getOrderStatusText(JsonUtil.optStringOrNull(refundData, "sys_refund_status")))
									// 订单编号
									.append(AppConfig.lineSeparator)
									.append("訂單編號：").append(JsonUtil.optStringOrNull(refundData, "store_order_no"))
									// 退款编号
									.append(AppConfig.lineSeparator)
									.append("退款編號：").append(JsonUtil.optStringOrNull(refundData, "store_refund_no"))
									// 退款金额
									.append(AppConfig.lineSeparator)
									.append("退款金額：").append(StringUtils.stripFraction(JsonUtil.optStringOrNull(refundData, "store_refund_amount")))
									// 交易时间
									.append(AppConfig.lineSeparator)
									.append("交易時間：").append(StringUtils.replaceDateSeparators(JsonUtil.optStringOrNull(refundData, "transaction_time")))
									.append(AppConfig.lineSeparator);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Query03RefundInfoActivity reads the whole preformatted text back under
						// this key and shows it as is.
						bundle.putString("sbTxtDetail", sbTxtDetail.toString());
						intent2Act.putExtras(bundle);
					} else {
						intent2Act.setClass(Query02DetailActivity.this, Refund03FailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("status_code", statusCode);
						bundle.putString("status_desc", statusDesc);
						intent2Act.putExtras(bundle);
					}
					// Both branches start the next screen without finishing this one, so back
					// navigation returns to the detail view.
					startActivity(intent2Act);
				}
			},
			new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Query02DetailA", "error");
					Query02DetailActivity.this.stopRequestWatchdog();
					String alertMessage = Query02DetailActivity.this.errorMessage(error);
					Query02DetailActivity.this.showAlert(alertMessage);
				}
			});
	}

	// 查询单笔订单
	private void querySysOrder(String txNo) {
		// Looks the order up by its sys order number; on success the five fields go to
		// Query03OrderActivity under the same keys it reads.
		startRequestWatchdog();
		ApiClient.querySingleOrder(txNo, storeInfo.getStoreId(), this.getDeviceNumber(),
			new ApiEventHandler() {
				@Override
				public void onOrderQueryMessage(OrderQueryMessage orderQuery) {
					Log.d("EACH-Query02DetailA", "singleOrderQuery Ok");
					stopRequestWatchdog();
					String statusCode = orderQuery.getHeader("status_code");
					String statusDesc = orderQuery.getHeader("status_desc");
					String alertMessage;
					if ("0000".equals(statusCode)) {
						Intent intentOrder = new Intent(Query02DetailActivity.this, Query03OrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("sys_order_status", orderQuery.getResource("sys_order_status"));
						bundle.putString("transaction_time", orderQuery.getResource("transaction_time"));
						bundle.putString("store_order_amount", orderQuery.getResource("store_order_amount"));
						bundle.putString("sys_order_no", orderQuery.getResource("sys_order_no"));
						bundle.putString("store_order_no", orderQuery.getResource("store_order_no"));
						intentOrder.putExtras(bundle);
						startActivity(intentOrder);
					} else {
						// A failure stays on this screen with an alert of the code, a colon and
						// the description cut by StringUtils.left to 50.
						alertMessage = statusCode + ":"
							+ StringUtils.left(statusDesc, 50);
						showAlert(alertMessage);
					}
				}
			},
			new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Query02DetailA", "error");
					stopRequestWatchdog();
					String alertMessage = errorMessage(error);
					showAlert(alertMessage);
				}
			});
	}

	// 重新校对订单
	private void recheckOrder(String txNo) {
		// Unlike the other requests this one sends no device number, and onClickRecheck does not
		// check for one. The number passed in is the store order number.
		startRequestWatchdog();
		ApiClient.refreshOrderStatus(storeInfo.getStoreId(), txNo,
			new ApiEventHandler() {
				@Override
				public void onOrderStatusRequest(OrderStatusRequest orderQuery) {
					Log.d("EACH-Query02DetailA", "onSuccessOrderStatusRefresh Ok");
					Query02DetailActivity.this.stopRequestWatchdog();
					String statusCode = orderQuery.getHeader("status_code");
					String statusDesc = orderQuery.getHeader("status_desc");
					String alertMessage;
					if ("0000".equals(statusCode)) {
						String sysOrderStatus = orderQuery.getResource("sys_order_status");
						String orderAmount = orderQuery.getResource("store_order_amount");
						orderQuery.getResource("weixin_order_status");
						String orderStatusDesc = orderQuery.getResource("weixin_order_status_desc");
						// The refreshed status, its description and the amount are handed to
						// handleOrderStatus with an empty string as the second argument; what is
						// shown next is decided there.
						Query02DetailActivity.this.handleOrderStatus(
							Query02DetailActivity.this, "", orderStatusDesc, sysOrderStatus,
							orderAmount);
					} else {
						alertMessage = statusCode + ":"
							+ StringUtils.left(statusDesc, 50);
						showAlert(alertMessage);
					}
				}
			},
			new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Query02DetailA", "error");
					stopRequestWatchdog();
					String alertMessage = errorMessage(error);
					showAlert(alertMessage);
				}
			});

	}

	public void onClickOk(View view) {
		this.finish();
	}

	public void onClickQueryOrder(View view) {
		// Refund, refund query and order query all refuse to start without a device number and
		// show alertTerminalNo instead; only recheck skips this check.
		if(StringUtils.isBlank(this.getDeviceNumber())) { 
			showAlertById(R.string.alertTerminalNo);
			return;
		}
		// The number comes from the display field, not from the record, so this works only after
		// onCreate has filled txtShowSysOrderNo.
		String sysOrderNo = this.getFieldText(R.id.txtShowSysOrderNo);
		querySysOrder(sysOrderNo);
	}

	public void onClickRecheck(View view) {
		String storeOrderNo = this.getFieldText(R.id.txtShowStoreOrderNo);
		recheckOrder(storeOrderNo);
	}

	public void onClickRefund(View view) {
		if(StringUtils.isBlank(this.getDeviceNumber())) { 
			showAlertById(R.string.alertTerminalNo);
			return;
		}
		String sysOrderNo = this.getFieldText(R.id.txtShowSysOrderNo);
		startRefund(sysOrderNo);

	}

	public void onClickRefundQuery(View view) {
		if(StringUtils.isBlank(this.getDeviceNumber())) { 
			showAlertById(R.string.alertTerminalNo);
			return;
		}
		String storeOrderNo = getFieldText(R.id.txtShowStoreOrderNo);
		queryRefund(storeOrderNo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query02detail);
		this.setActionTitle(this.getString(R.string.funcQueryDetail));

		// The launching Intent must carry the OrderRecord as a serializable extra keyed by its
		// class name; the code reads it without a null check.
		OrderRecord record = (OrderRecord) this.getIntent().getSerializableExtra(
			OrderRecord.class.getName());

		btRefund = findViewById(R.id.btRefund);
		btRefundQuery = findViewById(R.id.btRefundQuery);
		btQueryOrder = findViewById(R.id.btQueryOrder);
		btRecheck = findViewById(R.id.btRecheck);
		btOk = findViewById(R.id.btOk);
		storeOrderNoView = findViewById(R.id.txtShowStoreOrderNo);

		// The raw codes, as the list screens stored them.
		String orderType = record.getTransactionType();
		String orderStatus = record.getTransactionStatus();

		setFieldText(R.id.txtShowComp, storeInfo.getStoreName());
		Log.d("EACH-Query02DetailA", "amount=" + record.getTransactionAmount());
		// The raw codes must reach showActionButton before orderType is overwritten with its
		// display name below.
		showActionButton(orderType, orderStatus);

		Log.d("EACH-Query02DetailA", "" + record.getTransactionStatus());

		// From here orderType holds the display name, not the raw code.
		orderType = this.getTypeName(record.getTransactionType());
		setFieldText(R.id.txtShowOrderStatus,
			this.getOrderStatusText(record.getTransactionStatus()));
		setFieldText(R.id.txtShowOrderType, orderType);
		setFieldText(R.id.txtShowOrderTime, record.getTransactionTime());
		setFieldText(R.id.txtShowOrderAmount,
			StringUtils.formatGrouped(record.getTransactionAmount()));
		// The click handlers read these two fields back as request keys.
		setFieldText(R.id.txtShowSysOrderNo, record.getSysOrderNo());
		setFieldText(R.id.txtShowStoreOrderNo, record.getStoreOrderNo());

	}

}
