/*
 * Works like the plain dialog base but for dialog fragments: a self-renewing main-thread scope
 * cancelled in onDestroy, a centered transparent window on start, and a show that commits its add
 * transaction even after the host's state is saved.
 */
package app.base

import android.view.Gravity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

abstract class BaseDialogFragment : DialogFragment() {
    var scope: CoroutineScope = MainScope() + CoroutineName(javaClass.simpleName)
        /**
         * Reading after cancellation builds a fresh named MainScope, so callers never receive a
         * cancelled scope.
         */
        get () {
            if (!field.isActive) field = MainScope() + CoroutineName(javaClass.simpleName)
            return field
        }
        private set

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Set DialogFragment's private state so the transaction can be committed allowing state loss.
        DialogFragment::class.java.getDeclaredField("mDismissed").apply {
            isAccessible = true
            set(this@BaseDialogFragment, false)
        }

        DialogFragment::class.java.getDeclaredField("mShownByMe").apply {
            isAccessible = true
            set(this@BaseDialogFragment, true)
        }

        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        // Unlike commit, this does not throw once the FragmentManager has saved state, but the
        // dialog may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss()
    }
}
