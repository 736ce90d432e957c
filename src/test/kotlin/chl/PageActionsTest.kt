/*
 * Checks the page behaviours and the verify and area actions on the shared test page from
 * actions.html, with a second page for new tabs and doc.txt for uploads. Most tests go through
 * log(), which opens the page, runs the given lines, then reads the page's log element back. The
 * expected string therefore lists each reaction of the page in order. The rest read dataMap or the
 * output folder directly.
 */
package chl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class PageActionsTest {
    /**
     * tab2.html is the page the New tab button opens, and doc.txt is the file the upload lines
     * name through DIR.
     */
    private val files = mapOf(
        "page.html" to File("src/test/resources/actions.html").readText(),
        "tab2.html" to "<p>Two</p>",
        "doc.txt" to "doc",
    )
    private val open = line("behavior.ActionOpen", "PAGE")

    /** Runs the lines on the test page, then returns the text of its log. */
    private fun log(name: String, vararg lines: String) = runScript(name, files, open, *lines,
        line("area.ActionArea", "log"), line("data.ActionExport", "log", "from_area")).dataMap["log"]

    @Test
    fun clickByGuideCurrentElementCountAndControl() {
        // click.option holds from line to line until it is set again: under 3 the lines for Add
        // and for the current element expect four add entries, under 2 Again expects two, and
        // under ctl the click holds Control.
        assertEquals("add;add;add;add;go;item;tag;again;again;ctl:true;", log("click",
            line("data.ActionFlag", "click.option 3"), line("behavior.ActionClick", "Add"),
            line("behavior.ActionClick"), line("behavior.ActionClick", "Go"), line("behavior.ActionClick", "Item"),
            line("behavior.ActionClick", "Tag"), line("data.ActionFlag", "click.option 2"), line("behavior.ActionClick", "Again"),
            line("data.ActionFlag", "click.option ctl"), line("behavior.ActionClick", "Ctl")))
    }

    @Test
    fun clickOnNothingStopsTheChainAfterTheTimeout() {
        val start = System.currentTimeMillis()
        // wait.timeout 1 keeps the failed search short: the run must stop before the export and
        // finish within 20 seconds.
        val context = runScript("click-miss", files, open, line("data.ActionFlag", "wait.timeout 1"),
            line("behavior.ActionClick", "Nothing"), line("data.ActionExport", "after", "url"))
        assertNull(context.dataMap["after"])
        assertTrue(System.currentTimeMillis() - start < 20_000)
    }

    @Test
    fun inputTypesTheNamedValue() {
        // Both params go through getContextValue: name becomes Ann from the row, while Your name
        // names no dataMap entry and stays as the guide text.
        assertEquals("typed:Ann", log("input", line("data.ActionRow", "name", "Ann"), line("behavior.ActionInput", "name", "Your name")))
    }

    @Test
    fun searchTypesIntoTheGuideOrSearchThenEnter() {
        // With no guide the text goes into the search field, and with Find into the field that
        // guide finds; the last line expects go to land after kotlin in the first field.
        assertEquals("search:kotlin;find:java;search:kotlingo;", log("search", line("behavior.ActionSearch", "kotlin"),
            line("behavior.ActionSearch", "java", "Find"), line("behavior.ActionSearch", "go", " ")))
    }

    @Test
    fun uploadFillsTheFileInputByTypeOrText() {
        // runScript replaces DIR with the folder's absolute path; the second line finds its input
        // by the text photo.
        assertEquals("file:doc.txt;photo:doc.txt;", log("upload",
            line("behavior.ActionUpload", "DIR/doc.txt"), line("behavior.ActionUpload", "DIR/doc.txt", "photo")))
    }

    @Test
    fun tabSwitchesAndCloseLandsOnTheFirstTab() {
        // After New tab, tab 1 is the new page and tab 0 the first; closing tab 0 leaves tab2.html
        // as the first tab.
        val context = runScript("tabs", files, open, line("behavior.ActionClick", "New tab"), line("behavior.ActionTab", "1"),
            line("verify.ActionVerify", "Two"), line("behavior.ActionTab", "0"), line("behavior.ActionClose"),
            line("data.ActionExport", "url", "url"))
        assertTrue(context.dataMap["url"]!!.endsWith("/tab2.html"))
    }

    @Test
    fun backwardTabAndCloseOffsetsWrapToTheLastTab() {
        // -1 counts back from the end, so both the switch and the close reach the new tab, leaving
        // page.html.
        val context = runScript("tabs-back", files, open, line("behavior.ActionClick", "New tab"), line("behavior.ActionTab", "-1"),
            line("verify.ActionVerify", "Two"), line("behavior.ActionTab", "0"), line("behavior.ActionClose", "-1"),
            line("data.ActionExport", "url", "url"))
        assertTrue(context.dataMap["url"]!!.endsWith("/page.html"))
    }

    @Test
    fun areaByGuideContinueResetAndPopup() {
        // area.continue true keeps the last area for an ActionArea with no guide; false returns
        // the area to the page, whose text holds Two; area.popup 7 must put z-index 7 into
        // area.dom.
        val context = runScript("area", files, open,
            line("area.ActionArea", "box"), line("data.ActionExport", "guide", "from_area"),
            line("data.ActionFlag", "area.continue true"), line("area.ActionArea"), line("data.ActionExport", "kept", "from_area"),
            line("data.ActionFlag", "area.continue false"), line("area.ActionArea"), line("data.ActionExport", "reset", "from_area"),
            line("data.ActionFlag", "area.popup 7"), line("area.ActionArea"), line("data.ActionExport", "popup", "from_area"))
        assertEquals("One more", context.dataMap["guide"])
        assertEquals("One more", context.dataMap["kept"])
        assertTrue(context.dataMap["reset"]!!.contains("Two"))
        assertEquals("Popup text", context.dataMap["popup"])
        assertTrue(context.dataMap["area.dom"]!!.contains("z-index: 7"))
        // area.rect must be four integers separated by spaces.
        assertTrue(context.dataMap["area.rect"]!!.matches(Regex("\\d+ \\d+ \\d+ \\d+")))
    }

    @Test
    fun areaFlagsMoveUpAndIntoAFrame() {
        // area.up 1 moves from s1 to its parent, whose text is One more; area.frame fr then makes
        // the frame's content the area.
        val context = runScript("area-flags", files, open, line("area.ActionArea", "s1"),
            line("data.ActionFlag", "area.up 1"), line("data.ActionExport", "up", "from_area"),
            line("data.ActionFlag", "area.frame fr"), line("data.ActionExport", "frame", "from_area"))
        assertEquals("One more", context.dataMap["up"])
        assertEquals("Framed", context.dataMap["frame"])
    }

    @Test
    fun monitorReturnsOnceTheDomRests() {
        // n counts up every 100ms and stops at 10, about a second after load, so the area reads 10
        // only if the monitor waits until the DOM stops changing.
        val page = """<div id="n">0</div><script>const t = setInterval(() => { if (++n.textContent == 10) clearInterval(t) }, 100)</script>"""
        val context = runScript("monitor", mapOf("page.html" to page), open, line("verify.ActionMonitor"),
            line("area.ActionArea", "n"), line("data.ActionExport", "n", "from_area"))
        assertEquals("10", context.dataMap["n"])
    }

    @Test
    fun verifyCapturesShownTextAndStopsOnAbsentText() {
        val context = runScript("verify", files, open, line("verify.ActionVerify", "Popup text"),
            line("data.ActionExport", "shown", "url"), line("data.ActionFlag", "wait.timeout 1"),
            line("verify.ActionVerify", "Absent"), line("data.ActionExport", "absent", "url"))
        // Only the shown text lets the chain go on; absent text under a one-second timeout stops
        // it before its export.
        assertTrue(context.dataMap["shown"] != null && context.dataMap["absent"] == null)
        val names = File("target/scripts/verify/output").list()!!.toList()
        assertTrue(names.any { it.matches(Regex("element_ActionVerify_\\d+\\.png")) })
        // A verified element must leave both a png capture and a png.xml file.
        assertTrue(names.any { it.matches(Regex("element_ActionVerify_\\d+\\.png\\.xml")) })
    }
}
