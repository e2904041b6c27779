package com.midazo.fhyxsdk.callback

/**
 * 角色统计信息回调
 */
interface StatisticsCallback : BaseErrorCallback {
    /**
     * 操作完成回调
     */
    fun onSuccess()
}
