package chl.action.behavior

import sln.app.Context

class ActionTab(context: Context, params: List<String>) : ActionBhv(context, params) {
    override fun action() = super.action().apply {
        val num = param.toIntOrNull() ?: 0
        // Zero means the first tab, not the current one; other values offset from the current tab
        // and wrap by the tab count both ways.
        val tabIndex = if (num == 0) num else driver.windowHandles.indexOf(driver.windowHandle) + num

        driver.switchTo().window(driver.windowHandles.elementAt(tabIndex.mod(driver.windowHandles.size)))
    }
}
