package chl

import com.sun.net.httpserver.HttpServer
import sln.app.Context
import sln.app.Main
import java.io.File
import java.net.InetSocketAddress

/** One script line: the action's class under chl.action, then its params, tab-separated. */
fun line(action: String, vararg params: String) = (listOf("chl.action.$action") + params).joinToString("\t")

/**
 * Writes the files and the script under target/scripts/NAME, runs it through the host's runner while
 * the folder is served on localhost, and returns its Context; in a line PAGE stands for the URL of
 * the folder's page.html, DIR for the folder.
 */
fun runScript(name: String, files: Map<String, String>, vararg lines: String): Context {
    // Each call starts from an empty folder; tests that rerun Main.run on the script keep what the
    // first run left.
    val dir = File("target/scripts/$name").apply { deleteRecursively(); mkdirs() }
    files.forEach { (file, text) -> File(dir, file).apply { parentFile.mkdirs() }.writeText(text) }
    // Port 0 lets the system pick a free port.
    val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    server.createContext("/") { exchange ->
        val bytes = File(dir, exchange.requestURI.path).takeIf { it.isFile }?.readBytes() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "text/html")
        exchange.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    val page = "http://localhost:${server.address.port}/page.html"
    File(dir, "script.tsv").writeText(lines.joinToString("\n") { it.replace("PAGE", page).replace("DIR", dir.absolutePath) })
    try {
        return Main.run("$dir/script.tsv")
    } finally {
        // The server stops even when the run throws.
        server.stop(0)
    }
}
