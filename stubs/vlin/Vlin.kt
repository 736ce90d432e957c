// Stand-in for the maker's vlin utility library, which can't be had: files, time, CSV and a channel.
package vlin

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.channels.Channel

data class VChannel(val session: String, val name: String, val value: String)

/** Keeps only the latest value, so a feed never waits for a reader. */
val channel = Channel<VChannel>(Channel.CONFLATED)

suspend fun feedChannel(v: VChannel) = channel.send(v)

val fsep: String = File.separator

fun rootDir(): String = System.getProperty("user.dir")

/** The current time as a file-name-safe string. */
fun coTStr(): String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())

/** The file at path, made with its parent folders and empty when missing; null when that fails. */
fun coFile(path: String): File? = runCatching {
    File(path).apply {
        absoluteFile.parentFile?.mkdirs()
        createNewFile()
    }
}.getOrNull()

@JvmName("coFileOf")
fun String.coFile(): File? = coFile(this)

/** The CSV file at this path: its header line and its non-blank lines after it; null when there is no such file. */
fun String.coCsv(): Pair<String, List<String>>? = File(this).takeIf { it.isFile }?.readLines()?.let { lines ->
    (lines.firstOrNull() ?: "") to lines.drop(1).filter { it.isNotBlank() }
}
