/*
 * Names which operation an FhyxResult sent to Unity reports on.
 */
package com.fentevio.sdk.fhyx;

public enum FhyxCallbackType {
    Initialize,
    Login,
    Register,
    BindAccount,
    PlayLimit,
    GetPersonalIDStatus,
    Pay
}
