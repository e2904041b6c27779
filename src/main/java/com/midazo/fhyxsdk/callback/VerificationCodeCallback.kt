package com.midazo.fhyxsdk.callback

/**
 * 请求验证码后的回调
 */
interface VerificationCodeCallback : BaseErrorCallback {
    /**
     * 验证码请求成功回调
     */
    fun onCodeSend()
}
