package com.elralor.api.request;

import com.elralor.api.ApiMessage;

import java.io.Serializable;

/**
 * Only fields declared here are serialised. ApiMessage and JSONObject are not Serializable, so
 * their state comes back empty through their no-arg constructors after a Bundle round trip.
 */
public class OrderRecord extends ApiMessage implements Serializable {
    /**
     * JSON key names kept as instance fields, so every record carries its own copy.
     */
    public final String orderAmountKey = "order_amount";
    public final String productDescKey = "product_desc";
    public final String authCodeKey = "auth_code";
    public final String sysOrderNoKey = "sys_order_no";
    public final String storeOrderNoKey = "store_order_no";
    /**
     * Values default to an empty string, so getters return "" until a setter stores something,
     * which may be null.
     */
    public String payAmount = "";
    public String productDescription = "";
    public String authCodeValue = "";
    public String sysOrderValue = "";
    public String storeOrderValue = "";
    public String refundAmount = "";
    public String orderStatus = "";
    public String orderTime = "";


    public String orderRemark = "";
    public String payerName = "";
    public String payerAccount = "";
    public String payChannel = "";
    public String payResult = "";

    public String getAuthCodeValue() {
        return authCodeValue;
    }

    public String getSysOrderValue() {
        return sysOrderValue;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getStoreOrderValue() {
        return storeOrderValue;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setAuthCodeValue(String authCodeValue) {
        this.authCodeValue = authCodeValue;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setSysOrderValue(String sysOrderValue) {
        this.sysOrderValue = sysOrderValue;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setStoreOrderValue(String storeOrderValue) {
        this.storeOrderValue = storeOrderValue;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }
}
