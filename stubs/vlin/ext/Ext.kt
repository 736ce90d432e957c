// Stand-in for the maker's vlin utility library, which can't be had: small extensions and JSON.
package vlin.ext

import com.google.gson.Gson

/** Runs block when the receiver is null; returns the receiver. */
inline fun <T> T?.nullApply(block: () -> Unit): T? {
    if (this == null) block()
    return this
}

/** Runs block when cond is true and returns true, else returns null. */
inline fun runIf(cond: Boolean?, block: () -> Unit): Boolean? {
    if (cond != true) return null
    block()
    return true
}

@JvmName("runIfOn")
inline fun Boolean?.runIf(block: () -> Unit): Boolean? = runIf(this, block)

/** Returns true when cond is true, else runs block and returns null. */
inline fun runElse(cond: Boolean?, block: () -> Unit): Boolean? {
    if (cond == true) return true
    block()
    return null
}

@JvmName("runElseOn")
inline fun Boolean?.runElse(block: () -> Unit): Boolean? = runElse(this, block)

val gSon = Gson()

@JvmName("gSonInstance")
fun getGSon(): Gson = gSon

fun Any.toJson(): String = gSon.toJson(this)

fun String.isNumber(): Boolean = toDoubleOrNull() != null

fun List<String>.intOrNull(index: Int): Int? = getOrNull(index)?.trim()?.toIntOrNull()

fun List<String>.intOrZero(index: Int): Int = intOrNull(index) ?: 0
