/*
 * Applies one detected element by making it the current area and storing its DOM text under
 * area.dom.
 */
package chl.action.loop

import chl.action.ActionCore
import sln.app.Context

class ActionDetectItem(
    context: Context,
    params: List<String>
) : ActionCore(context, params) {
    var areaDom = ""

    override fun action() {
        super.action()
        context.areaEle = result
        context.dataMap["area.dom"] = areaDom
    }
}
