/*
 * Exposes the companion's current user as a mutable property reference named mUserInfo: reads go
 * through getCurrentUser, writes through setUserInfo.
 */
package app.model

import com.midazo.fhyxsdk.data.UserInfo
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.MutablePropertyReference0Impl

class UserInfoPropertyRef(receiver: FhyxSdkImpl.Companion) :
    MutablePropertyReference0Impl(
        receiver,
        FhyxSdkImpl.Companion::class.java,
        "mUserInfo",
        "getMUserInfo()Lcom/midazo/fhyxsdk/data/UserInfo;",
        0
    ) {
    override fun get(): Any? {
        val info = (receiver as FhyxSdkImpl.Companion).getCurrentUser()
        // A missing user is reported as an uninitialized-property error rather than returned as
        // null.
        if (info == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUserInfo")
        }
        return info
    }

    /**
     * The cast throws for null or any value that is not a UserInfo.
     */
    override fun set(value: Any?) {
        (receiver as FhyxSdkImpl.Companion).setUserInfo(value as UserInfo)
    }
}
