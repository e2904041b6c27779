/*
 * Shows a non-cancelable dialog that collects a name and an ID number, checks that neither is
 * blank, sends them to FhyxSDK.getInstance().bindingPersonalIdentity and reports the result to a
 * BindIdentityCallback. withCallback stores that callback in the dialog. onCreate inflates the
 * layout and wires the buttons, and onStart locks cancellation and sizes the window to a fixed
 * aspect ratio.
 */
package app.identity.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import app.base.BaseDialog
import app.binding.DialogPlayLimitBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import app.util.ToastUtils
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.BindIdentityCallback

internal class IdentityDialog(context: Context): BaseDialog(context) {

  private lateinit var mBinding: DialogPlayLimitBinding
  private var callback: BindIdentityCallback? = null

  /**
   * Returns this so the call can be chained before show().
   */
  fun withCallback(callback: BindIdentityCallback): IdentityDialog {
    this.callback = callback
    return this
  }

  private fun bindListeners() {
    mBinding.ivClose.setOnClickListener {
      dismiss()
    }
    mBinding.tvSubmit.setOnClickListener {
      val name = mBinding.etName.text.toString()
      var idNum = mBinding.etId.text.toString()
      if (name.isBlank()) {
        ToastUtils.showToast(R.string.toast_insert_name)
        return@setOnClickListener
      }
      if (idNum.isBlank()) {
        ToastUtils.showToast(R.string.toast_insert_personal_id_num)
        return@setOnClickListener
      }

      // The tapped submit view stays disabled while the request runs, so repeated taps cannot
      // start a second request. It is re-enabled only on error, because success closes the dialog.
      WaitingDialog.show(it.context)
      it.isEnabled = false
      FhyxSDK.getInstance().bindingPersonalIdentity(name, idNum, object : BindIdentityCallback {
        override fun onError(code: Int, message: String) {
          WaitingDialog.dismiss()
          it.isEnabled = true
          callback?.onError(code, message)
        }

        override fun onSuccess() {
          WaitingDialog.dismiss()
          dismiss()
          callback?.onSuccess()
        }
      }, scope)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This must run before setContentView, because the platform rejects window feature requests
    // once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    mBinding = DialogPlayLimitBinding.inflate(layoutInflater)
    setContentView(mBinding.root)
    bindListeners()
  }

  override fun onStart() {
    super.onStart()
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    window?.let { window ->
      var screenWidth = 0
      var screenHeight = 0
      val displayMetrics = DisplayMetrics()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // If the context has no display, the metrics stay at zero and the guard below keeps the
        // default window size.
        context.display?.getRealMetrics(displayMetrics)
      } else {
        window.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
      }

      screenWidth = displayMetrics.widthPixels
      screenHeight = displayMetrics.heightPixels
      // Landscape fixes the height and derives the width, and portrait does the reverse. The caps
      // agree with the ratio, since 513.5 dp × 0.6991237 ≈ 359 dp. For example, a 1080×2340
      // portrait screen whose maxWidth exceeds 1080 px gives width 864 and height ≈ 604.
      if (screenWidth > 0 && screenHeight > 0) {
        val maxWidth = DensityUtil.dpToPx(context, 513.5f)
        val maxHeight = DensityUtil.dpToPx(context, 359f)
        var width = 0f
        var height = 0f
        // height / width of the dialog
        val ratio = 0.6991237f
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
        window.setLayout(width.toInt(), height.toInt())
      }
    }

  }
}
