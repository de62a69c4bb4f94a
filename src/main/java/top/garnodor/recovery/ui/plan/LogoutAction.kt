/*
 * Logs out through the view model first, then runs the onLogout callback.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.ui.RecoveryViewModel

internal class LogoutAction(
    val vm: RecoveryViewModel,
    val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        vm.logout()
        onLogout()
    }
}
