/*
 * Entry screen of the refund flow, with buttons for manual entry, a query screen and QR scanning.
 * A scan result comes back through onActivityResult. It is checked with isValid and then used as
 * the order number for queryOrder, which asks the server for that order. A "0000" status opens the
 * refund confirmation screen with the order fields; any other status shows an alert, and transport
 * errors arrive in a separate listener. Each button handler first returns early when
 * checkSessionTimeout reports a timeout.
 */
package com.elralor.powerpos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.elralor.api.RequestHolder;
import com.elralor.api.request.OrderQueryMessage;
import com.elralor.net.ApiClient;
import com.elralor.net.ApiEventHandler;
import com.elralor.net.ResultListener;
import com.elralor.util.StringUtils;

/**
 * 退款功能首页
 */
public class RefundMenuActivity extends BaseActivity{
	/**
	 * 根据订单号查询订单，成功时显示退款确认画面
	 * @param orderNo
	 */
	private void queryOrder(String orderNo) {
        // Both callbacks below stop this watchdog first, so either outcome of the request ends it.
        startRequestWatchdog();

        ApiClient.querySingleOrder(
        		orderNo, 
        		storeInfo.getStoreId(), 
	    		getDeviceNumber(), 
	    		new ApiEventHandler() {
	    			@Override
	    			public void onOrderQueryMessage(OrderQueryMessage queryMessage) {
	    				Log.d("EACH-RefundMenuActivity", "singleOrderQuery Ok");
	    		        stopRequestWatchdog();
	    				String status_code = queryMessage.getHeader("status_code");
	    				String status_desc = queryMessage.getHeader("status_desc");
	    				Intent intent = new Intent();
	    				// Only the exact string "0000" counts as success; a null or any other code
	    				// goes to the alert branch.
	    				if ("0000".equals(status_code)) {
	    					intent.setClass(RefundMenuActivity.this, Refund02CfmActivity.class);

	    		            // Each extra is copied from the response resource that has the same
	    		            // key name.
	    		            Bundle bundle = new Bundle();
	    		            bundle.putString("sys_order_no", queryMessage.getResource("sys_order_no"));
	    		            bundle.putString("store_order_no", queryMessage.getResource("store_order_no"));
	    		            bundle.putString("transaction_time", queryMessage.getResource("transaction_time"));
	    		            bundle.putString("store_order_amount",
	    		            		queryMessage.getResource("store_order_amount"));
	    		            bundle.putString("weixin_order_status_desc",
	    		            		queryMessage.getResource("weixin_order_status_desc"));
	    		            
	    		            intent.putExtras(bundle);
	    		            startActivity(intent);
	    				}
	    				else {
	    			        try {
	    			        	// Non-cancelable alert showing the code and the description, the
	    			        	// description passed through StringUtils.left with 50; its OK
	    			        	// handler does nothing beyond closing the dialog.
	    			        	new AlertDialog.Builder(RefundMenuActivity.this,R.style.dialogTx).setTitle(R.string.msgRefundFail)
	    			        	.setMessage(status_code + ":" + 
	    					        StringUtils.left(status_desc, 50))
	    					        .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {				

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    						}
	    					}).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();	
	    			        } catch (Exception e) {
	    			        	// If building or showing the dialog throws, the same text is shown
	    			        	// as a toast instead.
	    			        	showToast(getString(R.string.msgRefundFail) + status_code + ":" + StringUtils.left(status_desc, 50));
	    			        }
	    				}

	    			}
	    		},
	    		new ResultListener() {
	    			@Override
	    			public void onResult(RequestHolder holder) {
	    				Log.d("EACH-RefundMenuActivity", "error");
	    		        // Transport errors arrive here instead of in onOrderQueryMessage, and the
	    		        // text comes from errorMessage.
	    		        stopRequestWatchdog();
	    		        String msg = errorMessage(holder);    

	    		        showAlert(msg);
	    			}
	    		}
	    	);
	}
	
	  /**
     * 扫码结果返回。
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are handed to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
           String qrcode = result.getContents();
           // A null content means the scan ended without a code, for example when the user
           // cancels, and then nothing happens.
           if (qrcode != null) {
	           Log.d("EACH-RefundMenuActivity", "qrcode=" + qrcode);
	           if (isValid(qrcode)) {
	        	   queryOrder(qrcode);
	           } else {
	        	   showAlertById(R.string.alertQRCodeValidFail);
	           }
           }
        } else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * [人工入力]按钮被单击。
     * @param view View
     */
    public void onClickBtRefundInput(View view) {
    	if (checkSessionTimeout()) {
    		return;
    	}
    	
    	//启动Refund01InputActivity画面
	    Intent intent = new Intent();
	    intent.setClass(this, Refund01InputActivity.class);
	    startActivity(intent);

    }
    
    /**
     * btRefundLast按钮被单击。
     * @param view View
     */
    public void onClickBtRefundLast(View view) {
    	if (checkSessionTimeout()) {
    		return;
    	}
    	
	    Intent intent = new Intent();
	    intent.setClass(this, Refund01QryActivity.class);
	    startActivity(intent);
    }

    /**
     * [扫码]按钮被单击。
     * @param view View
     */
    public void onClickBtRefundScan(View view) {
    	if (checkSessionTimeout()) {
    		return;
    	}
    	
    	// The device number is sent with the order query, so scanning is refused until one is set.
    	if (StringUtils.isBlank(getDeviceNumber())) {
    		showAlertById(R.string.alertTerminalNo);
    		return;
    	}
    	
    	new IntentIntegrator(this).initiateScan();
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_menu);
		
		setTitle(R.string.funcRefund);
	}
	

}
