/*
 * Displays a player's stored death count in the action bar, waits 1.5 seconds, increments and
 * saves it in the plugin config, then shows the new count in red.
 */
package sensor.skulk.spectatorDeathSystem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.entity.Player

internal class DeathCounter(
    private val victim: Player,
    private val system: SpectatorDeathSystem,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val config = system.config
        victim.sendActionBar(Component.text("\uD83D\uDC80 ${config.getInt("${victim.name}-deaths")}"))
        delay(1500)
        // A missing key reads as 0, so a first death stores 1.
        config["${victim.name}-deaths"] = config.getInt("${victim.name}-deaths") + 1
        system.saveConfig()
        victim.sendActionBar(Component.text("\uD83D\uDC80 ${config.getInt("${victim.name}-deaths")}", NamedTextColor.RED))
    }
}
