// Paper 서버 대역: plugin.yml로 플러그인을 불러오고, 콘솔 줄로 플레이어와 이벤트를 흉내 내는 서버입니다.
package org.bukkit

import com.mojang.brigadier.LiteralCommandNode
import io.papermc.paper.command.brigadier.CommandSourceStack
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.bukkit.entity.plain
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.lang.reflect.Method
import java.util.concurrent.Executors
import kotlin.system.exitProcess

class Server(val folder: File) {
  val worlds = listOf(World("world"))
  val players = linkedMapOf<String, Player>()
  val commands = mutableMapOf<String, LiteralCommandNode<CommandSourceStack>>()
  val mainThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
  val description: Map<String, Any> = Yaml().load(javaClass.getResourceAsStream("/plugin.yml"))
  private val handlers = mutableListOf<Triple<EventHandler, Method, Listener>>()
  lateinit var plugin: JavaPlugin

  // 새 서버를 Bukkit에 알리고, plugin.yml의 main 클래스를 만들어 활성화합니다.
  fun load() = apply {
    Bukkit.server = this
    plugin = Class.forName(description["main"] as String).getConstructor().newInstance() as JavaPlugin
    plugin.onEnable()
  }

  /**
   * The plugin argument is ignored here, whereas Bukkit ties each handler to it and refuses a
   * plugin that is not enabled.
   */
  fun registerEvents(listener: Listener, plugin: JavaPlugin) {
    for (method in listener.javaClass.methods) method.getAnnotation(EventHandler::class.java)?.let { handlers += Triple(it, method, listener) }
    handlers.sortBy { it.first.priority }
  }

  /**
   * Returns the event itself, unlike Bukkit's callEvent, which returns nothing. An exception
   * thrown by a handler propagates here, while Bukkit catches and logs it.
   */
  fun <T : Any> call(event: T) = event.also {
    for ((_, method, listener) in handlers) if (method.parameterTypes[0].isInstance(event)) method.invoke(listener, event)
  }

  fun broadcast(message: Component) {
    println("[방송] " + plain(message))
    for (player in players.values) player.sendMessage(message)
  }

  // 콘솔 한 줄을 메인 스레드에서 처리합니다: "이름 동작 ..."
  fun run(line: String) = runBlocking(mainThread) {
    val words = line.trim().split(Regex("\\s+"))
    val player by lazy { players.getValue(words[0]) }
    when (words[1]) {
      "join" -> Player(words[0], worlds[0].spawnLocation, words.getOrNull(2) == "op").let {
        players[it.name] = it
        call(PlayerJoinEvent(it))
      }
      "die" -> {
        if (words.getOrNull(2) == "fall") player.lastDamageCause = EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, 0.0)
        call(PlayerDeathEvent(player, "${player.name} died"))
      }
      "damage" -> {
        val event = EntityDamageEvent(player, EntityDamageEvent.DamageCause.valueOf(words[2]), words[3].toDouble())
        // 무적인 플레이어는 VOID 대미지만 받고, 나머지는 이벤트 없이 취소됩니다.
        if (player.isInvulnerable && event.cause != EntityDamageEvent.DamageCause.VOID) event.isCancelled = true else call(event)
        if (!event.isCancelled) {
          // Raw damage is subtracted with no armor or other modifiers. Health can also fall below
          // zero without any death event, unlike a real server.
          player.health -= event.damage
          player.lastDamageCause = event
        }
        println("${player.name}: 대미지 ${if (event.isCancelled) "취소됨" else "받음"}, 체력 ${player.health}")
      }
      "bed" -> player.bedSpawnLocation = Location(worlds[0], words[2].toDouble(), words[3].toDouble(), words[4].toDouble())
      "status" -> with(player) {
        println("$name: $gameMode, 체력 $health, 포화 $saturation, 무적 $isInvulnerable, 위치 $location, 효과 ${effects.map { it.type }}")
      }
      "quit" -> {
        call(PlayerQuitEvent(player))
        players.remove(player.name)
      }
      else -> {
        val label = words[1].removePrefix("/")
        if (commands[label]?.execute(CommandSourceStack(player)) != true) println("알 수 없거나 허용되지 않은 명령어입니다: /$label")
      }
    }
  }
}

// 서버의 시작: 플러그인을 활성화하고, 입력이 끝날 때까지 콘솔 줄을 처리한 뒤 비활성화합니다.
fun main() {
  System.setProperty("java.util.logging.SimpleFormatter.format", "[%4\$s] %5\$s%n")
  val server = Server(File(".")).load()
  generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
    runCatching { server.run(line) }.onFailure { println("처리할 수 없는 줄입니다: $line (${it.message})") }
  }
  server.plugin.onDisable()
  exitProcess(0)
}
