/*
 * Shows a non-cancelable login dialog with account login, a registration dialog and two one-tap
 * third-party logins. All of them report to the LoginCallback that withCallback stores in the
 * dialog. Account login checks both fields, shows a waiting dialog and calls
 * FhyxSDK.getInstance().loginByAccount. A successful registration is reported as a login. onStart
 * sizes the window and keeps that size in width and height, so the quick-login registration dialog
 * can open at the same size.
 */
package app.login.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import app.base.BaseDialog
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

internal class LoginDialog(context: Context) : BaseDialog(context) {

  private lateinit var mBinding: DialogLoginBinding
  /**
   * These hold the last size applied in onStart. They stay zero until the dialog has started on a
   * display with valid metrics.
   */
  private var width = 0
  private var height = 0
  private var callback: LoginCallback? = null

  fun withCallback(callback: LoginCallback): LoginDialog {
    this.callback = callback
    return this
  }

  private fun bindListeners() {
    mBinding.ivClose.setOnClickListener {
      dismiss()
    }
    mBinding.tvLogin.setOnClickListener {
      val username = mBinding.etUsername.text.toString()
      val password = mBinding.etPassword.text.toString()
      if (username.isBlank()) {
        ToastUtils.showToast(R.string.toast_insert_account)
        return@setOnClickListener
      }
      if (password.isBlank()) {
        ToastUtils.showToast(R.string.toast_insert_password)
        return@setOnClickListener
      }

      // The login view stays disabled while the request runs and is re-enabled only on error.
      // Success dismisses the dialog and hands the user on.
      WaitingDialog.show(context)
      it.isEnabled = false

      FhyxSDK.getInstance().loginByAccount(
        username,
        password,
        object : LoginCallback {
          override fun onError(code: Int, message: String) {
            it.isEnabled = true
            WaitingDialog.dismiss()
            callback?.onError(code, message)
          }

          override fun onLogin(userInfo: UserInfo) {
            WaitingDialog.dismiss()
            dismiss()
            callback?.onLogin(userInfo)
          }
        },
        scope
      )
    }
    mBinding.tvRegister.setOnClickListener {
      // Registering counts as logging in, so success closes this dialog and calls onLogin.
      FhyxUI.showRegisterDialog(context, object: RegisterCallback {
        override fun onRegistrationSuccess(userInfo: UserInfo) {
          dismiss()
          callback?.onLogin(userInfo)
        }

        override fun onError(code: Int, message: String) {
          callback?.onError(code, message)
        }
      })
    }

    // Both quick-login buttons share this callback and differ only in the integer passed to
    // loginByThirdParty. Any error other than 90007 goes straight to the stored callback, as do
    // errors from the registration dialog that 90007 opens.
    val quickLoginCallback = object : LoginCallback {
      override fun onError(code: Int, message: String) {
        // 90007: continue with the quick-login registration dialog
        if (code == ErrorCode.NOT_BIND_PHONE_ERROR) {
          // This passes the size saved in onStart, which is still zero if this dialog never got
          // valid metrics.
          FhyxUI.showQuickLoginRegisterDialog(context, width, height, object: RegisterCallback {
            override fun onRegistrationSuccess(userInfo: UserInfo) {
              dismiss()
              callback?.onLogin(userInfo)
            }

            override fun onError(code: Int, message: String) {
              callback?.onError(code, message)
            }

          })
        } else {
          callback?.onError(code, message)
        }
      }

      override fun onLogin(userInfo: UserInfo) {
        dismiss()
        callback?.onLogin(userInfo)
      }
    }

    mBinding.ivQuickLoginQq.setOnClickListener {
      FhyxSDK.getInstance().loginByThirdParty(QuickLoginActivity.MODE_QQ_LOGIN, quickLoginCallback)
    }

    mBinding.ivQuickLoginWx.setOnClickListener {
      FhyxSDK.getInstance().loginByThirdParty(QuickLoginActivity.MODE_WECHAT_LOGIN, quickLoginCallback)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This must come before setContentView, because the platform rejects window feature requests
    // once content exists.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    mBinding = DialogLoginBinding.inflate(layoutInflater)
    setContentView(mBinding.root)
    bindListeners()
  }

  override fun onStart() {
    super.onStart()
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    window?.let { window ->
      val displayMetrics = DisplayMetrics()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // If there is no display, the metrics stay at zero, the guard below skips sizing, and
        // width and height stay zero.
        context.display?.getRealMetrics(displayMetrics)
      } else {
        window.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
      }
      var screenWidth = displayMetrics.widthPixels
      var screenHeight = displayMetrics.heightPixels
      // This follows the identity dialogs' scheme with its own caps and ratio, and the caps agree
      // because 523 dp × 0.61950284 ≈ 324 dp. For example, a 2340×1080 landscape screen whose
      // maxHeight exceeds 1080 px gets height 972 and width 972 / 0.61950284 ≈ 1569.
      if (screenWidth > 0 && screenHeight > 0) {
        val maxWidth = DensityUtil.dpToPx(context, 523.0f)
        val maxHeight = DensityUtil.dpToPx(context, 324.0f)
        var width = 0f
        var height = 0f
        // height / width of the dialog
        val ratio = 0.61950284f
        if (screenWidth > screenHeight) {
          height = if (screenHeight < maxHeight) {
            screenHeight * 0.9f
          } else {
            maxHeight
          }
          width = height / ratio
        } else {
          width = if (screenWidth < maxWidth) {
            screenWidth * 0.8f
          } else {
            maxWidth
          }
          height = width * ratio
        }

        // The size is stored as truncated ints, so the quick-login registration dialog receives
        // exactly the size applied here.
        this.width = width.toInt()
        this.height = height.toInt()
        window.setLayout(this.width, this.height)
      }
    }

  }
}
