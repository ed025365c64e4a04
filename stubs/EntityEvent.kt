// Paper API 대역: 사망과 대미지 이벤트입니다.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.entity.Player

class PlayerDeathEvent(val player: Player, val deathMessage: String?) {
  var isCancelled = false
}

/**
 * damage is read-only here, unlike Bukkit, where handlers can call setDamage.
 */
class EntityDamageEvent(val entity: Entity, val cause: DamageCause, val damage: Double) {
  var isCancelled = false

  enum class DamageCause { FALL, VOID }
}
