/*
 * Types a search text into an input, defaulting to "Search", and presses Enter after the inherited
 * input action.
 */
package chl.action.behavior

import org.openqa.selenium.Keys
import org.openqa.selenium.interactions.Actions
import sln.app.Context
import vlin.ext.nullApply
import vlin.ext.runIf

class ActionSearch(context: Context, params: List<String>) : ActionInput(context, params) {
    val keyword = "Search"
    override fun lookup() {
        val text = params.getOrNull(1).nullApply {
            params.add(keyword)
        }
        // Both a missing and a blank second parameter become the keyword before the parent lookup
        // reads it.
        runIf(text?.isBlank()) {
            params[1] = keyword
        }
        super.lookup()
    }


    override fun action() = super.action().apply {
        Actions(driver).sendKeys(Keys.ENTER).build().perform()
    }
}
