/*
 * Exposes QuickLoginActivity's QQ login listener as a mutable property reference bound to one
 * activity. Its get and set forward to the activity's static accessors, casting the receiver to
 * QuickLoginActivity and, on set, the value to IUiListener.
 */
package app.login.ui

import com.midazo.fhyxsdk.ui.login.QuickLoginActivity
import com.tencent.tauth.IUiListener
import kotlin.jvm.internal.MutablePropertyReference0Impl

class QqLoginListenerProperty(
    activity: QuickLoginActivity
): MutablePropertyReference0Impl(
    activity,
    QuickLoginActivity::class.java,
    "mQQLoginListener",
    "getMQQLoginListener()Lcom/tencent/tauth/IUiListener;",
    0
) {
    override fun get(): Any? =
        QuickLoginActivity.getQqLoginListener(receiver as QuickLoginActivity)

    override fun set(value: Any?) {
        QuickLoginActivity.setQqLoginListener(receiver as QuickLoginActivity, value as IUiListener)
    }
}
