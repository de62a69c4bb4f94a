/*
 * Holds the task dialog's field labels, placeholders and button texts as shared, reassignable
 * Text lambdas, in the order TaskEditDialogBody uses them.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object TaskDialogTexts {
  @JvmField var titleLabel: @Composable () -> Unit = { Text("项目名称") }

  @JvmField var titlePlaceholder: @Composable () -> Unit = { Text("例如：康复训练") }

  @JvmField var manageTypesLabel: @Composable () -> Unit = { Text("管理类型") }

  @JvmField var timeLabel: @Composable () -> Unit = { Text("提醒时间") }

  @JvmField var timePlaceholder: @Composable () -> Unit = { Text("08:00") }

  @JvmField var endLabel: @Composable () -> Unit = { Text("结束时间") }

  @JvmField var endPlaceholder: @Composable () -> Unit = { Text("可不填") }

  @JvmField var locationLabel: @Composable () -> Unit = { Text("地点") }

  @JvmField var locationPlaceholder: @Composable () -> Unit = { Text("例如：康复科") }

  @JvmField var planLabel: @Composable () -> Unit = { Text("计划内容") }

  @JvmField var planPlaceholder: @Composable () -> Unit = { Text("要做什么、注意事项") }

  @JvmField var voiceLabel: @Composable () -> Unit = { Text("语音播报") }

  @JvmField var voicePlaceholder: @Composable () -> Unit = { Text("不填则播报项目名称") }

  @JvmField var prepMinutesLabel: @Composable () -> Unit = { Text("提前备餐分钟") }

  @JvmField var deleteLabel: @Composable RowScope.() -> Unit = { Text("删除") }

  @JvmField var cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }

  @JvmField var saveLabel: @Composable RowScope.() -> Unit = { Text("保存") }
}
