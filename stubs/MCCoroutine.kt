// MCCoroutine 대체: 서버 메인 스레드에서 코루틴을 시작합니다. 첫 중단까지는 부른 자리에서 바로 실행됩니다.
package com.github.shynixn.mccoroutine.bukkit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

fun JavaPlugin.launch(block: suspend CoroutineScope.() -> Unit): Job =
  CoroutineScope(Bukkit.server.mainThread).launch(start = CoroutineStart.UNDISPATCHED, block = block)
