/*
 * Copies the patient's bind code to the system clipboard as plain text with the label 绑定码.
 */
package top.garnodor.recovery.ui.plan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import top.garnodor.recovery.data.Patient

internal class CopyBindCodeAction(
    val context: Context,
    val patient: Patient,
) : () -> Unit {
    override fun invoke() {
        // The clipboard service is looked up again on every invoke, and setting the primary clip
        // replaces whatever the clipboard held before.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("绑定码", patient.bindCode))
    }
}
