/*
 * The installed version, read from the package, and the dialog that announces a newer one:
 * 以后再说 closes it, 立即更新 opens the announced download address.
 */
package top.garnodor.recovery.ui.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.pm.PackageInfoCompat
import top.garnodor.recovery.data.AppVersion

fun currentVersionCode(context: Context): Long =
    PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

fun currentVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

@Composable
fun UpdateDialog(version: AppVersion, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("发现新版本 v${version.versionName}") },
        text = { Text(version.notes?.ifBlank { null } ?: "建议更新到最新版本") },
        dismissButton = { TextButton(onClick = onDismiss, content = UpdateDialogTexts.laterLabel) },
        confirmButton = {
            TextButton(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.url)))
                    onDismiss()
                },
                content = UpdateDialogTexts.updateNowLabel,
            )
        },
    )
}
