/*
 * Exercises the plugin end to end on the stub server. Each test starts a Server in a fresh
 * temporary folder, loads the plugin from plugin.yml and feeds it console lines such as "alice
 * join op" or "bob /hc". It then checks players' game mode, health, location, effects and received
 * text, and the written config.yml. Timed steps use real Thread.sleep waits that run a few hundred
 * milliseconds past the delays the test names give.
 */
package sensor.skulk.spectatorDeathSystem

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.potion.PotionEffectType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SpectatorDeathSystemTest {
  @TempDir
  lateinit var folder: File

  // 시작과 같이 plugin.yml로 플러그인을 불러온 서버에 콘솔 줄을 보냅니다.
  private fun start(vararg lines: String) = Server(folder).load().apply { lines.forEach(::run) }
  private fun Server.player(name: String) = players.getValue(name)
  private fun saved() = File(folder, "plugins/SpectatorDeathSystem/config.yml").readText()
  // 남은 코루틴이 다음 테스트의 서버에 닿지 않도록, 서버의 메인 스레드를 닫습니다.
  @AfterEach
  fun stop() = Bukkit.server.mainThread.close()
  private fun Server.actionBars(name: String) = player(name).received.filter { it.startsWith("액션바: ") }

  @Test
  fun `불러오면 기본값을 정하고 명령어를 등록합니다`() {
    val server = start()
    val config = server.plugin.config
    // hardcore is also checked with isSet, because getBoolean gives false for a missing key as
    // well.
    assertTrue(config.isSet("hardcore") && !config.getBoolean("hardcore") && config.getBoolean("invunerable"))
    assertEquals(setOf("hardcore", "hc", "invunerable", "inv", "invuner"), server.commands.keys)
  }

  @Test
  fun `하드코어는 op만 바꾸고, 끄면 모두 되살리며, 다음 시작과 접속에도 남습니다`() {
    val server = start("alice join op", "bob join", "bob bed 5 70 5", "bob /hc")
    // bob is not op, so his /hc is refused: he gets no message, and the missing plugins folder
    // shows nothing was saved.
    assertEquals(listOf<String>(), server.player("bob").received)
    assertFalse(File(folder, "plugins").exists())

    server.run("alice /hc")
    assertTrue("hardcore: true" in saved())
    assertTrue(server.player("bob").received.containsAll(listOf("소리: ENTITY_WITHER_DEATH", "하드코어가 켜졌습니다. 더 이상 부활하지 않습니다!")))
    // bob dies while hardcore is on and is left at 3 health, so turning hardcore off must fully
    // restore him.
    server.run("bob die")
    server.player("bob").health = 3.0

    server.run("alice /hardcore")
    assertTrue("hardcore: false" in saved())
    assertEquals(listOf("hardcore가 ON으로 바뀌었습니다.", "hardcore가 OFF로 바뀌었습니다."), server.player("alice").received.filter { it.startsWith("hardcore") })
    with(server.player("bob")) {
      // Revival sends bob to his bed at 5, 70, 5 with health 20, saturation 20 (the stub default
      // is 5) and no invulnerability.
      assertEquals(listOf(GameMode.SURVIVAL, 20.0, 20f, false, Location(server.worlds[0], 5.0, 70.0, 5.0)), listOf(gameMode, health, saturation, isInvulnerable, location))
    }
    assertEquals(server.worlds[0].spawnLocation, server.player("alice").location)

    server.run("alice /hc")
    // A second Server on the same folder rereads config.yml, so carol's warning proves that
    // hardcore: true survived a restart.
    assertTrue("하드코어가 켜져 있습니다. 한번 죽으면 끝이니 주의하세요!" in start("carol join").player("carol").received)
  }

  @Test
  fun `무적 설정은 op만 바꾸고 저장합니다`() {
    val server = start("alice join op", "bob join", "bob /inv")
    assertFalse(File(folder, "plugins").exists())
    server.run("alice /inv")
    assertTrue("invunerable: false" in saved())
    server.run("alice /invuner")
    assertTrue("invunerable: true" in saved())
    assertEquals(listOf("invunerable가 OFF로 바뀌었습니다.", "invunerable가 ON으로 바뀌었습니다."), server.player("alice").received)
  }

  @Test
  fun `죽으면 관전자가 되고 3초 뒤 침대에서 부활해 3초간 무적입니다`() {
    val server = start("alice join", "alice bed 5 70 5")
    val alice = server.player("alice")
    // The plugin must cancel the death rather than let it go through.
    assertTrue(server.call(PlayerDeathEvent(alice, "alice died")).isCancelled)
    assertTrue(alice.received.containsAll(listOf("액션바: ", "죽었습니다!", "3초 뒤에 월드 스폰에서 부활합니다.", "죽은 위치: 0.0, 64.0, 0.0", "alice died")))
    assertEquals(listOf(GameMode.SPECTATOR, 20f, true), listOf(alice.gameMode, alice.saturation, alice.isInvulnerable))

    // 3500 ms leaves 500 ms past the 3-second respawn delay.
    Thread.sleep(3500)
    assertEquals(listOf(GameMode.SURVIVAL, 20.0, Location(server.worlds[0], 5.0, 70.0, 5.0)), listOf(alice.gameMode, alice.health, alice.location))
    assertEquals(listOf(PotionEffectType.NIGHT_VISION, PotionEffectType.SATURATION), alice.effects.map { it.type })
    // The stub server cancels non-VOID damage on invulnerable players, so health stays at 20.
    server.run("alice damage FALL 1")
    assertEquals(20.0, alice.health)

    Thread.sleep(3000)
    // The countdown must show 3, 2, 1, 0 in that order. After it ends, 1 FALL damage takes health
    // from 20 to 19.
    assertEquals((3 downTo 0).map { "액션바: INVUNERABLE > $it" }, server.actionBars("alice").filter { "INVUNERABLE" in it })
    server.run("alice damage FALL 1")
    assertEquals(19.0, alice.health)
  }

  @Test
  fun `하드코어면 관전자로 남고, 무적이 꺼져 있으면 월드 스폰 근처에서 바로 다칠 수 있습니다`() {
    // alice turns invulnerability off, bob dies before hardcore is on, and carol dies after it
    // with a fall as her last damage cause.
    val server = start("alice join op", "bob join", "carol join", "alice /inv", "bob die", "alice /hc", "carol die fall")
    assertFalse("3초 뒤에 월드 스폰에서 부활합니다." in server.player("carol").received)
    assertTrue("carol님이 바위에서 운지했습니다" in server.player("alice").received)

    Thread.sleep(3500)
    assertEquals(GameMode.SPECTATOR, server.player("carol").gameMode)
    with(server.player("bob")) {
      // With no bed, bob lands at y 63, the stub's highest block, with x and z each at plus or
      // minus 100.
      assertEquals(listOf(GameMode.SURVIVAL, false, 63.0), listOf(gameMode, isInvulnerable, location.y))
      assertEquals(listOf(100.0, 100.0), listOf(Math.abs(location.x), Math.abs(location.z)))
      assertFalse(received.any { "INVUNERABLE" in it })
    }
  }

  @Test
  fun `죽은 횟수는 액션바에 보이고 1,5초 뒤 하나 늡니다`() {
    val server = start("alice join", "alice die")
    // Each 1700 ms wait passes the 1.5-second delay, so each death first shows the old count and
    // then the count plus one.
    Thread.sleep(1700)
    server.run("alice die")
    Thread.sleep(1700)
    assertEquals(listOf("💀 0", "💀 1", "💀 1", "💀 2").map { "액션바: $it" }, server.actionBars("alice").filter { "💀" in it })
    assertTrue("alice-deaths: 2" in saved())
  }

  @Test
  fun `나가면 무적이 풀리고, 부활 전에 나갔다 오면 다시 접속한 플레이어가 부활합니다`() {
    val server = start("alice join", "alice die")
    val alice = server.player("alice")
    server.run("alice quit")
    assertFalse(alice.isInvulnerable)
    Thread.sleep(3200)
    // The stub builds a new Player object on join, so the checks below look the player up again
    // instead of using alice.
    server.run("alice join")
    Thread.sleep(1200)
    with(server.player("alice")) {
      assertEquals(listOf(GameMode.SURVIVAL, true, 63.0), listOf(gameMode, isInvulnerable, location.y))
      assertTrue(PotionEffectType.NIGHT_VISION in effects.map { it.type })
    }
  }

  @Test
  fun `관전자는 VOID 대미지를 받지 않고, 체력이 4 이하면 경고합니다`() {
    val server = start("alice join", "alice damage VOID 16")
    val alice = server.player("alice")
    assertEquals(listOf(4.0, listOf<String>()), listOf(alice.health, alice.received))
    server.run("alice damage FALL 1")
    // 16 VOID damage took health from 20 to 4 with no message; the next 1 FALL damage leaves 3 and
    // must give exactly one warning.
    assertEquals(listOf("액션바: 경고: 체력이 매우 낮습니다!"), alice.received)
    alice.gameMode = GameMode.SPECTATOR
    server.run("alice damage VOID 2")
    // As a spectator, alice's 2 VOID damage is cancelled, so health stays at 3.
    assertEquals(3.0, alice.health)
  }
}
