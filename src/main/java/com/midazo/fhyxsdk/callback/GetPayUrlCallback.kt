package com.midazo.fhyxsdk.callback

/**
 * 获取支付h5链接后的回调
 */
interface GetPayUrlCallback : BaseErrorCallback {
    /**
     * 获取到h5支付链接后回调
     * @param payUrl 支付链接
     * @param wxCallbackUrl 微信h5支付回调链接
     */
    fun onGetUrl(payUrl: String, wxCallbackUrl: String)
}
