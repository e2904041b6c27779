/*
 * Lets each subclassed activity launch coroutines directly on itself: its coroutine context is
 * that of a private MainScope, so work runs on the main thread and is all cancelled in onDestroy.
 */
package app.base

import android.app.Activity
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity : Activity(), CoroutineScope {
    private val scope = MainScope()

    init {
        // The combined scope is not kept; the activity's context stays unnamed.
        this + CoroutineName(javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
