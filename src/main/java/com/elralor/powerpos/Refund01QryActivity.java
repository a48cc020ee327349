/*
 * Lists refundable orders page by page. queryRecords asks ApiClient.queryOrders for one page in a
 * date range, always with type "O" and status "1", the same pair for which Query02DetailActivity
 * shows its refund button. BaseQueryActivity supplies the page cache, currentPage, pageCount and
 * the paging calls used here. On success the total count updates the page buttons, the "values"
 * array becomes OrderRecord objects cached under the current page, and that page is shown. Any
 * other code resets all paging state and shows an alert.
 */
package com.elralor.powerpos;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderQueryRequest;
import com.elralor.api.request.OrderRecord;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.JsonUtil;
import com.elralor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Refund01QryActivity extends BaseQueryActivity {

	@Override
	protected void queryRecords(String startDate, String endDate, String page) {
		startRequestWatchdog();
		ApiClient.queryOrders(storeInfo.getStoreId(), startDate, endDate,
			page, this.getDeviceNumber(), "O", "1", new ApiEventHandler() {
			@Override
			public void onOrderQueryRequest(OrderQueryRequest orderQuery) {
				Log.d("EACH-Refund0103Ativity", "onSuccessOrderQuery Ok");
				Refund01QryActivity.this.stopRequestWatchdog();
				String statusCode = orderQuery.getHeader("status_code");
				String statusDesc = orderQuery.getHeader("status_desc");
				String alertMessage;
				if ("0000".equals(statusCode)) {
					Refund01QryActivity.this
						.updatePageButtons(StringUtils.parseIntOrZero(orderQuery.getResource("total_count")));

					List<OrderRecord> recordList = new ArrayList<OrderRecord>();
					OrderRecord record;
					JSONObject item;
					JSONArray values = orderQuery.getResourceArray("values");
					// A missing array alerts and returns before the cache is touched, so the page
					// shown before is kept.
					if (values == null) {
						showAlertById(R.string.alertBackEndException);
						return;
					}
					for (int i = 0; i < values.length(); i++) {
						// An entry that fails to parse is logged and skipped, so a page can hold
						// fewer records than the reply sent.
						try {
							item = (JSONObject) values.get(i);
							record = new OrderRecord();
							// Every field is read by key with JsonUtil.optStringOrNull into the
							// same-named OrderRecord property.
							record.setStoreId(JsonUtil.optStringOrNull(item, "store_id"));
							record.setTerminalInfo(JsonUtil.optStringOrNull(item, "terminal_info"));
							record.setSysOrderNo(JsonUtil.optStringOrNull(item, "sys_order_no"));
							record.setStoreOrderNo(JsonUtil.optStringOrNull(item, "store_order_no"));
							record.setTransactionStatus(JsonUtil.optStringOrNull(item, "transaction_status"));
							record.setTransactionType(JsonUtil.optStringOrNull(item, "transaction_type"));
							record.setTransactionTime(JsonUtil.optStringOrNull(item, "transaction_time"));
							record.setTransactionAmount(JsonUtil.optStringOrNull(item, "transaction_amount"));
							record.setOrderCurrency(JsonUtil.optStringOrNull(item, "order_currency"));
							record.setStoreFeeRate(JsonUtil.optStringOrNull(item, "store_fee_rate"));
							record.setReconcileTime(JsonUtil.optStringOrNull(item, "reconcile_time"));
							record.setSettlementTime(JsonUtil.optStringOrNull(item, "settlement_time"));
							record.setAppropriationTime(JsonUtil.optStringOrNull(item, "appropriation_time"));
							recordList.add(record);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("EACH-Refund0103Ativity", e.getMessage());
						}
					}

					// The cache is cleared only when page 0 is loaded, so a first page drops every
					// page cached by an earlier search while later pages add to it.
					if (Refund01QryActivity.this.currentPage == 0) {
						Refund01QryActivity.this.clearPageCache();
					}
					// The entry is keyed by currentPage, not by the page argument, so currentPage
					// must already point to the requested page when the reply arrives.
					Refund01QryActivity.this.pageCache.put(Refund01QryActivity.this.currentPage, recordList);
					Refund01QryActivity.this.showCachedPage();
					Refund01QryActivity.this.updatePageIndexText();
				} else {
					// On an error code the cache, the adapter's records, the page index and the
					// page count are all reset, and the buttons get a total of zero.
					Refund01QryActivity.this.clearPageCache();
					Refund01QryActivity.this.getRecordAdapter().clearRecords();

					Refund01QryActivity.this.currentPage = 0;
					Refund01QryActivity.this.pageCount = 0;
					Refund01QryActivity.this.updatePageButtons(0);

					alertMessage = statusCode + ":"
						+ StringUtils.left(statusDesc, 50);
					Refund01QryActivity.this.showAlert(alertMessage);
				}
			}
		},
			new ResultListener() {
				@Override
				public void onResult(RequestHolder error) {
					Log.d("EACH-Refund0103Ativity", "error");
					stopRequestWatchdog();
					String alertMessage = errorMessage(error);
					showAlert(alertMessage);
				}
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund01qry);
		// The paging button fields inherited from BaseQueryActivity are filled after bindViews,
		// from this screen's own layout.
		bindViews();

		pageIndexButton = findViewById(R.id.btPageIdx);
		prePageButton = findViewById(R.id.btPrePage);
		nextPageButton = findViewById(R.id.btNextPage);
	}

}
