package chl

import sln.app.Context
import sln.app.Main
import java.io.File

/** One script line: the action's class under chl.action, then its params, tab-separated. */
fun line(action: String, vararg params: String) = (listOf("chl.action.$action") + params).joinToString("\t")

/**
 * Writes the files and the script under target/scripts/NAME, runs it through the host's runner and
 * returns its Context; in a line PAGE stands for the URL of the folder's page.html, DIR for the folder.
 */
fun runScript(name: String, files: Map<String, String>, vararg lines: String): Context {
    val dir = File("target/scripts/$name").apply { deleteRecursively(); mkdirs() }
    files.forEach { (file, text) -> File(dir, file).writeText(text) }
    val page = File(dir, "page.html").absoluteFile.toURI().toString()
    File(dir, "script.tsv").writeText(lines.joinToString("\n") { it.replace("PAGE", page).replace("DIR", dir.absolutePath) })
    return Main.run("$dir/script.tsv")
}
