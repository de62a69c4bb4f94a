/*
 * The app's first screen. Without a stored session it shows sign-in (or registration); with one it
 * opens the plan screen at once and checks the session with AuthRepository.me. Each signed-in
 * session gets its own RecoveryViewModel, cleared on sign-out or when the server answers 401, so
 * the next account starts fresh.
 */
package top.garnodor.recovery.ui

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import top.garnodor.recovery.data.AuthRepository
import top.garnodor.recovery.data.SessionStore
import top.garnodor.recovery.ui.plan.RecoveryScreen

@Composable
fun AppRoot() {
    var signedIn by remember { mutableStateOf(SessionStore.userId != null) }
    var session by remember { mutableIntStateOf(0) }
    if (!signedIn) {
        LoginScreen(onSignedIn = { session++; signedIn = true })
        return
    }
    val app = LocalContext.current.applicationContext as Application
    val owner = remember(session) {
        object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
    }
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    val vm: RecoveryViewModel = viewModel(
        viewModelStoreOwner = owner,
        factory = ViewModelProvider.AndroidViewModelFactory(app),
    )
    val signOut = {
        vm.logout()
        signedIn = false
    }
    LaunchedEffect(session) {
        // A network failure keeps the stored session; only the server's "no user" signs out.
        val user = try { AuthRepository.me() } catch (e: Exception) { return@LaunchedEffect }
        if (user == null) signOut()
    }
    LaunchedEffect(vm.authExpired) { if (vm.authExpired) signOut() }
    RecoveryScreen(vm, onLogout = { signedIn = false })
}

@Composable
private fun LoginScreen(onSignedIn: () -> Unit) {
    var register by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("康复护理", style = MaterialTheme.typography.headlineMedium)
        Text(if (register) "注册新账号" else "登录", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            email, { email = it }, Modifier.fillMaxWidth(),
            label = { Text("邮箱") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(),
            label = { Text("密码") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        if (register) {
            OutlinedTextField(
                name, { name = it }, Modifier.fillMaxWidth(),
                label = { Text("称呼（可不填）") }, singleLine = true,
            )
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                if (email.isBlank() || password.isEmpty()) {
                    error = "请填写邮箱和密码"
                    return@Button
                }
                busy = true
                error = null
                scope.launch {
                    try {
                        if (register) AuthRepository.register(email, password, name)
                        else AuthRepository.login(email, password)
                        onSignedIn()
                    } catch (e: Exception) {
                        error = e.message ?: "网络异常，请重试"
                    } finally {
                        busy = false
                    }
                }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (busy) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            else Text(if (register) "注册" else "登录")
        }
        TextButton(onClick = { register = !register; error = null }) {
            Text(if (register) "已有账号？去登录" else "没有账号？去注册")
        }
    }
}
