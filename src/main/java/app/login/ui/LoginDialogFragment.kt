/*
 * Shows a fixed-size login dialog that the user cannot cancel, with account/password login,
 * registration and two third-party login buttons. Each path calls FhyxSDK or FhyxUI and passes the
 * resulting user info or error to one LoginCallback held in the companion object. The dialog
 * dismisses itself on success. If a result arrives after the fragment state was saved, dismissal
 * waits in pendingDismiss until onResume.
 */
package app.login.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.base.BaseDialogFragment
import app.binding.DialogLoginBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import app.util.ToastUtils
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.FhyxUI
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.LoginCallback
import com.midazo.fhyxsdk.callback.RegisterCallback
import com.midazo.fhyxsdk.data.UserInfo
import com.midazo.fhyxsdk.exception.ErrorCode
import com.midazo.fhyxsdk.ui.login.QuickLoginActivity

class LoginDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Shared by every instance, so the latest withLoginCallback call wins. While it is null,
         * all results are silently dropped.
         */
        private var loginCallback: LoginCallback? = null
    }

    /**
     * Set when a dismiss had to be postponed because the state was already saved. The next
     * onResume of this dialog consumes it.
     */
    private var pendingDismiss = false

    private var dialogWidth = 0
    private var dialogHeight = 0
    private lateinit var binding: DialogLoginBinding

    private fun bindListeners() {
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        binding.tvLogin.setOnClickListener {
            val account = binding.etUsername.text.toString()
            val password = binding.etPassword.text.toString()
            if (account.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_account)
                return@setOnClickListener
            }
            if (password.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_password)
                return@setOnClickListener
            }
            // Showing the waiting dialog and disabling the button together stop a second tap from
            // sending a duplicate request. On error both are undone; on success the dialog is
            // dismissed instead.
            WaitingDialog.show(it.context)
            it.isEnabled = false
            FhyxSDK.getInstance().loginByAccount(
                account,
                password,
                object : LoginCallback {
                    override fun onLogin(userInfo: UserInfo) {
                        WaitingDialog.dismiss()
                        if (isStateSaved) pendingDismiss = true else dismiss()
                        loginCallback?.onLogin(userInfo)
                    }

                    override fun onError(code: Int, message: String) {
                        it.isEnabled = true
                        WaitingDialog.dismiss()
                        loginCallback?.onError(code, message)
                    }
                },
                scope
            )
        }
        binding.tvRegister.setOnClickListener {
            // A successful registration counts as a login: this dialog closes and the new user
            // goes to the shared login callback, as does a failed registration's error.
            FhyxUI.showRegisterDialog(it.context, object : RegisterCallback {
                override fun onRegistrationSuccess(userInfo: UserInfo) {
                    dismiss()
                    loginCallback?.onLogin(userInfo)
                }

                override fun onError(code: Int, message: String) {
                    loginCallback?.onError(code, message)
                }
            })
        }
        LoginDialogCallback(this).let { callback ->
            binding.ivQuickLoginQq.setOnClickListener(
                QqLoginClickListener(callback)
            )
            binding.ivQuickLoginWx.setOnClickListener(
                WechatLoginClickListener(callback)
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Runs before any content view is attached, which requesting a window feature
            // requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Completes a dismissal that LoginDialogCallback deferred. Dismissing is allowed here
        // because the resumed fragment's state is no longer saved.
        if (pendingDismiss) {
            dismiss()
            pendingDismiss = false
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog ?: return
        // Back presses and outside taps cannot close the dialog, so it closes only through ivClose
        // or a successful login.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.let { window ->
            val context = dialog.context
            val metrics = DisplayMetrics()
            // On API 30 and up the metrics come from the context's display; older versions use the
            // window manager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.getRealMetrics(metrics)
            } else {
                @Suppress("DEPRECATION")
                window.windowManager.defaultDisplay.getRealMetrics(metrics)
            }
            // If the metrics stayed empty, for example because context.display returned null, the
            // window keeps its default layout.
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                val targetHeight = DensityUtil.dpToPx(context, 324f)
                val targetWidth = DensityUtil.dpToPx(context, 523f)
                // height-to-width ratio of the dialog
                val ratio = 0.61950284f
                // Landscape sizes by height. On a 2340x1080 screen with targetHeight 972 px,
                // height stays 972 and width becomes 972/0.6195 ≈ 1569. On a screen only 900 px
                // tall, height would be 810.
                if (metrics.widthPixels > metrics.heightPixels) {
                    val height = if (metrics.heightPixels < targetHeight) {
                        metrics.heightPixels * 0.9f
                    } else {
                        targetHeight
                    }
                    dialogHeight = height.toInt()
                    dialogWidth = (height / ratio).toInt()
                } else {
                    // Portrait sizes by width. A screen 1080 px wide against a targetWidth of 1569
                    // px gives width 864 (80%) and height 864*0.6195 ≈ 535.
                    val width = if (metrics.widthPixels < targetWidth) {
                        metrics.widthPixels * 0.8f
                    } else {
                        targetWidth
                    }
                    dialogWidth = width.toInt()
                    dialogHeight = (width * ratio).toInt()
                }
                window.setLayout(dialogWidth, dialogHeight)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindListeners()
    }

    /**
     * Stores the callback in the companion, not in the instance, and returns this for chaining
     * before the dialog is shown.
     */
    fun withLoginCallback(callback: LoginCallback): LoginDialogFragment {
        loginCallback = callback
        return this
    }

    /**
     * Handles third-party login results for one dialog. A result can arrive while the fragment
     * state is saved, when dismiss would throw IllegalStateException. In that case dismissal is
     * deferred, and the callback is still notified at once.
     */
    class LoginDialogCallback(
        private val loginDialog: LoginDialogFragment
    ) : LoginCallback {
        override fun onLogin(userInfo: UserInfo) {
            if (loginDialog.isStateSaved()) {
                loginDialog.pendingDismiss = true
            } else {
                loginDialog.dismiss()
            }
            loginCallback?.onLogin(userInfo)
        }

        override fun onError(code: Int, message: String) {
            when (code) {
                // this error code leads to the quick-login registration dialog
                ErrorCode.NOT_BIND_PHONE_ERROR -> {
                    // Without an attached activity the registration dialog cannot be shown, so the
                    // error is neither handled nor forwarded.
                    val activity = loginDialog.activity ?: return
                    FhyxUI.showQuickLoginRegisterDialogFragment(
                        activity,
                        object : RegisterCallback {
                            override fun onRegistrationSuccess(userInfo: UserInfo) {
                                if (loginDialog.isStateSaved()) {
                                    loginDialog.pendingDismiss = true
                                } else {
                                    loginDialog.dismiss()
                                }
                                loginCallback?.onLogin(userInfo)
                            }

                            override fun onError(code: Int, message: String) {
                                loginCallback?.onError(code, message)
                            }
                        }
                    )
                }

                else -> loginCallback?.onError(code, message)
            }
        }
    }

    /**
     * Starts third-party login with type 0 and sends its result to the shared LoginDialogCallback.
     */
    class QqLoginClickListener(
        private val loginDialogCallback: LoginDialogCallback
    ): View.OnClickListener {
        override fun onClick(v: View) {
            FhyxSDK.getInstance().loginByThirdParty(
                QuickLoginActivity.MODE_QQ_LOGIN,
                loginDialogCallback
            )
        }
    }

    /**
     * Same as QqLoginClickListener but passes type 1.
     */
    class WechatLoginClickListener(
        private val loginDialogCallback: LoginDialogCallback
    ): View.OnClickListener {
        override fun onClick(v: View) {
            FhyxSDK.getInstance().loginByThirdParty(
                QuickLoginActivity.MODE_WECHAT_LOGIN,
                loginDialogCallback
            )
        }
    }
}
