/*
 * Takes a whole-number payment amount on a calculator keypad and starts one of two payment paths.
 * The QR path (onClickQr) makes sure the store has a merchant barcode sequence. When that sequence
 * is blank it fetches it and caches it in storeInfo, then creates an online order and opens
 * Pay02QrcodeActivity with the order's transaction URI. The scan path (onClickOk) launches a
 * barcode scan; onActivityResult then charges the scanned code through payByQrCode, which opens
 * the success or processing screen or shows a failure dialog. Both paths run checkAmount first.
 * The paying flag blocks a second QR request until a callback or onResume clears it, and the
 * request watchdog is started before each API call and stopped in every callback.
 */
package com.elralor.powerpos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elralor.api.RequestHolder;
import com.elralor.api.request.TerminalInfoMessage;
import com.elralor.api.request.ValuesMessage;
import com.elralor.api.request.WeixinPayMessage;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.Calculator;
import com.elralor.util.JsonUtil;
import com.elralor.util.StringUtils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 立即付款
 *
 */
public class Pay01Activity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "Pay01Activity";
	/**
	 * Set when a QR request starts and cleared by its callbacks, by a failed amount check and by
	 * onResume; while set, onClickQr ignores further taps.
	 */
	private boolean paying = false;
	/**
	 * Kept in a field so the Runnable posted from onActivityResult can read the scanned content.
	 */
	private String scannedCode = "";
	/**
	 * Static, so one Calculator and the amount typed into it outlive this activity instance; each
	 * onCreate points it at the new display view.
	 */
	private static Calculator calculator;
	private TextView amountDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay01);
		setTitle(R.string.funcPay);
		
		try {
			// Any exception from stopping the watchdog is swallowed so screen setup continues.
			stopRequestWatchdog();
		} catch (Exception ignore) {
		}
		
		amountDisplay = findViewById(R.id.txtNum);
		if (calculator == null) {
			calculator = new Calculator(amountDisplay, this);
		} else {
			calculator.setDisplay(amountDisplay);
		}
		
		View v;
		// Every keypad button routes to onClick, which feeds the button's label to the calculator
		// as a key.
		v = findViewById(R.id.btNum0); v.setOnClickListener(this);
		v = findViewById(R.id.btNum1); v.setOnClickListener(this);
		v = findViewById(R.id.btNum2); v.setOnClickListener(this);
		v = findViewById(R.id.btNum3); v.setOnClickListener(this);
		v = findViewById(R.id.btNum4); v.setOnClickListener(this);
		v = findViewById(R.id.btNum5); v.setOnClickListener(this);
		v = findViewById(R.id.btNum6); v.setOnClickListener(this);
		v = findViewById(R.id.btNum7); v.setOnClickListener(this);
		v = findViewById(R.id.btNum8); v.setOnClickListener(this);
		v = findViewById(R.id.btNum9); v.setOnClickListener(this);

	    v = findViewById(R.id.btNumEq); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumAdd); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumSubtraction); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumC); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumX); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumDot); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumPercent); v.setOnClickListener(this);
	    v = findViewById(R.id.btNumDiv); v.setOnClickListener(this);
	    v = findViewById(R.id.btNum00); v.setOnClickListener(this);
        v = findViewById(R.id.btDel); v.setOnClickListener(this);

        // A recreated screen keeps the amount typed before.
        if (savedInstanceState == null) clearInput();
	}
	
	/**
	 * Returns true only for a positive whole amount with a device number set. The checks run in
	 * that order, and the alert for the first failure is shown. Example: 12.5 gives intValue 12,
	 * the comparison differs, so alertAmountNotInt; 0 passes the whole-number test but fails the
	 * sign test with alertAmountZero.
	 */
	private boolean checkAmount() {
		BigDecimal dispValue = calculator.getDisplayValue();
		// intValue drops the fraction; a whole value beyond the int range also compares unequal,
		// since intValue keeps only the low-order bits.
		int intValue = dispValue.intValue();
		BigDecimal intDispValue = new BigDecimal(intValue);
		int msgId;
		if (StringUtils.isBlank(getDeviceNumber())) {
			msgId = R.string.alertTerminalNo;
		} else if (dispValue.compareTo(intDispValue) != 0) {	// 有小數位
			msgId = R.string.alertAmountNotInt;
		} else if (intValue <= 0){
			msgId = R.string.alertAmountZero;
		} else {	// 金額正整數
			return true;
		}
		showAlertById(msgId);
		return false;
	}
	
	/**
	 * 取得商店的 Barcode 來使用
	 */
	private void requestMerchantBarcode() {
		// On success, the first entry whose mode is C or D (any case) supplies the barcode
		// sequence. It is stored in storeInfo so later QR payments skip this request, and payment
		// continues with payOnline.
		startRequestWatchdog();
		ApiClient.getMerchantBarcodes(storeInfo.getStoreId(),
			new ApiEventHandler() {
				// on Success Begin
				@Override
				public void onValuesMessage(ValuesMessage message) {
					Log.d(TAG, "onSuccessMerchantbarcode Ok");
					stopRequestWatchdog();
					String statusCode = message.getHeader("status_code");
					String statusDesc = message.getHeader("status_desc");
					Intent intent = new Intent();
					if ("0000".equals(statusCode)) {
						JSONArray values = message.getResourceArray("values");
						if (values == null) {
							paying = false;
							showAlertById(R.string.alertBackEndException);
							return;
						}
						// Entries that fail to parse are printed and skipped; the loop stops at
						// the first match, so later C or D entries are ignored.
						for (int idx = 0; idx < values.length(); idx++) {
							try {
								JSONObject item = (JSONObject)values.get(idx);
								String s = JsonUtil.optStringOrNull(item, "merchant_barcode_mode");
								if (StringUtils.isSameIgnoreCase(s, "C") ||
									StringUtils.isSameIgnoreCase(s, "D")) {
									s = JsonUtil.optStringOrNull(item, "merchant_barcode_seq");
									storeInfo.setBarcodeSeq(s);
									break;
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

						// No matching entry leaves the sequence blank, so payment stops here and
						// paying is cleared.
						if (StringUtils.isBlank(storeInfo.getBarcodeSeq())) {
							paying = false;
							showAlert("無可使用之 barcode_seq ");
							
						} else {
							runOnUiFromThread(new Runnable() {
								@Override
								public void run() {
									payOnline(storeInfo.getBarcodeSeq());
								}
							});
						}
					} else {
						// A non-success status opens the failure screen; paying stays set until
						// onResume clears it on return.
						intent.setClass(Pay01Activity.this, Pay03FailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("status_code", statusCode);
						bundle.putString("status_desc", statusDesc);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}, 
			new ResultListener() {
				@Override
				public void onResult(RequestHolder holder) {
					Log.d(TAG, "error");
					// Transport or API errors clear paying so the user can tap again.
					paying = false;
					stopRequestWatchdog();
					String msg = errorMessage(holder);
					showAlert(msg);
				}
			}
		);
	}
	
	/**
	 * The amount as integer text, e.g. "150" for a display of 150; callers rely on checkAmount
	 * having rejected fractions.
	 */
	private String getAmountText() {
		BigDecimal dispValue = calculator.getDisplayValue();
		int intValue = dispValue.intValue();
		return String.valueOf(intValue);
	}

	private void clearInput() {
		// Sends the AC key to the shared calculator to reset the amount.
		calculator.onKey("AC");
	}

	/**
	 * Creates an online order for the given barcode sequence and the current amount. On status
	 * 0000 it opens the QR screen with the transaction URI, order number and amount; any other
	 * status opens the failure screen with the code and description.
	 */
	private void payOnline(String barcodeSeq) {
		final String amount = getAmountText();
		startRequestWatchdog();
		ApiClient.payOnline(
			storeInfo.getStoreId(), barcodeSeq, amount, 
			getDeviceNumber(),	 
			new ApiEventHandler() {
				// on Success Begin
				@Override
				public void onTerminalInfoMessage(TerminalInfoMessage message) {
					paying = false;
					Log.d(TAG, "paymentonline Ok");
					String statusCode = message.getHeader("status_code");
					String statusDesc = message.getHeader("status_desc");
					Intent intent = new Intent();
					if ("0000".equals(statusCode)) {
						intent.setClass(Pay01Activity.this, Pay02QrcodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("transaction_uri", message.getResource("transaction_uri"));
						bundle.putString("store_order_no", message.getResource("store_order_no"));		
						// The amount sent with the order, not what the keypad shows now.
						clearInput();
						bundle.putString("store_order_amount", amount);
						intent.putExtras(bundle);
					} else {
						intent.setClass(Pay01Activity.this, Pay03FailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("status_code", statusCode);
						bundle.putString("status_desc", statusDesc);
						intent.putExtras(bundle);
					}
					// The watchdog stops only after the next screen is started, on both outcomes.
					startActivity(intent);
					stopRequestWatchdog();
				}
			}, 
			new ResultListener() {
				@Override
				public void onResult(RequestHolder holder) {
					paying = false;
					Log.d(TAG, "error");
					stopRequestWatchdog();
					String msg = errorMessage(holder);
					showAlert(msg);
				}
			}
		);
	}

	/**
	 * Charges a scanned customer code for the current amount. The amount is read and the keypad
	 * cleared before the request, so the input is reset whatever the outcome.
	 */
	public void payByQrCode(final String authCode) {
		final String amount = getAmountText();
		clearInput();
		
		// 確認要扣款
		Log.d(TAG, getDeviceNumber());
		startRequestWatchdog();
		// The scanned code is passed in two argument slots.
		ApiClient.payOrder(
			storeInfo.getStoreId(), amount, authCode, authCode,
			getDeviceNumber(),	 
			new ApiEventHandler() {
				@Override
				public void onWeixinPayMessage(WeixinPayMessage message) {
					Log.d(TAG, "onSuccessPayment Ok");

					String statusCode = message.getStatusCode();			
					String statusDesc = message.getHeader("status_desc");
					Intent intent;

					// 9997 means the payment is still processing, so the processing screen gets
					// the amount and order number. 0000 opens the success screen. Any other code
					// shows a dialog with the code and the description passed through
					// StringUtils.left with 50.
					if ("9997".equals(statusCode)) {
						// 付款處理中
						intent = new Intent();
						intent.setClass(Pay01Activity.this, Pay03ProcActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("amount", amount);
						bundle.putString("store_order_no", message.getResource("store_order_no"));
						intent.putExtras(bundle);
						startActivity(intent);
						
					} else if ("0000".equals(statusCode)){
						intent = new Intent();
						intent.setClass(Pay01Activity.this, Pay03OkActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("amount", amount);
						intent.putExtras(bundle);
						startActivity(intent);
						
					} else {
						new AlertDialog.Builder(Pay01Activity.this, R.style.dialogTx)
						.setTitle(R.string.msgPayFail)
						.setMessage(statusCode + ":" + StringUtils.left(statusDesc, 50))
				   		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
						   	public void onClick(DialogInterface dialog, int which) {
							}
				   		})
				   		.setIcon(android.R.drawable.ic_dialog_alert)
				   		.setCancelable(false)
				   		.show();
					}
					
					// Stopped after the outcome is shown, for every status.
					stopRequestWatchdog();
				}
			}, 
			new ResultListener() {
				@Override
				public void onResult(RequestHolder holder) {
					Log.d(TAG, "error");
					stopRequestWatchdog();
					String msg = errorMessage(holder);
					showAlert(msg);
				}
			}
		);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that did not come from the scanner, and
		// those go to the superclass; null contents, as from a cancelled scan, are ignored.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			scannedCode = scanResult.getContents();
			if (scannedCode != null) {
				Log.d(TAG, "qrcode=" + scannedCode);
				// Only codes accepted by isValid are charged; others show alertQRCodeValidFail.
				if (isValid(scannedCode)) {
					runOnUiFromThread(new Runnable() {
						@Override
						public void run() {
							payByQrCode(scannedCode);
						}
					});
				} else {
					showAlertById(R.string.alertQRCodeValidFail);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent); 
		}
	}

	@Override
	public void onBackPressed() {
        // Back does not leave the screen; it asks whether to log out, and only Yes calls logout
        // with the employee account and store id.
        new AlertDialog.Builder(this)
        .setTitle(R.string.alertTitle)
        .setMessage(R.string.isLogout)
   		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
		   	public void onClick(DialogInterface dialog, int which) {
				logout(storeInfo.getEmployeeAccount(), storeInfo.getStoreId());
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

	@Override
	public void onClick(View v) {
		try {
			// Keys are ignored once the session has timed out.
			if (checkSessionTimeout())
				return;
			String str = ((Button) v).getText().toString();
			calculator.onKey(str);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 掃描 QRCode 後付款
	 */
	public void onClickOk(View v) {
		// The = key is applied before the checks, so they read the display value that key leaves.
		calculator.onKey("=");
		if (checkSessionTimeout())
			return;
		if (!checkAmount())
			return;
		// The scan is started from a posted Runnable; its result comes back through
		// onActivityResult.
		v.post(new Runnable() {
			@Override
			public void run() {
				new IntentIntegrator(Pay01Activity.this).initiateScan();
			}
		});
	}

	/**
	 * QRCode
	 */
	public void onClickQr(View v) {
		calculator.onKey("=");
		if (checkSessionTimeout())
			return;
		if (!checkAmount()) {
			paying = false;
			return;
		}
		// Drops repeat taps while a QR request is in flight.
		if (paying)
			return;
		paying = true;

		// A cached barcode sequence is used directly; a blank one is fetched first, and the fetch
		// then calls payOnline itself.
		final String barcodeSeq = storeInfo.getBarcodeSeq();
		if (StringUtils.isBlank(barcodeSeq)) {
			requestMerchantBarcode();
		} else {
			payOnline(barcodeSeq);
		}
	}


	@Override
	public void onClickToQuery(View v) {
		// Each navigation shortcut clears the amount before handing off to BaseActivity.
		clearInput();
		super.onClickToQuery(v);
	}

	@Override
	public void onClickToRefund(View v) {
		clearInput();
		super.onClickToRefund(v);
	}

	@Override
	public void onClickToSetting(View v) {
		clearInput();
		super.onClickToSetting(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a result screen clears paying and the watchdog, so the QR button works
		// again.
		paying = false;
		stopRequestWatchdog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "點上一頁");
	    switch(item.getItemId()) {
	    // The action-bar Up button gets the same logout prompt as Back.
	    case android.R.id.home:
	    	onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

}
