// Paper API 대역: 플레이어는 받은 메시지, 액션바, 소리, 텔레포트를 출력하고 간직합니다.
package org.bukkit.entity

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.potion.PotionEffect
import java.util.UUID

fun plain(component: Component) = PlainTextComponentSerializer.plainText().serialize(component)

interface Entity

interface CommandSender : Audience {
  val isOp: Boolean
}

class Player(val name: String, var location: Location, override val isOp: Boolean) : Entity, CommandSender {
  val uniqueId: UUID = UUID.nameUUIDFromBytes(name.toByteArray())
  var bedSpawnLocation: Location? = null
  var gameMode = GameMode.SURVIVAL
  var saturation = 5f
  var health = 20.0
  var isInvulnerable = false
  var lastDamageCause: EntityDamageEvent? = null
  val received = mutableListOf<String>()
  val effects = mutableListOf<PotionEffect>()

  private fun receive(line: String) {
    received += line
    println("[$name] $line")
  }

  override fun sendMessage(message: Component) = receive(plain(message))
  override fun sendActionBar(message: Component) = receive("액션바: " + plain(message))
  fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float) = receive("소리: $sound")
  /**
   * Appends even an effect of a type already present, whereas Bukkit replaces the existing effect.
   */
  fun addPotionEffect(effect: PotionEffect) = effects.add(effect)

  /**
   * Always moves the player and returns true, while Bukkit's teleport can fail and return false.
   */
  fun teleport(location: Location): Boolean {
    this.location = location
    receive("텔레포트: $location")
    return true
  }
}
