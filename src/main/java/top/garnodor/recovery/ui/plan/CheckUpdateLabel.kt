/*
 * Lays out an 18 dp system-update icon, a 6 dp gap and a fixed Chinese label side by side inside a
 * Row.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.CheckUpdateLabel() {
                        // With a null content description, screen readers skip this icon and rely
                        // on the Text after it.
                        Icon(Icons.Filled.SystemUpdate, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp)); Text("检查更新")
                    }
