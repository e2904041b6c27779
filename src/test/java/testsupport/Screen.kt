/*
 * A person's use of a screen: typing into a field and clicking, found by id in a dialog.
 */
package testsupport

import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

fun Dialog.click(id: Int) {
    findViewById<android.view.View>(id)!!.performClick()
    TestSdk.idle()
}

fun Dialog.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

fun Dialog.enabled(id: Int): Boolean = findViewById<android.view.View>(id)!!.isEnabled

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
