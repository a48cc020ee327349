/*
 * Shows the order's transaction URI as a 250×250 QR code and polls the order status on a
 * background thread every 4 seconds. Polling ends when the payment succeeds or fails, when the
 * account is logged in from elsewhere, or after 90 rounds. pollCount and pollThread are the shared
 * stop signals: stopPolling sets the count to 90 and drops the thread, and a running loop exits
 * once either condition fails. Polling stops on pause and stop and restarts on resume unless a
 * final result has already been handled. The finished flag lets only one result screen or dialog
 * appear even when several responses arrive.
 */
package com.elralor.powerpos;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.support.v7.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderStatusRequest;
import com.elralor.api.request.TerminalMessage;
import com.elralor.config.AppConfig;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.StringUtils;

import java.util.EnumMap;
import java.util.Map;

/***
 * 付款 QRCode
 */
public class Pay02QrcodeActivity extends BaseActivity {
	
	private static final String LOG_TAG = "EACH-" + "Pay02QrcodeA";
	/**
	 * Each screen keeps its own count. The loop polls at most 90 times, 4 seconds apart, so
	 * waiting ends after about 6 minutes.
	 */
	private volatile int pollCount;
	/**
	 * Lets the waiting message be set only on the first status-0 response.
	 */
	private boolean waitMsgShown = false;
	/**
	 * Set on the first final result, success or failure; later responses and onResume check it so
	 * the result is handled once.
	 */
	private boolean finished = false; 
	/**
	 * Set when a status query fails with 7500 or 7502; the polling thread then shows the
	 * login-from-other alert and goes home after its loop ends.
	 */
	private boolean loggedOutElsewhere = false;
	private String transactionUri = "";
	private String amount = "";
	private String companyName = "";
	private String storeOrderNo = "";
	/**
	 * The thread currently allowed to poll; null once polling is stopped.
	 */
	private volatile Thread pollThread;
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(LOG_TAG, "run" + pollCount);
			queryOrderStatus(storeOrderNo);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay02qrcode);
		setActionTitle(getString(R.string.funcPay));
		pollCount = 0;
		loggedOutElsewhere = false;
		
		Bundle bd = getIntent().getExtras();

		companyName = storeInfo.getStoreName();
		setFieldText(R.id.txtShowComp, companyName);

		amount = bd.getString("store_order_amount");
		storeOrderNo = bd.getString("store_order_no");
		// The amount is shown with digit grouping, and that grouped text is what the success
		// screen receives.
		amount = StringUtils.formatGrouped(amount);
		setFieldText(R.id.txtShowPayAmount, "NTD  " + amount);

		transactionUri = bd.getString("transaction_uri");
		storeOrderNo = bd.getString("store_order_no");

		Log.d(LOG_TAG, "tx_uri=" + transactionUri);
		Log.d(LOG_TAG, "store_order_no=" + storeOrderNo);
		
		// Polling starts only from showQrCode, and only when the code was drawn.
		showQrCode(transactionUri);
	}
	

	@Override
	protected void onPause() {
		// Polling stops whenever the screen is paused or stopped, and starts again on resume.
		super.onPause();
		stopPolling();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A count at the limit means polling was stopped or ran out, and it resumes from zero
		// unless the result is already final. On the first resume after onCreate the count is
		// still below 90, so no second thread starts.
		if (pollCount >= 90 && !finished) {
			startPolling();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		stopPolling();
	}


	/**
	 * 查詢付款結果
	 * @param orderNo
	 */
	private void queryOrderStatus(String orderNo) {
		// Once the limit is reached, each call only shows the give-up toast and sends no request.
		if (pollCount >= 90) {
			showToast("等待付款時間過長，請自行至交易查詢確認付款狀態。");
			return;
		}
		
		ApiClient.refreshOrderStatus(storeInfo.getStoreId(), orderNo,
			new ApiEventHandler() {
				// on Success Begin
				@Override
				public void onOrderStatusRequest(OrderStatusRequest message) {
					Log.d(LOG_TAG, "onSuccessOrderStatusRefresh Ok");

					String statusCode = message.getHeader("status_code");
					String statusDesc = message.getHeader("status_desc");
					Intent intent;

					// Under status 0000, sys_order_status decides the outcome: 0 waits, 1 opens
					// the success screen, and 2, 3, 5 or 9999 show the failure dialog. Any other
					// value keeps polling.
					if ("0000".equals(statusCode)) {
						String orderStatus = message.getResource("sys_order_status");
						if (StringUtils.isSameIgnoreCase(orderStatus, "0")) { // 待付款
							if (!waitMsgShown) {
								setFieldText(R.id.txtShowMsg, getString(R.string.msgTxWaitPay));
								waitMsgShown = true;
							}
							
						} else if (StringUtils.isSameIgnoreCase(orderStatus, "1")) { // 付款成功
							// Polling stops before the finished check, so a response arriving
							// after a result still shuts the loop.
							stopPolling();
							if (finished)
								return;
							finished = true;
							try {
								intent = new Intent();
								intent.setClass(Pay02QrcodeActivity.this, Pay03OkActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("amount", amount);
								intent.putExtras(bundle);
								startActivity(intent);
								
							} catch (Exception ioe) {
								// If the success screen cannot be started, a toast reports success
								// and the amount instead.
								showToast(getString(R.string.msgPaylineSuccess) + ", " + AppConfig.lineSeparator +
										  getString(R.string.msgTxAmt) + amount);
							}
							
						} else if (StringUtils.isSameIgnoreCase(orderStatus, "2")  // 付款失敗
								||	   StringUtils.isSameIgnoreCase(orderStatus, "3")
								||	   StringUtils.isSameIgnoreCase(orderStatus, "5")
							 	||	   StringUtils.isSameIgnoreCase(orderStatus, "9999")) {
							stopPolling();
							if (finished)
								return;
							finished = true;

							try {
								new AlertDialog.Builder(Pay02QrcodeActivity.this)
								.setTitle(R.string.alertTitle)
								.setMessage(R.string.msgPaylineFail)
						   		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									@Override
								   	public void onClick(DialogInterface dialog, int which) {
										// Confirming the failure dialog closes this screen.
										finish();
									}
						   		})
						   		.setIcon(android.R.drawable.ic_dialog_alert)
						   		.setCancelable(false)
						   		.show();
							} catch (Exception e) {
								showToast(getString(R.string.msgPaylineFail));
							}
							
						} else {
							// 其他狀態, 繼續查
						}

					} else if (StringUtils.isSameIgnoreCase("2000", statusCode)) {
						// 繼續查

					} else {
						// Any other top-level code is shown as a toast while polling continues.
						showToast("statusCode:" + statusCode + ", statusDesc:" + statusDesc);
					}
				}
			}, 
			new ResultListener() {
				@Override
				public void onResult(RequestHolder holder) {
					Log.d(LOG_TAG, "error");
					// A response text of 7500 or 7502 means the account logged in elsewhere:
					// polling stops and the flag tells the thread to send the user home. Other
					// errors show an alert while polling goes on.
					if (StringUtils.isSameIgnoreCase("7502", 
							holder.getResponseText()) ||
						StringUtils.isSameIgnoreCase("7500", 
							holder.getResponseText())) {
						// 已從其他地方登入
						String s = getString(R.string.alertLoginFromOther);
						showToast(s);
						stopPolling();
						loggedOutElsewhere = true;
					} else {
						String msg = errorMessage(holder);
						showAlert(msg);
					}
				}
			}
		);
	}

	/**
	 * Asks the server to revoke the order. Status 0000 and 2000 both count as cancelled and close
	 * the screen with a toast; other codes show the code and description.
	 */
	private void revokeOrder(String orderNo) {
		startRequestWatchdog();
		ApiClient.revokeOrder(storeInfo.getStoreId(), orderNo,
				getDeviceNumber(), new ApiEventHandler() {
					@Override
					public void onTerminalMessage(TerminalMessage message) {
						Log.d(LOG_TAG, "onSuccessRevoke Ok");
						stopRequestWatchdog();
						String statusCode = message.getHeader("status_code");
						String statusDesc = message.getHeader("status_desc");

						if ("0000".equals(statusCode)
							|| "2000".equals(statusCode)) {
							finish();
							showToast(getString(R.string.alertTxCancle));

						} else {
							showAlert(statusCode + ":" + StringUtils.left(statusDesc, 50));
						}
					}
				}, new ResultListener() {
					@Override
					public void onResult(RequestHolder holder) {
						Log.d(LOG_TAG, "error");
						stopRequestWatchdog();
						String msg = errorMessage(holder);
						showAlert(msg);
					}
				}
		);
	}

	private void showQrCode(String tx_uri) {
		ImageView imageView = findViewById(R.id.imageView);

		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);

		// Set hints: encoding type and error correction level.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix matrix;
		
		try {
			// Level Q error correction with UTF-8 input; on WriterException the error alert is
			// shown and polling never starts.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
			matrix = writer.encode(tx_uri, BarcodeFormat.QR_CODE, 250, 250, hints);

			int width = 250;
			int height = 250;
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// Each matrix module becomes one black or white pixel, 62,500 setPixel calls for
			// 250×250.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			imageView.setImageBitmap(bmp);

			// 開始查付款結果
			Pay02QrcodeActivity.this.startPolling();

		} catch (WriterException e1) {
			e1.printStackTrace();
			showAlertById(R.string.errGenQrcode);
		}
	}

	/**
	 * 開啟付款狀況 polling thread
	 */
	private synchronized void startPolling() {
		// pollCount is reset before the thread starts, so each new thread runs a full 90 rounds
		// and a stop that comes first is kept.
		pollCount = 0;
		// Each round queries first and counts only after the 4-second sleep; queryOrderStatus is
		// called on this background thread, not the UI thread.
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_TAG, "run");
				// A thread that is no longer this screen's pollThread has been stopped.
				while (pollCount < 90 && pollThread == Thread.currentThread()) {
					Log.d(LOG_TAG, "run" + pollCount);
					queryOrderStatus(storeOrderNo);
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the current sleep short; the loop conditions
						// still decide whether to continue.
						e.printStackTrace();
					}
					// Under the screen's lock, so a stop cannot fall between read and write.
					synchronized (Pay02QrcodeActivity.this) {
						pollCount++;
					}
				}
				// Read after the loop, so the login-elsewhere alert comes only once the stop has
				// taken effect.
				if (Pay02QrcodeActivity.this.loggedOutElsewhere) {
					showAlertThenHome(Pay02QrcodeActivity.this.getString(R.string.alertLoginFromOther));
				}
			}
		});
		pollThread.start();
	}

	/**
	 * 關閉付款狀況 polling thread
	 */
	private synchronized void stopPolling() {
		// Setting the count to its limit makes queryOrderStatus return early; dropping the thread
		// ends its loop after the current sleep, up to 4 seconds later. Nothing interrupts it.
		pollCount = 90;
		pollThread = null;
	}

	public void onClickCancle(View v) {
		Log.d(LOG_TAG, "徹消 store_order_no:" + storeOrderNo);
		// Asks for confirmation before revoking; polling keeps running while the dialog is open.
		new AlertDialog.Builder(this)
		.setTitle(R.string.alertTitle)
		.setMessage(R.string.isRevoke)
   		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
		   	public void onClick(DialogInterface dialog, int which) {
		   		revokeOrder(storeOrderNo);
			}
   		})
   		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
		   	public void onClick(DialogInterface dialog, int which) {
		   		// do nothing
			}
		})
   		.setIcon(android.R.drawable.ic_dialog_alert)
   		.setCancelable(false)
   		.show();
	}

}
