// Paper API 대역: 명령어 노드를 이름과 별칭으로 서버에 기록하는 등록기입니다.
package io.papermc.paper.command.brigadier

import com.mojang.brigadier.LiteralArgumentBuilder
import com.mojang.brigadier.LiteralCommandNode
import org.bukkit.Bukkit
import org.bukkit.entity.CommandSender

class CommandSourceStack(val sender: CommandSender)

class Commands {
  /**
   * Ignores description and returns nothing; Paper returns the registered labels.
   */
  fun register(node: LiteralCommandNode<CommandSourceStack>, description: String?, aliases: Collection<String>) {
    for (label in aliases + node.literal) Bukkit.server.commands[label] = node
  }

  companion object {
    fun literal(literal: String) = LiteralArgumentBuilder<CommandSourceStack>(literal)
  }
}
