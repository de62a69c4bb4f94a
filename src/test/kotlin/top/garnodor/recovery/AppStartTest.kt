package top.garnodor.recovery

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun launcherShowsSignIn() {
        Backend.stub
        launchApp(rule)
        rule.waitText("没有账号？去注册")
    }
}
