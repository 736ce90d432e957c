/*
 * Loads the URL resolved from the parameter, takes the page body as the result, and makes it the
 * new area element.
 */
package chl.action.behavior

import chl.ext.body
import sln.app.Context

class ActionOpen(context: Context, params: List<String>) : ActionBhv(context, params) {
    override fun lookup() = super.lookup().apply {
        driver.get(helper.getContextValue(param))
        result = driver.body()
    }

    override fun action() = super.action().apply { context.areaEle = result }
}
