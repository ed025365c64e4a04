// Paper API 대역: 포션 효과입니다.
package org.bukkit.potion

enum class PotionEffectType { NIGHT_VISION, SATURATION }

data class PotionEffect(val type: PotionEffectType, val duration: Int, val amplifier: Int, val ambient: Boolean, val particles: Boolean)
