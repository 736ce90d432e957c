/*
 * Keeps a key-unique set of Tracks, saved as JSON, with key-matched lookup and removal.
 */
package chl.action

import vlin.coFile
import vlin.ext.toJson

/**
 * 替身库
 */
class TrackDb(
    val name: String = "Track DB",
    var tracks: MutableSet<Track>
) {
    /** 保存 */
    fun save(file: String) = coFile(file)?.writeText(toJson())

    /** 更新 */
    fun post(track: Track): Set<Track> {
        // Removing first lets add replace an equal-keyed entry.
        tracks.remove(track)
        tracks.add(track)
        return tracks
    }

    /** 移除 */
    fun remove(key: String) = tracks.remove(Track(key))

    /** 查找 */
    operator fun get(key: String) = tracks.find { it.key == key }
}
