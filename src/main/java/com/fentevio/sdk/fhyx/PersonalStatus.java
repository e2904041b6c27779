/*
 * Identity check flag and age, sent to Unity as Gson JSON.
 */
package com.fentevio.sdk.fhyx;

import com.google.gson.Gson;

public class PersonalStatus {
    public boolean IsCheck;
    public int Age;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
