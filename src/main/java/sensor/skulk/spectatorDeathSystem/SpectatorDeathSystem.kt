package sensor.skulk.spectatorDeathSystem

import com.github.shynixn.mccoroutine.bukkit.launch
import com.mojang.brigadier.Command
import io.papermc.paper.command.brigadier.Commands
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents
import kotlinx.coroutines.delay
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType

class SpectatorDeathSystem : JavaPlugin(), Listener {

  // 플러그인이 시작될 때 실행됩니다.
  override fun onEnable() {
    // config에 hardcore가 설정되어 있는지 확인합니다.
    if (!config.isSet("hardcore")) {
      // hardcore가 설정되어 있지 않다면, false로 설정합니다.
      config.set("hardcore", false)
      // 경고 메시지를 출력합니다.
      logger.warning("Hardcore 변수가 설정 되어있지 않습니다. 자동으로 OFF로 전환됩니다.")
    }

    // config에 invunerable이 설정되어 있는지 확인합니다.
    if (!config.isSet("invunerable")) {
      // invunerable이 설정되어 있지 않다면, true로 설정합니다.
      config.set("invunerable", true)
      // 경고 메시지를 출력합니다.
      logger.warning("Invunerable 변수가 설정 되어있지 않습니다. 자동으로 ON로 전환됩니다.")
    }

    // 플러그인 이벤트를 활성화합니다.
    logger.info("플러그인 이벤트를 활성화 중입니다.")
    Bukkit.getPluginManager().registerEvents(this, this)
    // 명령어를 활성화합니다.
    logger.info("명령어를 활성화 중입니다.")
    registerCommand()

    // 플러그인이 활성화 되었음을 알립니다.
    logger.info("✓ 플러그인이 활성화 되었습니다")
  }

  override fun onDisable() {
    // 플러그인이 비활성화 되었음을 알립니다.
    logger.info("✓ 플러그인이 비활성화 되었습니다")
  }

  private fun registerCommand() {
    // Commands are registered through the lifecycle COMMANDS event, not through plugin.yml.
    lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS) { commands ->
      val registrar = commands.registrar()

      // 모든 명령어 전부 다 불러오기
      val hc = Commands.literal("hardcore")
        .requires { it.sender.isOp }
      // Only operators can run the command, and for other senders it is hidden.
      val inv = Commands.literal("invunerable")
        .requires { it.sender.isOp }

      // /hardcore

      hc.executes { ctx ->
        val sender = ctx.source.sender

        // hardcore가 ON일 때, 명령어가 실행 된 경우
        if (config.getBoolean("hardcore") && config.isSet("hardcore")) {
          // hardcore를 OFF로 변경합니다.
          config.set("hardcore", false)
          // config를 저장합니다.
          saveConfig()

          // hardcore가 OFF로 변경되었다는 메시지를 전송합니다.
          sender.sendMessage(
            Component.text("hardcore가 OFF로 바뀌었습니다.", NamedTextColor.RED)
          )

          // 서버에 하드코어 종료 메시지를 전송합니다.
          Bukkit.broadcast(
            Component.text("하드코어가 꺼졌습니다.", NamedTextColor.GREEN).decorate(TextDecoration.BOLD)
              .append(Component.text(" 이제부터 부활 할 수 있습니다.", NamedTextColor.WHITE))
          )

          // 각각의 플레이어를 서바이벌 모드로 전환하고 부활 시킵니다.
          for (player in Bukkit.getOnlinePlayers()) {
            // 만약 플레이어가 침대에서 리스폰 했다면, 침대로 텔레포트 합니다.
            val spawnLocation: Location = player.bedSpawnLocation ?: Bukkit.getWorlds()[0].spawnLocation
            with (player) {
              gameMode = GameMode.SURVIVAL
              teleport(spawnLocation)
              // Teleporting happens first, then health and saturation are restored at the new
              // location.
              restoreDefaults(this)
              // 죽을 때 걸린 무적을 해제합니다.
              isInvulnerable = false
            }
          }
        } else { // hardcore가 OFF일 때, 명령어가 실행 된 경우 (이하와 거의 동일함)
          // hardcore를 ON로 변경합니다.
          config.set("hardcore", true)
          saveConfig()

          // hardcore가 ON로 변경되었다는 메시지를 전송합니다.
          sender.sendMessage(
            Component.text("hardcore가 ON으로 바뀌었습니다.", NamedTextColor.GREEN)
          )

          // 이하 WITHER 소리를 전부 플레이어에게 전송합니다.
          for (plr in Bukkit.getOnlinePlayers()) {
            // The sound plays at each player's own location, so every online player hears it.
            playSoundToPlayer(plr, Sound.ENTITY_WITHER_DEATH)
          }

          // 서버에 하드코어 시작 메시지를 전송합니다.
          Bukkit.broadcast(
            Component.text("하드코어가 켜졌습니다.", NamedTextColor.RED).decorate(TextDecoration.BOLD)
              .append(Component.text(" 더 이상 부활하지 않습니다!", NamedTextColor.WHITE))
          )
        }

        // 명령어가 정상적으로 실행되었음을 알립니다.
        return@executes Command.SINGLE_SUCCESS
      }

      // /invunerable

      inv.executes { ctx ->
        val sender = ctx.source.sender
        // 무적이 ON일 때, 명령어가 실행 된 경우
        if (config.getBoolean("invunerable") && config.isSet("invunerable")) {
          // 무적을 OFF로 변경합니다.
          config.set("invunerable", false)
          // config를 저장합니다.
          saveConfig()

          // 무적이 OFF로 변경되었다는 메시지를 전송합니다.
          sender.sendMessage(
            Component.text("invunerable가 OFF로 바뀌었습니다.", NamedTextColor.RED)
          )
        } else { // 무적이 OFF일 때, 명령어가 실행 된 경우 (이하와 거의 동일함)
          // 무적을 ON로 변경합니다.
          config.set("invunerable", true)
          saveConfig()

          // 무적이 ON로 변경되었다는 메시지를 전송합니다.
          sender.sendMessage(Component.text("invunerable가 ON으로 바뀌었습니다.", NamedTextColor.GREEN))
        }

        // 명령어가 정상적으로 실행 되었습니다.
        return@executes Command.SINGLE_SUCCESS
      }

      // 명령어를 활성화합니다.
      registrar.register(hc.build(), "HardcoreCommand" , listOf("hc"))
      // The aliases map to the same node as the main literal.
      registrar.register(inv.build(), "InvunerableCommand" , listOf("inv", "invuner"))
    }

  }

  // 플레이어 사망시 이벤트를 처리합니다.
  @EventHandler(priority = EventPriority.HIGHEST)
  fun onPlayerDeath(event: PlayerDeathEvent) {
    // This is a var because it is replaced after the player rejoins.
    var victim: Player = event.player
    // The message is read here because the broadcast happens later, inside the coroutine. A null
    // message is printed as the text "null".
    val deathMessage = event.deathMessage
    // 죽을 예정이였던 사실을 없야기 합니다. (즉, 아예 그게 없는 것으로 합니다.)
    event.isCancelled = true

    // 부활 위치를 결정합니다.
    var spawnLocation: Location = victim.bedSpawnLocation ?: Bukkit.getWorlds()[0].spawnLocation
    // A bed spawn that equals the world spawn is also replaced here. The fallback is moved 100
    // blocks along x and z in a random direction, so with a spawn at (0, 64, 0) the player lands
    // at one of (±100, ±100).
    if (spawnLocation == Bukkit.getWorlds()[0].spawnLocation) {
      val x = listOf(-100, 100).random().toDouble() + spawnLocation.x
      val z = listOf(-100, 100).random().toDouble() + spawnLocation.z
      // The y of 0.0 is never used, since getHighestBlockAt only reads x and z.
      val revisedSpawn = Location(Bukkit.getWorlds()[0],x,0.0,z)
      val highestBlock = Bukkit.getWorlds()[0].getHighestBlockAt(revisedSpawn)
      spawnLocation = highestBlock.location
    }

    // 플레이어의 사망횟수를 가져옵니다. 만약 없다면 0으로 설정합니다.
    if (!config.isSet("${victim.name}-deaths")) {
      // The key uses the player name, so a renamed player starts with a new count.
      config.set("${victim.name}-deaths", 0)
      saveConfig()
    }

    // The delays in this coroutine suspend it without blocking the server thread.
    launch {
      // Actionbar가 표시되어 있었다면 정리합니다.
      victim.sendActionBar(Component.text(""))
      // 채팅창에 사망메시지를 발송합니다.
      victim.sendMessage(Component.text("죽었습니다!", NamedTextColor.RED))
      // 월드를 저장합니다.
      Bukkit.getWorlds()[0].save()

      // invulnerable 설정을 ON으로 변경합니다.
      victim.isInvulnerable = true

      // 하드코어가 아니라면, 부활 안내 메시지를 전송합니다.
      if (!config.getBoolean("hardcore") || !config.isSet("hardcore")) victim.sendMessage(Component.text("3초 뒤에 월드 스폰에서 부활합니다."))

      // "플레이어가 사망한 위치" 메시지를 전송합니다.
      victim.sendMessage(Component.text("죽은 위치: " + Math.rint(victim.location.x) + ", " + Math.rint(victim.location.y) + ", " + Math.rint(victim.location.z)))

      // 만약 플레이어가 낙하 대미지로 사망했다면, 이름을 바꾼 사망 메시지를 전송합니다.
      val lastDamageCause = event.player.lastDamageCause
      // If lastDamageCause is null, the safe call fails the check and the normal death message is
      // used.
      if (lastDamageCause?.cause == EntityDamageEvent.DamageCause.FALL) {
        Bukkit.broadcast(Component.text("${event.player.name}님이 바위에서 운지했습니다", NamedTextColor.RED))
      } else {
        Bukkit.broadcast(Component.text("$deathMessage", NamedTextColor.RED))
      }

      // 번개를 치고, 플레이어를 관전자로 변경합니다.
      victim.location.world.strikeLightningEffect(victim.location)
      // Spectator mode is set before the hardcore check, so under hardcore the player stays a
      // spectator.
      victim.gameMode = GameMode.SPECTATOR
      // 플레이어의 배고픔을 회복합니다.
      victim.saturation = 20f

      // 만약 하드코어가 켜져있으면, 즉 더 이상 죽은 쪽으로 부활하지 않습니다.
      if (config.getBoolean("hardcore") && config.isSet("hardcore")) return@launch

      // This waits the 3 seconds promised in the respawn message.
      delay(3000)
      // 그 사이 나갔다면, 다시 접속할 때까지 기다렸다가 접속한 플레이어를 부활시킵니다.
      while (Bukkit.getPlayer(victim.uniqueId) == null) delay(1000)
      // The Player from before a quit may be stale, so it is fetched again by UUID.
      // Invulnerability is set again because onPlayerLeave turns it off.
      victim = Bukkit.getPlayer(victim.uniqueId)!!.apply { isInvulnerable = true }
      // 플레이어를 부활시킵니다.
      if (spawnLocation != Bukkit.getWorlds()[0].spawnLocation) victim.teleport(spawnLocation)
      victim.gameMode = GameMode.SURVIVAL
      // 플레이어의 상태를 복구합니다.
      restoreDefaults(victim)
      // 야간 시야를 부여합니다.
      victim.addPotionEffect(PotionEffect(PotionEffectType.NIGHT_VISION, Int.MAX_VALUE, 1, false, false))
      // 포화를 부여합니다.
      victim.addPotionEffect(PotionEffect(PotionEffectType.SATURATION, 1, 255, false, false))

      // 만약 무적이 켜져있다면, 3초간 무적을 부여합니다.
      if (config.getBoolean("invunerable")) {
        for (i in 1..3) {
          victim.sendActionBar(Component.text("INVUNERABLE > ${4 - i}", NamedTextColor.AQUA))
          delay(1000)
        }
      }

      // 플레이어의 무적을 해제합니다.
      victim.isInvulnerable = false
      if (config.getBoolean("invunerable")) victim.sendActionBar(Component.text("INVUNERABLE > 0", NamedTextColor.RED))
    }

    // This runs as its own coroutine, next to the respawn coroutine, and gets the Player from the
    // event.
    launch(block = DeathCounter(victim, this))
  }

  // 플레이어 접속시 이벤트를 처리합니다.
  @EventHandler
  fun onPlayerJoin(event: PlayerJoinEvent) {
    val player: Player = event.player

    // 만약 하드코어가 켜져있다면, 메시지를 전송합니다.
    if (config.getBoolean("hardcore")) {
      player.sendMessage(Component.text("하드코어가 켜져 있습니다.", NamedTextColor.RED)
        .append(Component.text(" 한번 죽으면 끝이니 주의하세요!")))
    }
  }

  // 플레이어 퇴장 이벤트를 처리합니다.
  @EventHandler
  fun onPlayerLeave(event: PlayerQuitEvent) {
    val player: Player = event.player
    // invulnerable 설정을 OFF로 변경합니다.
    player.isInvulnerable = false
  }

  // 소리를 플레이어에게 전송합니다.
  fun playSoundToPlayer(player: Player, sound: Sound) {
    player.playSound(player.location, sound, 1f, 1f)
  }

  // 플레이어의 포화와 체력을 복구합니다.
  fun restoreDefaults(player: Player) {
    player.saturation = 20f
    // This needs a max health of at least 20, because Bukkit rejects health above the maximum.
    player.health = 20.0
  }

  // 플레이어가 대미지를 입었을 때의 이벤트를 처리합니다.
  @EventHandler
  fun onPlayerDamaged(event: EntityDamageEvent) {
    val victim = event.entity
    if (victim !is Player) return

    // 관전자가 월드 밖으로 나가면, 대미지를 입지 않습니다.
    if (event.cause == EntityDamageEvent.DamageCause.VOID && victim.gameMode == GameMode.SPECTATOR) {
      // Void damage is cancelled only for spectators. Other players still die in the void.
      event.isCancelled = true
    }

    // 체력이 매우 낮아지면, 경고 메시지를 전송합니다.
    if (victim.health <= 4) {
      // The damage event fires before the damage is applied, so this checks the health before the
      // hit.
      victim.sendActionBar(Component.text("경고: 체력이 매우 낮습니다!", NamedTextColor.RED))
    }
  }
}
