/*
 * Runs a five-line script end to end: ActionInput types Ann into #who, the click greets, and the
 * text of out is exported into dataMap as answer.
 */
package chl

import org.junit.Assert.assertEquals
import org.junit.Test

class RunnerTest {
    @Test
    fun scriptTypesClicksAndExportsThePageAnswer() {
        val page = """<input id="who"><button onclick="out.textContent='Hello, '+who.value">Greet</button><div id="out"></div>"""
        val context = runScript("runner", mapOf("page.html" to page),
            line("behavior.ActionOpen", "PAGE"),
            line("behavior.ActionInput", "Ann", "who"),
            line("behavior.ActionClick", "Greet"),
            line("area.ActionArea", "out"),
            line("data.ActionExport", "answer", "from_area"))
        assertEquals("Hello, Ann", context.dataMap["answer"])
    }
}
