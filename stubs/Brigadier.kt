// Brigadier 대체: 리터럴 명령어를 만들고, 조건을 확인한 뒤 실행하는 작은 구현입니다.
package com.mojang.brigadier

fun interface Command<S> {
  fun run(context: CommandContext<S>): Int

  companion object {
    const val SINGLE_SUCCESS = 1
  }
}

class CommandContext<S>(val source: S)

class LiteralArgumentBuilder<S>(private val literal: String) {
  private var requirement: (S) -> Boolean = { true }
  private var command: Command<S>? = null

  fun requires(requirement: (S) -> Boolean) = apply { this.requirement = requirement }
  fun executes(command: Command<S>) = apply { this.command = command }
  fun build() = LiteralCommandNode(literal, requirement, command)
}

class LiteralCommandNode<S>(val literal: String, private val requirement: (S) -> Boolean, private val command: Command<S>?) {
  // 조건을 통과하면 실행하고 true, 아니면 false를 돌려줍니다.
  fun execute(source: S): Boolean {
    if (!requirement(source)) return false
    // The result of run is ignored; Brigadier's dispatcher returns it.
    command?.run(CommandContext(source))
    return true
  }
}
