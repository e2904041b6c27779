package com.midazo.fhyxsdk.callback

/**
 * 绑定身份证
 */
interface BindIdentityCallback : BaseErrorCallback {
    /**
     * 身份证绑定成功
     */
    fun onSuccess()
}
