/*
 * Checks what ActionFlag and ActionExport settings do. Each test builds a script with line(), runs
 * it through runScript against a page served from its own folder, then reads context.dataMap,
 * context.flagMap or files under target/scripts/NAME. Most scripts begin with open, which loads
 * the folder's page.html. They end with readLog, which copies the text of the page's log element
 * into dataMap["log"]. The shared page comes from src/test/resources/actions.html, and tests that
 * need other markup pass their own page.html.
 */
package chl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import sln.app.Main
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File

class FlagsDataTest {
    private val files = mapOf("page.html" to File("src/test/resources/actions.html").readText())
    private val open = line("behavior.ActionOpen", "PAGE")
    /**
     * Spread at the end of a script: ActionArea makes the element found by the guide log the area,
     * then the export stores that area's text under log.
     */
    private val readLog = arrayOf(line("area.ActionArea", "log"), line("data.ActionExport", "log", "from_area"))

    @Test
    fun keyInSendsNamedKeysPairsAndNamedText() {
        val context = runScript("key-in", files, open, line("behavior.ActionClick", "keys"), line("data.ActionRow", "word", "hi"),
            line("data.ActionFlag", "key.in word, key.in _enter, key.in ctl-enter, key.in _tab"), *readLog)
        // Each key the page sees adds one entry: h and i from the value that word names, then
        // Enter, then the Control and Enter pair marked ctl, then Tab.
        assertEquals("h;i;Enter;Control+ctl;Enter+ctl;Tab;", context.dataMap["log"])
        // flagMap ends up holding only the last key.in setting of the line, though all four
        // settings reached the page.
        assertEquals("_tab", context.flagMap["key.in"])
    }

    @Test
    fun waitTextWaitsForThePage() {
        val context = runScript("wait-text", files, open, line("behavior.ActionClick", "Late"), line("data.ActionFlag", "wait.text late"), *readLog)
        assertEquals("late;", context.dataMap["log"])
    }

    @Test
    fun waitBeforeNextLetsBehaviourActionsWait() {
        // Set ahead of the click, the wait must hold back the lines after it long enough for the
        // late text to be logged before readLog reads it.
        val context = runScript("wait-before", files, open, line("data.ActionFlag", "wait.before.next 1"),
            line("behavior.ActionClick", "Late"), *readLog)
        assertEquals("late;", context.dataMap["log"])
    }

    @Test
    fun scrollAndResizeTheWindow() {
        // The 3000px body leaves room to scroll, and the fixed log stays in view; scrolling
        // rewrites the log as y plus scrollY, and each resize appends resized.
        val page = """<body style="height: 3000px"><div id="log" style="position: fixed">start</div>
            <script>onscroll = () => log.textContent = 'y' + scrollY; onresize = () => log.textContent += ' resized'</script>"""
        val context = runScript("scroll", mapOf("page.html" to page), open, line("data.ActionFlag", "scroll.screen 0 500"),
            line("area.ActionArea", "log"), line("data.ActionExport", "scrolled", "from_area"),
            line("data.ActionFlag", "full.screen"), line("area.ActionArea", "log"), line("data.ActionExport", "full", "from_area"))
        // scroll.screen 0 500 moves the page down by 500 pixels, so the log reads y500.
        assertEquals("y500", context.dataMap["scrolled"])
        // startsWith is used because each resize event appends another resized after y500.
        assertTrue(context.dataMap["full"]!!.startsWith("y500 resized"))
    }

    @Test
    fun taskFolderTakesTheCaptures() {
        runScript("task", files, open, line("data.ActionFlag", "task.folder target/scripts/task/elsewhere"), line("verify.ActionVerify", "Add"))
        // The capture taken by the verify must land in the path set by task.folder.
        assertTrue(File("target/scripts/task/elsewhere").list()!!.any { it.startsWith("element_ActionVerify_") })
    }

    @Test
    fun timerRepeatsTheActionsBetweenStartAndStop() {
        val context = runScript("timer", files, open, line("data.ActionFlag", "timer.start 1"), line("data.ActionExport", "n", "url"),
            line("data.ActionFlag", "timer.stop"), line("data.ActionExport", "after", "x"))
        // n gathers one url per export, joined by commas, so more than three pieces means the
        // export ran again and again between timer.start and timer.stop.
        assertTrue(context.flagMap["n"]!!.split(",").size > 3)
        // The chain still goes on past timer.stop.
        assertEquals("x", context.dataMap["after"])
    }

    @Test
    fun captureHighlightAndLiveStreamOfTheActingElement() {
        val page = """<button style="color: blue" onclick="log.textContent += 'add;'">Add</button><div id="log"></div><script>
            new MutationObserver(ms => ms.forEach(m => log.textContent += m.target.getAttribute('style') + ';'))
            .observe(document.body, {attributes: true, subtree: true, attributeFilter: ['style']})</script>"""
        val context = runScript("show-running", mapOf("page.html" to page), open,
            line("data.ActionFlag", "basic.capture.element true, basic.border.element 1, live.stream start"),
            line("behavior.ActionClick", "Add"), *readLog)
        // The observer appends a semicolon after each style value, so the highlight style, which
        // itself ends in one, shows as ';;' before the restored 'color: blue;' and the click's
        // add.
        assertTrue(context.dataMap["log"]!!.startsWith("background: yellow; border: 2px solid red;;color: blue;;add;"))
        val output = File("target/scripts/show-running/output")
        assertTrue(File(context.dataMap["capture.file"]!!).isFile)
        assertTrue(output.list()!!.any { it.matches(Regex("element_ActionClick_\\d+\\.png(\\.xml)?")) })
        assertTrue(File(output, "element_livestream.png").length() > 0)
        // The json is expected to name ActionArea, the action from readLog that ran after the
        // click.
        assertEquals("ActionArea", File(output, "livestream.json").readText())
    }

    @Test
    fun exportGathersItemsIntoTheFlagAndFile() {
        val page = """<div id="box">Box <a href="/two.html">two</a> <button>Add</button></div>"""
        val context = runScript("export", mapOf("page.html" to page), open, line("area.ActionArea", "box"),
            line("behavior.ActionClick", "Add"), line("data.ActionRow", "a,b", "1,2"),
            line("data.ActionExport", "out", ",new_line,from_area,href,url,lit,a,to_file"))
        // The server's port changes with each run, so the root is read back from the export before
        // the expected text is built.
        val root = Regex("http://localhost:\\d+").find(context.flagMap["out"]!!)!!.value
        val gathered = "Add${System.lineSeparator()}Box two Add,$root/two.html,$root/page.html,lit,a"
        // The flag holds the items joined by commas with a trailing comma, while the CSV holds the
        // same text without it.
        assertEquals("$gathered,", context.flagMap["out"])
        // dataMap's out expects 1, the row's first value, and b expects 2, while the gathered text
        // stays in flagMap.
        assertEquals("1" to "2", context.dataMap["out"] to context.dataMap["b"])
        // single fails unless exactly one file in output is named ActionExport_out_ followed by 14
        // digits and .csv.
        val csv = File("target/scripts/export/output").listFiles()!!.single { it.name.matches(Regex("ActionExport_out_\\d{14}\\.csv")) }
        assertEquals(gathered, csv.readText())
    }

    @Test
    fun exportToTheClipboard() {
        // No page is opened here; exporting under the key clipboard must put the value on the
        // system clipboard.
        runScript("clipboard", files, line("data.ActionExport", "clipboard", "copied"))
        assertEquals("copied", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
    }

    @Test
    fun rollStopsTheChainWhenAValueComesAgainInALaterRun() {
        val script = arrayOf(line("data.ActionExport", "roll.k", "seen"), line("data.ActionExport", "after", "x"))
        assertEquals("x", runScript("roll", files, *script).dataMap["after"])
        // runScript wrote the script to target/scripts/roll/script.tsv, so Main.run repeats it in
        // the same folder; on this run seen comes again under roll.k, and the chain stops before
        // after is set.
        assertNull(Main.run("target/scripts/roll/script.tsv").dataMap["after"])
    }

    @Test
    fun cleanRollDropsEntriesOlderThanAWeek() {
        val now = System.currentTimeMillis()
        // Two entries sit under roll.k: one stamped 8 days back (8 × 86,400,000 ms) and one
        // stamped now.
        val roll = """{"name":"roll","rolls":[{"key":"roll.k","data":[{"first":${now - 8 * 86_400_000L},"second":"old"},{"first":$now,"second":"new"}]}]}"""
        runScript("clean-roll", mapOf("output/roll.json" to roll), line("data.ActionExport", "clean_roll", "x"))
        val text = File("target/scripts/clean-roll/output/roll.json").readText()
        // The file text doubles as the failure message.
        assertTrue(text, !text.contains("old") && text.contains("new"))
    }
}
