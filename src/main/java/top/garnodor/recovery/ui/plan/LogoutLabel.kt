/*
 * Lays out an 18 dp logout icon, a 4 dp gap and a fixed Chinese label side by side within a Row.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.LogoutLabel() {
                        // No content description is given, so accessibility services announce only
                        // the Text label that follows.
                        Icon(Icons.Filled.Logout, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp)); Text("退出")
                    }
