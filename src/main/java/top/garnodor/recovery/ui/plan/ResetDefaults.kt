/*
 * Callback with no arguments that asks the view model to restore its defaults.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.ui.RecoveryViewModel

internal class ResetDefaults(
    private val vm: RecoveryViewModel,
) : () -> Unit {
    override operator fun invoke() {
        vm.resetDefaults()
    }
}
