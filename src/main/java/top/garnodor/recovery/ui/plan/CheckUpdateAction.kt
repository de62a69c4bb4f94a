/*
 * Runs an update check in the given coroutine scope and reports the result. A null result shows a
 * network-failure snackbar, a newer build is stored in update, and any other result shows the
 * installed version name.
 */
package top.garnodor.recovery.ui.plan

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.garnodor.recovery.data.AppUpdateRepository
import top.garnodor.recovery.data.AppVersion
import top.garnodor.recovery.ui.update.currentVersionCode
import top.garnodor.recovery.ui.update.currentVersionName

internal class CheckUpdateAction(
    val scope: CoroutineScope,
    val snackbar: SnackbarHostState,
    val context: Context,
    val update: MutableState<AppVersion?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val v = AppUpdateRepository.check()
            when {
                v == null -> snackbar.showSnackbar("检查更新失败，请检查网络")
                // Only a strictly greater versionCode counts as an update: a remote 12 against an
                // installed 12 falls through to the up-to-date message.
                v.versionCode > currentVersionCode(context) -> update.value = v
                else -> snackbar.showSnackbar("已是最新版本 v${currentVersionName(context)}")
            }
        }
    }
}
