/*
 * Passes edited settings straight to the view model, which does the saving; nothing is checked
 * here.
 */
package top.garnodor.recovery.ui.plan

import top.garnodor.recovery.data.RecoverySettings
import top.garnodor.recovery.ui.RecoveryViewModel

internal class SaveSettings(
    private val vm: RecoveryViewModel,
) : (RecoverySettings) -> Unit {
    override operator fun invoke(settings: RecoverySettings) {
        vm.updateSettings(settings)
    }
}
