package com.midazo.fhyxsdk.callback

/**
 * 支付回调
 */
interface PayCallback : BaseErrorCallback {
    /**
     * 支付完成回调
     */
    fun onPaid()
}
