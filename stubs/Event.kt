// Paper API 대역: 리스너와 이벤트 핸들러 표시입니다.
package org.bukkit.event

interface Listener

enum class EventPriority { NORMAL, HIGHEST }

annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL)
