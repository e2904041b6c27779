/*
 * Callbacks for the tests: the success given as a lambda, an error kept in [Callbacks.error]
 * as "code message".
 */
package testsupport

import com.midazo.fhyxsdk.callback.BaseErrorCallback
import com.midazo.fhyxsdk.callback.BindIdentityCallback
import com.midazo.fhyxsdk.callback.LoginCallback
import com.midazo.fhyxsdk.callback.PayCallback
import com.midazo.fhyxsdk.callback.RegisterCallback
import com.midazo.fhyxsdk.callback.VerificationCodeCallback
import com.midazo.fhyxsdk.data.UserInfo

/**
 * Each factory returns an anonymous object that implements one SDK callback interface together
 * with the private Errors interface. The success method forwards to the test's lambda, and onError
 * comes from Errors. All these objects write the one shared error field, so it holds the latest
 * error from any of them until a test sets it back to null.
 */
object Callbacks {
    var error: String? = null

    /**
     * A Kotlin interface with a default body, mixed into every returned object so that none of
     * them has to repeat onError.
     */
    private interface Errors : BaseErrorCallback {
        override fun onError(code: Int, message: String) {
            error = "$code $message"
        }
    }

    fun login(onLogin: (UserInfo) -> Unit): LoginCallback = object : LoginCallback, Errors {
        override fun onLogin(userInfo: UserInfo) = onLogin(userInfo)
    }

    fun register(onSuccess: (UserInfo) -> Unit): RegisterCallback = object : RegisterCallback, Errors {
        override fun onRegistrationSuccess(userInfo: UserInfo) = onSuccess(userInfo)
    }

    fun code(onSent: () -> Unit): VerificationCodeCallback = object : VerificationCodeCallback, Errors {
        override fun onCodeSend() = onSent()
    }

    fun identity(onSuccess: () -> Unit): BindIdentityCallback = object : BindIdentityCallback, Errors {
        override fun onSuccess() = onSuccess()
    }

    fun pay(onPaid: () -> Unit): PayCallback = object : PayCallback, Errors {
        override fun onPaid() = onPaid()
    }
}
