package chl.action.behavior

import sln.app.Context

class ActionClose(context: Context, params: List<String>) : ActionBhv(context, params) {
    override fun action() = super.action().apply {
        val num = param.toIntOrNull() ?: 0
        val curTab = driver.windowHandle
        // Offset from the current tab; the modulo below wraps it both ways, e.g. index 2 plus 1 with
        // 3 tabs closes tab 0, index 0 minus 1 closes tab 2.
        val tabIndex = driver.windowHandles.indexOf(driver.windowHandle) + num
        val count = driver.windowHandles.size

        driver.switchTo().window(driver.windowHandles.elementAt(tabIndex.mod(count))).close()
        // With no tab left there is nothing to switch to; a backward or zero offset, or one that
        // closed the current tab, lands on the first tab.
        if (count > 1) driver.switchTo().window(if (num > 0 && curTab in driver.windowHandles) curTab else driver.windowHandles.elementAt(0))
    }
}
