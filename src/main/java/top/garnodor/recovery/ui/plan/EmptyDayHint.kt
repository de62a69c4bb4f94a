/*
 * Shows a fixed Chinese message through EmptyHint inside a lazy-list item.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.EmptyDayHint() { EmptyHint("今天没有安排，好好休息吧") }
