/*
 * Holds the signed-in store and employee details for the session as plain strings. loadFrom copies
 * seven of them from a parsed response's resource object, and clearAll resets all nine to empty
 * strings. The rest is read and written through getters and setters. loadFrom never sets
 * sessionToken or barcodeSeq, so they keep whatever a setter last stored.
 */
package com.elralor.api;

import android.util.Log;

import com.elralor.api.request.QueryMessage;

public class StoreInfo {
    /**
     * All fields start as empty strings. After loadFrom, any key missing from the response leaves
     * its field null, because getResource returns null.
     */
    private String storeId = "";
    private String storeName = "";
    private String employeeName = "";
    private String employeeAccount = "";
    private String employeeId = "";
    private String forceChangePin = "";
    private String accessToken = "";
    private String sessionToken= "";
    private String barcodeSeq = "";

    /**
     * 清空所有资源
     */
    public void clearAll(){
        // Sets every field back to the empty string rather than null, including the two that
        // loadFrom never touches.
        this.setStoreId("");
        this.setStoreName("");
        this.setEmployeeName("");
        this.setEmployeeAccount("");
        this.setEmployeeId("");
        this.setForceChangePin("");
        this.setAccessToken("");
        this.setSessionToken("");
        this.setBarcodeSeq("");
    }

    /**
     * 从响应对象中加载资源数据到自己对象中
     * @param responseMsg
     */
    public void loadFrom(QueryMessage responseMsg) {
        // Precondition: parseResponse has already run on responseMsg. Before that its resource
        // object is empty, and every field here becomes null.
        this.setStoreId(responseMsg.getResource("store_id"));
        this.setStoreName(responseMsg.getResource("store_name"));
        this.setEmployeeName(responseMsg.getResource("employee_name"));
        this.setEmployeeAccount(responseMsg.getResource("employee_account"));
        this.setEmployeeId(responseMsg.getResource("employee_id"));
        this.setForceChangePin(responseMsg.getResource("force_change_pin"));
        this.setAccessToken(responseMsg.getResource("access_token"));

        // print debug info
        Log.d("getStore_id", this.getStoreId()+"");
        // Appending an empty string makes a null field log as the text null.
        Log.d("getStore_name", this.getStoreName()+"");
        Log.d("getEmployee_name", this.getEmployeeName()+"");
        Log.d("getEmployee_account", this.getEmployeeAccount()+"");
        Log.d("getEmployee_id", this.getEmployeeId()+"");
        Log.d("getForce_change_pin", this.getForceChangePin()+"");
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeAccount(String employeeAccount) {
        this.employeeAccount = employeeAccount;
    }

    public String getEmployeeAccount() {
        return employeeAccount;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setForceChangePin(String forceChangePin) {
        this.forceChangePin = forceChangePin;
    }

    public String getForceChangePin() {
        return forceChangePin;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setBarcodeSeq(String barcodeSeq) {
        this.barcodeSeq = barcodeSeq;
    }

    public String getBarcodeSeq() {
        return barcodeSeq;
    }
}
