/*
 * Checks the loop actions. In each, a body of lines runs between an opening loop action and an
 * ActionFork whose first param names the same thing: a CSV table, a detect name or a page guide.
 * After the fork the script must go on, which the after line shows by leaving x in dataMap.
 */
package chl

import org.junit.Assert.assertEquals
import org.junit.Test
import sln.app.Main

class LoopsTest {
    private val open = line("behavior.ActionOpen", "PAGE")
    private val after = line("data.ActionExport", "after", "x")

    @Test
    fun tableRunsTheBodyOncePerRowThenGoesOnAfterTheFork() {
        // The blank line between Ann and Bob must run no body. Were it run, ActionInput would
        // still type something and click Add, and the log would gain an extra entry.
        val files = mapOf("people.csv" to "name,age\nAnn,30\n\nBob,40\n",
            "page.html" to """<input id="who"><button onclick="log.textContent += who.value + ';'; who.value = ''">Add</button><div id="log"></div>""")
        // ActionInput's first param, name, resolves through getContextValue to the current row's
        // value, which is typed into #who; the button logs it and clears the field for the next
        // row.
        val context = runScript("table", files, open, line("loop.ActionTable", "people.csv"), line("behavior.ActionInput", "name", "who"),
            line("behavior.ActionClick", "Add"), line("loop.ActionFork", "people.csv"), line("area.ActionArea", "log"),
            line("data.ActionExport", "log", "from_area"))
        assertEquals("Ann;Bob;", context.dataMap["log"])
    }

    @Test
    fun detectRunsTheBodyOverEachItemOfTheListTheFlagsPick() {
        // Two short link rows, 10px high, then four list items 40px high.
        val small = (1..2).joinToString("") { """<div style="height: 10px"><a href="/s$it.html">s$it</a></div>""" }
        val large = (1..4).joinToString("") { """<li style="height: 40px">l$it</li>""" }
        val context = runScript("detect", mapOf("page.html" to "<div>$small</div><ul>$large</ul>"), open,
            line("loop.ActionDetect", "d1"), line("data.ActionExport", "first", "from_area,href"), line("loop.ActionFork", "d1"),
            line("data.ActionFlag", "detect.param.minlength 3, detect.pick.maxsize 3"),
            line("loop.ActionDetect", "d2"), line("data.ActionExport", "second", "from_area"), line("loop.ActionFork", "d2"),
            line("data.ActionFlag", "detect.param.minlength 2, detect.pick.maxsize all, detect.filter.minheight 30"),
            line("loop.ActionDetect", "d3"), line("data.ActionExport", "third", "from_area"), line("loop.ActionFork", "d3"), after)
        val root = Regex("http://localhost:\\d+").find(context.flagMap["first"]!!)!!.value
        assertEquals("s1,$root/s1.html,s2,$root/s2.html,", context.flagMap["first"])
        // d2, under minlength 3 and maxsize 3, expects only l1 to l3; d3, with maxsize all and
        // minheight 30, expects all four list items and none of the 10px rows.
        assertEquals("l1,l2,l3,", context.flagMap["second"])
        assertEquals("l1,l2,l3,l4,", context.flagMap["third"])
        assertEquals("x", context.dataMap["after"])
    }

    @Test
    fun pageRunsTheBodyOncePerPageUntilTheNumberStopsGrowing() {
        // Enter accepts a page number up to 3 and shows it; past 3 the field falls back to the
        // last number, so the number stops growing at 3.
        val page = """<input placeholder="page" value="1" onkeydown="if (event.key == 'Enter') { if (value <= 3) { n = value;
            content.textContent = 'page' + n } else value = n }"><div id="content">page1</div><script>let n = 1</script>"""
        val context = runScript("page", mapOf("page.html" to page), open, line("loop.ActionPage", "page"),
            line("data.ActionExport", "pages", "from_area"), line("loop.ActionFork", "page"), after)
        assertEquals("page1,page2,page3,", context.flagMap["pages"])
        assertEquals("x", context.dataMap["after"])
    }

    @Test
    fun pickNextRunsOneRowARunInTurnFromANewFolder() {
        val context = runScript("pick", mapOf("rows.csv" to "name\nAnn\nBob\n"), line("data.ActionFlag", "loop.pick next"),
            line("loop.ActionTable", "rows.csv"), line("data.ActionExport", "picked", "name"), line("loop.ActionFork", "rows.csv"))
        // Main.run reruns the same script.tsv twice more; each run picks the next row, wrapping
        // after Bob back to Ann.
        val picked = listOf(context) + List(2) { Main.run("target/scripts/pick/script.tsv") }
        assertEquals(listOf("Ann", "Bob", "Ann"), picked.map { it.dataMap["picked"] })
    }

    @Test
    fun pickNextOverNoRowsGoesOnAfterTheFork() {
        // A header with no rows: the chain must still reach after.
        val context = runScript("pick-none", mapOf("rows.csv" to "name\n"), line("data.ActionFlag", "loop.pick next"),
            line("loop.ActionTable", "rows.csv"), line("data.ActionExport", "picked", "name"), line("loop.ActionFork", "rows.csv"), after)
        assertEquals("x", context.dataMap["after"])
    }
}
