package top.garnodor.recovery

import top.garnodor.recovery.data.ApiClient
import top.garnodor.recovery.stub.BackendStub

/** One backend stand-in per test JVM, on a free port of this machine. */
object Backend {
    val stub: BackendStub by lazy {
        BackendStub(0).start().also { ApiClient.baseUrl = "http://127.0.0.1:${it.port}" }
    }
}
