// Paper API 대역: 서버(org.bukkit)의 부분 중 플러그인이 부르는 것만 있는 평범한 대역입니다.
package org.bukkit

import net.kyori.adventure.text.Component
import java.util.UUID
import kotlin.math.floor

object Bukkit {
  lateinit var server: Server

  fun getPluginManager() = server
  fun getWorlds() = server.worlds
  fun getOnlinePlayers() = server.players.values
  fun getPlayer(id: UUID) = server.players.values.find { it.uniqueId == id }
  fun broadcast(message: Component) = server.broadcast(message)
}

// 평평한 월드: 가장 높은 블록은 y = 63, 스폰은 그 위입니다.
class World(val name: String) {
  val spawnLocation get() = Location(this, 0.0, 64.0, 0.0)

  /**
   * Always y 63 here; Bukkit finds the actual highest block.
   */
  fun getHighestBlockAt(location: Location) = Block(Location(this, floor(location.x), 63.0, floor(location.z)))
  fun save() = println("[$name] 월드를 저장했습니다")
  fun strikeLightningEffect(location: Location) = println("[$name] 번개: $location")
}

class Block(val location: Location)

data class Location(val world: World, val x: Double, val y: Double, val z: Double) {
  override fun toString() = "${world.name} $x $y $z"
}

enum class GameMode { SURVIVAL, SPECTATOR }

enum class Sound { ENTITY_WITHER_DEATH }
