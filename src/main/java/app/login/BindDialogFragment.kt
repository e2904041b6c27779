/*
 * Shows the account login dialog as a fragment: the dialog is built without a title, the layout is
 * inflated in onCreateView and wired in onViewCreated, and onStart makes it non-cancelable and
 * sizes its window to the screen. Login runs through the SDK singleton on the fragment's scope
 * behind a waiting dialog, reporting to a callback shared by all instances; registration opens
 * through the host activity.
 */
package app.login

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.base.BaseDialogFragment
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

class BindDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Shared by every instance and kept after dismissal; withCallback overwrites it.
         */
        var callback: LoginCallback? = null
    }

    private lateinit var binding: DialogBindBinding

    fun withCallback(callback: LoginCallback): BindDialogFragment {
        BindDialogFragment.callback = callback
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested on the freshly built dialog, before the fragment installs its view as content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogBindBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // apply returns the dialog itself, so the chain reaches its window only when a dialog
        // exists.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }?.window?.let { window ->
            val metrics = DisplayMetrics()
            // Returns from onStart when the dialog has gone, leaving the window layout unchanged.
            val currentContext = dialog?.context ?: return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                currentContext.display?.getRealMetrics(metrics)
            } else {
                window.windowManager.defaultDisplay.getRealMetrics(metrics)
            }

            // A display that could not be read leaves zero metrics and skips resizing.
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                val designHeight =
                    DensityUtil.dpToPx(currentContext, 324f)
                val designWidth =
                    DensityUtil.dpToPx(currentContext, 523f)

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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are attached here because binding is only assigned in onCreateView; touching
        // it earlier would throw for the uninitialized lateinit.
        setupListeners()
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
            // The button stays disabled until an error arrives; success closes the dialog instead.
            view.isEnabled = false
            // The fragment's scope is passed; it is cancelled in onDestroy and rebuilt on the next
            // read.
            FhyxSDK.getInstance().loginByAccount(username, password, object : LoginCallback {
                override fun onError(code: Int, message: String) {
                    WaitingDialog.dismiss()
                    view.isEnabled = true
                    callback?.onError(code, message)
                }

                override fun onLogin(userInfo: UserInfo) {
                    WaitingDialog.dismiss()
                    dismiss()
                    callback?.onLogin(userInfo)
                }
            }, scope)
        }

        binding.tvRegister.setOnClickListener {
            // Nothing opens when the fragment is not attached to an activity.
            activity?.apply {
                FhyxUI.showRegisterDialogFragment(this, object : RegisterCallback {
                    // Successful registration closes the login dialog and counts as a login for
                    // the shared callback.
                    override fun onRegistrationSuccess(userInfo: UserInfo) {
                        dismiss()
                        callback?.onLogin(userInfo)
                    }

                    override fun onError(code: Int, message: String) {
                        callback?.onError(code, message)
                    }
                })
            }
        }
    }
}
