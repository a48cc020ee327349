/*
 * One order as shown in the record list and passed to the detail screen, kept in public string
 * fields that default to empty. The final constants hold request key names, and the remaining
 * fields carry record values set through the setters. RecordAdapter reads the type, status,
 * amount, order number and time, and it rewrites the amount and time with display text.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

import java.io.Serializable;

/**
 * Only fields declared in this class are serialized. ApiMessage and JSONObject do not implement
 * Serializable, so their state is skipped and rebuilt by their no-argument constructors when a
 * record is read back.
 */
public class OrderRecord extends ApiMessage implements Serializable {
    public final String orderAmountKey = "order_amount";
    public final String productDescKey = "product_desc";
    public final String authCodeKey = "auth_code";
    public final String sysOrderNoKey = "sys_order_no";
    public final String storeOrderNoKey = "store_order_no";
    public String storeId = "";
    public String terminalInfo = "";
    public String sysOrderNo = "";
    public String storeOrderNo = "";
    public String transactionStatus = "";
    public String transactionType = "";
    public String transactionTime = "";
    /**
     * RecordAdapter overwrites this field and transactionTime with display-formatted text each
     * time the row is drawn.
     */
    public String transactionAmount = "";


    public String orderCurrency = "";
    public String storeFeeRate = "";
    public String reconcileTime = "";
    public String settlementTime = "";
    public String appropriationTime = "";

    public String getSysOrderNo() {
        return sysOrderNo;
    }

    public String getStoreOrderNo() {
        return storeOrderNo;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTerminalInfo(String terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setSysOrderNo(String sysOrderNo) {
        this.sysOrderNo = sysOrderNo;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setStoreOrderNo(String storeOrderNo) {
        this.storeOrderNo = storeOrderNo;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public void setStoreFeeRate(String storeFeeRate) {
        this.storeFeeRate = storeFeeRate;
    }

    public void setReconcileTime(String reconcileTime) {
        this.reconcileTime = reconcileTime;
    }

    public void setSettlementTime(String settlementTime) {
        this.settlementTime = settlementTime;
    }

    public void setAppropriationTime(String appropriationTime) {
        this.appropriationTime = appropriationTime;
    }
}
