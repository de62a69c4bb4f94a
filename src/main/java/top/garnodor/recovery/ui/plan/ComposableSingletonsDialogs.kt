/*
 * Holds the task dialog's field labels, placeholders and button texts as shared, reassignable
 * Text lambdas, in the order TaskEditDialogBody uses them.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$DialogsKt` {
  @JvmField var `lambda-29`: @Composable () -> Unit = { Text("项目名称") }

  @JvmField var `lambda-30`: @Composable () -> Unit = { Text("例如：康复训练") }

  @JvmField var `lambda-31`: @Composable () -> Unit = { Text("管理类型") }

  @JvmField var `lambda-32`: @Composable () -> Unit = { Text("提醒时间") }

  @JvmField var `lambda-33`: @Composable () -> Unit = { Text("08:00") }

  @JvmField var `lambda-34`: @Composable () -> Unit = { Text("结束时间") }

  @JvmField var `lambda-35`: @Composable () -> Unit = { Text("可不填") }

  @JvmField var `lambda-36`: @Composable () -> Unit = { Text("地点") }

  @JvmField var `lambda-37`: @Composable () -> Unit = { Text("例如：康复科") }

  @JvmField var `lambda-38`: @Composable () -> Unit = { Text("计划内容") }

  @JvmField var `lambda-39`: @Composable () -> Unit = { Text("要做什么、注意事项") }

  @JvmField var `lambda-40`: @Composable () -> Unit = { Text("语音播报") }

  @JvmField var `lambda-41`: @Composable () -> Unit = { Text("不填则播报项目名称") }

  @JvmField var `lambda-42`: @Composable () -> Unit = { Text("提前备餐分钟") }

  @JvmField var `lambda-43`: @Composable RowScope.() -> Unit = { Text("删除") }

  @JvmField var `lambda-44`: @Composable RowScope.() -> Unit = { Text("取消") }

  @JvmField var `lambda-45`: @Composable RowScope.() -> Unit = { Text("保存") }
}
