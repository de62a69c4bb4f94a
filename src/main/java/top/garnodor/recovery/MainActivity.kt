/*
 * Single activity that hosts the Compose UI, wrapping AppRoot in the app theme so every screen
 * draws inside that theme.
 */
package top.garnodor.recovery

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import top.garnodor.recovery.ui.AppRoot
import top.garnodor.recovery.ui.theme.RecoveryCareTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            RecoveryCareTheme {
                // The full-screen Surface paints the theme background behind all of AppRoot.
                Surface(Modifier.fillMaxSize()) {
                    AppRoot()
                }
            }
        }
    }
}
