// Paper API 대역: 플러그인의 바탕 클래스와, 메모리에 값을 두고 config.yml로 저장하는 설정입니다.
package org.bukkit.plugin.java

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventManager
import org.bukkit.Bukkit
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.logging.Logger

class FileConfiguration(private val file: File) {
  /**
   * Keys are flat here, unlike Bukkit, which splits dotted paths into nested sections.
   */
  private val values: MutableMap<String, Any?> = if (file.exists()) Yaml().load(file.readText()) ?: mutableMapOf() else mutableMapOf()

  fun isSet(path: String) = path in values
  operator fun set(path: String, value: Any?) = values.set(path, value)
  fun getBoolean(path: String) = values[path] == true
  fun getInt(path: String) = (values[path] as? Number)?.toInt() ?: 0

  fun save() {
    file.parentFile.mkdirs()
    file.writeText(Yaml().dump(values))
  }
}

abstract class JavaPlugin {
  private val name = Bukkit.server.description["name"] as String
  /**
   * Unlike Bukkit, no defaults are loaded from the jar's config.yml.
   */
  val config = FileConfiguration(File(Bukkit.server.folder, "plugins/$name/config.yml"))
  val logger: Logger = Logger.getLogger(name)
  val lifecycleManager = LifecycleEventManager()

  open fun onEnable() {}
  open fun onDisable() {}
  fun saveConfig() = config.save()
}
