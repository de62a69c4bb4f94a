/*
 * Wraps content in MaterialTheme with one fixed light color scheme and the default Typography.
 * There is no dark or dynamic-color branch, so every caller gets the same colors whatever the
 * system setting.
 */
package top.garnodor.recovery.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 浅色配色 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF0F766E),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFCCFBF1),
    onPrimaryContainer = Color(0xFF042F2E),
    secondary = Color(0xFF2563EB),
    onSecondary = Color.White,
    background = Color(0xFFF6F8FA),
    onBackground = Color(0xFF0F172A),
    surface = Color.White,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = Color(0xFFEEF2F6),
    onSurfaceVariant = Color(0xFF475569),
    error = Color(0xFFDC2626),
    outline = Color(0xFFCBD5E1),
)

/**
 * Any role not listed in LightColors falls back to the lightColorScheme defaults.
 */
@Composable
fun RecoveryCareTheme(content: @Composable () -> Unit) {
    // Under this theme, the tints in TypeDeleteIcon resolve to the onSurfaceVariant and outline
    // colors defined above.
    MaterialTheme(
        colorScheme = LightColors,
        typography = Typography(),
        content = content,
    )
}
