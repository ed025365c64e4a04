// Paper API 대역: 명령어 등록 시점(COMMANDS)에 플러그인에 등록기를 건네는 수명 주기 관리자입니다.
package io.papermc.paper.plugin.lifecycle.event.types

import io.papermc.paper.command.brigadier.Commands

class RegistrarEvent<R>(private val registrar: R) {
  fun registrar() = registrar
}

class LifecycleEventType<E>(val event: () -> E)

object LifecycleEvents {
  val COMMANDS = LifecycleEventType { RegistrarEvent(Commands()) }
}

class LifecycleEventManager {
  /**
   * Handler runs immediately, unlike Paper.
   */
  fun <E> registerEventHandler(type: LifecycleEventType<E>, handler: (E) -> Unit) = handler(type.event())
}
