/*
 * Covers the task editor: adding, editing and deleting tasks, meal preparation tasks that follow a
 * meal's minutes, the save validation rules, and managing task types. The UI tests open the plan
 * on Monday with openMonday and confirm each change through the server() helper. One test instead
 * calls TaskEditSaveAction directly with the Compose state objects the dialog would hold, so the
 * validation runs without any screen.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.garnodor.recovery.click
import top.garnodor.recovery.data.Patient
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryRepository
import top.garnodor.recovery.openMonday
import top.garnodor.recovery.pumpUntil
import top.garnodor.recovery.server
import top.garnodor.recovery.settle
import top.garnodor.recovery.waitText

@RunWith(AndroidJUnit4::class)
class TaskDialogTest {
    @get:Rule val rule = createEmptyComposeRule()

    private lateinit var patient: Patient

    private fun server(check: (PatientState) -> Boolean) = rule.server(patient, check)

    private fun replace(label: String, text: String) {
        rule.waitText(label)
        // The field is matched by label text and by being editable, so the same text shown
        // elsewhere as plain text is not picked.
        rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
        rule.settle()
    }

    private fun edit(index: Int) {
        // Edit buttons are chosen by index in screen order, so index 0 is the first task listed,
        // which the checks below expect to be w1.
        rule.onAllNodesWithContentDescription("编辑")[index].performClick()
        rule.waitText("编辑项目")
    }

    @Test fun addEditAndDeleteAfterConfirm() {
        patient = rule.openMonday()
        rule.click("＋")
        // Saving with an empty name is refused with a message before anything is sent.
        rule.click("保存")
        rule.waitText("请填写项目名称")
        replace("项目名称", "按摩")
        replace("提醒时间", "09:15")
        rule.click("保存")
        // A new task repeats on every day, 1 through 7, unless days are chosen.
        server { st -> st.tasks.any { it.title == "按摩" && it.time == "09:15" && it.days == (1..7).toList() } }
        edit(0)
        replace("项目名称", "晨起温水")
        rule.click("保存")
        server { st -> st.tasks.first { it.id == "w1" }.title == "晨起温水" }
        edit(0)
        rule.click("删除")
        // Cancelling the first confirmation must keep the task.
        rule.click("取消")
        rule.click("删除")
        rule.waitText("删除「晨起温水」？")
        rule.click("删除")
        server { st -> st.tasks.none { it.id == "w1" } }
    }

    @Test fun mealPreparationFollowsItsMinutes() {
        patient = rule.openMonday()
        edit(1)
        rule.click("提前 30 分钟")
        rule.click("保存")
        // With 30 minutes ahead giving a prep task at 06:30, the meal edited here is at 07:00. The
        // prep task's id is prep_ followed by the meal's id, m1.
        server { st -> st.tasks.any { it.id == "prep_m1" && it.time == "06:30" && it.title == "备餐 · 早餐" } }
        rule.waitText("备餐 · 早餐")
        edit(2)
        // Choosing no preparation removes the meal's prep task.
        rule.click("不备餐")
        rule.click("保存")
        server { st -> st.tasks.none { it.id == "prep_m1" } }
    }

    /** The task dialog's save rules, on the states the dialog holds. */
    @Test fun saveChecksEachFieldThenBuildsTheTask() {
        val saved = mutableListOf<RecoveryTask>()
        val title = mutableStateOf("")
        val time = mutableStateOf("")
        val end = mutableStateOf("")
        val days = mutableStateOf(emptySet<Int>())
        val error = mutableStateOf<String?>(null)
        // Arguments are positional. Only the states kept in vals are changed below; the other
        // states keep the values given here.
        val save = TaskEditSaveAction(
            RecoveryDefaults.TYPES, { saved += it }, null, title, mutableStateOf("300"), error, time, end, days,
            mutableStateOf("meal"), mutableStateOf(" 食堂 "), mutableStateOf(""), mutableStateOf(""),
        )
        // Each call runs one save and returns the message it left, so the fields are fixed one at
        // a time to reach the next check.
        fun message(): String? { save(); return error.value }
        assertEquals("请填写项目名称", message())
        title.value = " 加餐 "
        // 24:00 is outside HH:mm, which ends at 23:59.
        time.value = "24:00"
        assertEquals("提醒时间格式应为 HH:mm", message())
        time.value = "15:00"
        // A one-digit minute fails the same format check.
        end.value = "15:3"
        assertEquals("结束时间格式应为 HH:mm", message())
        end.value = ""
        // An empty end time is accepted and saved as null.
        assertEquals("请至少选择一个重复日", message())
        // Days given as {5, 1} are saved sorted, as [1, 5].
        days.value = setOf(5, 1)
        save()
        val t = saved.single()
        // Title and location are saved trimmed, and the action text is built from the trimmed
        // title.
        assertEquals(listOf("加餐", "15:00", null, "食堂", "该做加餐了", listOf(1, 5), 240),
            listOf(t.title, t.time, t.end, t.loc, t.action, t.days, t.prepMin))
        // The meal's preparation task follows its minutes, and goes with 0.
        val withPrep = RecoveryDefaults.syncPrep(listOf(t), t.copy(prepMin = 30), RecoveryDefaults.TYPES)
        // prepMin 30 on a meal at 15:00 adds a task with id "prep_" + the meal's id, starting 30
        // minutes earlier at 14:30.
        assertEquals("prep_${t.id}" to "14:30", withPrep.last().id to withPrep.last().time)
        // Setting prepMin to 0 removes that prep task and leaves the meal alone.
        assertEquals(listOf(t), RecoveryDefaults.syncPrep(withPrep, t.copy(prepMin = 0), RecoveryDefaults.TYPES))
    }

    @Test fun typesAddRenameRecolourAndDeleteOnlyUnused() {
        patient = rule.openMonday()
        rule.click("＋")
        rule.click("管理类型")
        // Delete is disabled for a type that tasks still use.
        rule.onAllNodesWithContentDescription("使用中不可删除")[0].assertIsNotEnabled()
        rule.click("新增类型")
        // The added type is appended with a numbered default name; as the fifth type it is 新类型5.
        server { st -> st.types.size == 5 && st.types.last().name == "新类型5" }
        replace("新类型5", "理疗")
        server { st -> st.types.last().name == "理疗" }
        rule.onAllNodesWithContentDescription("颜色 #7c3aed").onLast().performClick()
        // Picking a colour saves both color and shade.
        server { st -> st.types.last().let { it.color == "#7c3aed" && it.shade == "#7335dc" } }
        rule.onAllNodesWithContentDescription("删除").onLast().performClick()
        server { st -> st.types.size == 4 }
        // Deleting the new, unused type leaves the four default keys in their original order.
        assertEquals(listOf("rehab", "medicine", "water", "meal"), runBlocking { RecoveryRepository.state(patient.id) }.types.map { it.key })
    }
}
