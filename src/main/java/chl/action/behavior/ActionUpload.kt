/*
 * Finds the first input in the area element whose markup contains a match string, ignoring case,
 * and sends the resolved parameter to it as keys.
 */
package chl.action.behavior

import chl.ext.dom
import org.openqa.selenium.By
import sln.app.Context
import vlin.ext.nullApply

open class ActionUpload(context: Context, params: List<String>) : ActionBhv(context, params) {
    var name = ""
    override fun lookup() {
        super.lookup()
        // Without a second parameter, the first input with a file type attribute is picked.
        name = params.getOrNull(1) ?: "type=\"file\""
        val ele = context.areaEle

        result = ele.findElements(By.tagName("input")).firstOrNull {
            it.dom().contains(name.trim(), true)
        }
    }

    override fun action() {
        super.action()
        result.nullApply { missElementAction() }?.sendKeys(helper.getContextValue(param))
    }
}
