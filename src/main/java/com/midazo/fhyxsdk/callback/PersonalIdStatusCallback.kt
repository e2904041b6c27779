package com.midazo.fhyxsdk.callback

/**
 * 获取身份证状态
 */
interface PersonalIdStatusCallback : BaseErrorCallback {
    /**
     *
     * @param isChecked 是否已绑定实名
     * @param age 年龄
     */
    fun onGetStatus(isChecked: Boolean, age: Int)
}
