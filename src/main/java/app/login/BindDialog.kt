/*
 * Shows an account login dialog sized to the screen, checks that username and password are filled,
 * and runs the login through the SDK singleton with the dialog's coroutine scope. A waiting dialog
 * covers the request; success closes this dialog and reports to its callback, while an error
 * re-enables the login button and is forwarded. Registration opens its own dialog and counts as a
 * login on success.
 */
package app.login

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import app.base.BaseDialog
import app.binding.DialogBindBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import app.util.ToastUtils
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.FhyxUI
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.LoginCallback
import com.midazo.fhyxsdk.callback.RegisterCallback
import com.midazo.fhyxsdk.data.UserInfo

class BindDialog(context: Context) : BaseDialog(context) {
    private lateinit var binding: DialogBindBinding
    var callback: LoginCallback? = null

    fun withCallback(callback: LoginCallback): BindDialog {
        this.callback = callback
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogBindBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps do not close the dialog; only the close button, a login or
        // a registration does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.let { window ->
            val metrics = DisplayMetrics()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.getRealMetrics(metrics)
            } else {
                window.windowManager.defaultDisplay.getRealMetrics(metrics)
            }

            // Zero metrics mean the display could not be read, so the window keeps its default
            // layout.
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                val designHeight =
                    DensityUtil.dpToPx(context, 324f)
                val designWidth =
                    DensityUtil.dpToPx(context, 523f)

                val targetWidth: Float
                val targetHeight: Float

                // Shrink to fit the screen, keeping the design's height/width ratio.
                if (metrics.widthPixels > metrics.heightPixels) {
                    targetHeight =
                        if (metrics.heightPixels < designHeight) metrics.heightPixels * 0.9f else designHeight
                    targetWidth = targetHeight / 0.61950284f
                } else {
                    targetWidth =
                        if (metrics.widthPixels < designWidth) metrics.widthPixels * 0.8f else designWidth
                    targetHeight = targetWidth * 0.61950284f
                }

                window.setLayout(targetWidth.toInt(), targetHeight.toInt())
            }
        }
    }

    private fun setupListeners() {
        binding.ivClose.setOnClickListener {
            dismiss()
        }

        binding.tvLogin.setOnClickListener { view ->
            val username = binding.etUsername.text.toString()
            val password = binding.etPassword.text.toString()

            when {
                username.isBlank() -> {
                    ToastUtils.showToast(R.string.toast_insert_account)
                    return@setOnClickListener
                }

                password.isBlank() -> {
                    ToastUtils.showToast(R.string.toast_insert_password)
                    return@setOnClickListener
                }
            }

            WaitingDialog.show(view.context)
            // Disabling the button stops repeat logins while one is pending; only the error path
            // turns it back on.
            view.isEnabled = false

            // The dialog's scope is passed along; it is cancelled when the dialog leaves the
            // window and rebuilt on the next read.
            FhyxSDK.getInstance().loginByAccount(username, password, object : LoginCallback {
                override fun onError(code: Int, message: String) {
                    WaitingDialog.dismiss()
                    view.isEnabled = true
                    callback?.onError(code, message)
                }

                override fun onLogin(userInfo: UserInfo) {
                    WaitingDialog.dismiss()
                    this@BindDialog.dismiss()
                    callback?.onLogin(userInfo)
                }
            }, scope)
        }

        binding.tvRegister.setOnClickListener {
            // A successful registration closes this dialog and is reported through onLogin, just
            // like an account login.
            FhyxUI.showRegisterDialog(context, object : RegisterCallback {
                override fun onRegistrationSuccess(userInfo: UserInfo) {
                    this@BindDialog.dismiss()
                    callback?.onLogin(userInfo)
                }

                override fun onError(code: Int, message: String) {
                    callback?.onError(code, message)
                }
            })
        }
    }
}
