package com.midazo.fhyxsdk.callback

/**
 * 初始化回调
 */
interface InitializeCallback : BaseErrorCallback {
    /**
     * 初始化完成
     */
    fun onInitialized()
}
