/*
 * Gives dialogs a main-thread coroutine scope named after the subclass, cancels it when the dialog
 * leaves the window, and centers the window over a transparent background on start.
 */
package app.base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

abstract class BaseDialog(context: Context) : Dialog(context) {
    var scope: CoroutineScope = MainScope() + CoroutineName(javaClass.simpleName)
        /**
         * A cancelled scope is replaced on the next read, so a dialog shown again after dismissal
         * still gets a live scope.
         */
        get () {
            if (!field.isActive) field = MainScope() + CoroutineName(javaClass.simpleName)
            return field
        }
        private set

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
