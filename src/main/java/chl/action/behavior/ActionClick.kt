/*
 * Clicks an element located by a top-down tag search, or the current element when no parameter is
 * given. lookup polls the search; action clicks, then removes the click option from the flag map.
 */
package chl.action.behavior

import chl.action.data.ActionFlag
import chl.ext.click
import org.openqa.selenium.WebElement
import sln.app.Context
import sln.app.action.strategy.ActionStrategyBoss
import vlin.ext.isNumber
import vlin.ext.nullApply

class ActionClick(context: Context, params: List<String>) : ActionBhv(context, params) {
    val CLICK_TAG_LIST = listOf("input", "button", "li", "span")

    override fun lookup() {
        super.lookup()
        //if no param of click, click current_ele
        if(param.isEmpty()) result = context.currentEle
        else {
            val name = helper.getContextValue(param)
            val strategy = ActionStrategyBoss.buildTopDownPattern(CLICK_TAG_LIST)
            // Polls until find returns an element other than the area element; a thrown exception
            // leaves result null, so waiting continues.
            waitUntil {
                kotlin.runCatching { strategy.find(name, context, skipFilter.or(visibleFilter)) }.apply {
                    result = this.getOrNull()
                }
                result != null && result != context.areaEle
            }
        }
    }

    override fun action() {
        super.action()
        result.nullApply { missElementAction() }?.apply {
            var op = helper.getFlagValue(ActionFlag.Keys.click_option.text) ?: ""
            if(op.isNumber()) {
                this.click()
                // the first click is done above, repeat the rest after a fresh lookup
                var count = op.toDouble()
                // Pre-decrement: option "3" runs the loop at 2 and 1, giving three clicks in all;
                // "1" or "0" clicks once.
                while (--count > 0) {
                    lookup()
                    afterLookup()
                    result?.let { this@ActionClick.click(it) }
                }
            }
            else when(op) {
                "ctl" -> helper.ctlClick(this)
                else -> this@ActionClick.click(this)
            }
            context.flagMap.remove(ActionFlag.Keys.click_option.text)
        }
    }

    /**
     * Falls back to the driver-based click extension when the element's own click throws; that
     * path returns null.
     */
    fun click(element: WebElement): Unit? = element.runCatching {
        click()
    }.onFailure { element.click(driver) }.getOrNull()
}
