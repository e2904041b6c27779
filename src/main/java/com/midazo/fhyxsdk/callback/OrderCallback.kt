package com.midazo.fhyxsdk.callback

/**
 * 创建订单
 */
interface OrderCallback : BaseErrorCallback {
    /**
     * 订单创建完成
     */
    fun onOrderCreated(authKey: String)
}
