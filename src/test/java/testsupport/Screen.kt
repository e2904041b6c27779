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

/** Fills in a register dialog with the code that the server sent, and registers. */
fun Dialog.register(phone: String) {
    type(com.midazo.fhyxsdk.R.id.et_phone, phone)
    click(com.midazo.fhyxsdk.R.id.tv_send_verification_code)
    TestSdk.waitFor("code") { TestSdk.server.codeFor(phone) != null }
    type(com.midazo.fhyxsdk.R.id.et_verification_code, TestSdk.server.codeFor(phone))
    type(com.midazo.fhyxsdk.R.id.et_password, "pw")
    type(com.midazo.fhyxsdk.R.id.et_password_repeat, "pw")
    click(com.midazo.fhyxsdk.R.id.tv_register)
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
