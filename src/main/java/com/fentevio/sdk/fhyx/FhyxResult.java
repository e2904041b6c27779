/*
 * Result sent to Unity; Gson writes each public field under its own name as a JSON key.
 */
package com.fentevio.sdk.fhyx;

import com.google.gson.Gson;

public class FhyxResult {
    public FhyxCallbackType CallbackType;
    public boolean Cancel;
    public boolean Success;
    public String Msg;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
