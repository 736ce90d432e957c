package chl.action

import vlin.coFile
import vlin.ext.getGSon

/** 加载替身库 */
fun loadTrackDb(file: String): TrackDb? {
    // A null result from coFile, or a failed read that yields null, makes the whole load return
    // null instead of throwing.
    val text = coFile(file)?.readText() ?: return null
    // A new track file is empty: it starts an empty TrackDb
    return getGSon().fromJson(text, TrackDb::class.java) ?: TrackDb(tracks = mutableSetOf())
}
