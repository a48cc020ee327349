/*
 * Names the key strings for a PIN change: employee id, old PIN and new PIN.
 */
package com.elralor.api.request;

import com.elralor.api.ApiMessage;

public class ChangePinMessage extends ApiMessage{
    public final String employeeIdKey = "employee_id";
    public final String employeeOldPinKey = "employee_old_pin";
    public final String employeeNewPinKey = "employee_new_pin";
}
