/*
 * Signs the user out by delegating to AuthRepository's logout.
 */
package top.garnodor.recovery.ui

import top.garnodor.recovery.data.AuthRepository

internal suspend fun logout() {
    AuthRepository.logout()
}
