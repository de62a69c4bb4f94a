/*
 * Draws the filled Edit icon with a fixed Chinese content description and a tint taken from the
 * theme.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun EditTaskIcon() {
                                    // The tint comes from onSurfaceVariant of the current
                                    // MaterialTheme, so it follows whichever colour scheme is
                                    // active.
                                    Icon(
                                        Icons.Filled.Edit, "编辑",
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
