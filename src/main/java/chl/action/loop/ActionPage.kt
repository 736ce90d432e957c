/*
 * Pages through results by reading the current page number from an input field found through
 * ActionInput with this param. lookup() works out the next page to submit or marks the last page.
 * afterAction() types that number, presses Enter, waits, then takes this action again. The cycle
 * repeats until the last page is reached, and then the fork ahead is run once.
 */
package chl.action.loop

import chl.action.behavior.ActionBhv
import chl.action.behavior.ActionInput
import org.openqa.selenium.Keys
import org.openqa.selenium.WebElement
import sln.app.Context
import vlin.ext.nullApply

class ActionPage(context: Context, params: List<String>) : ActionBhv(context, params) {

    var submitPageNumber = 0
    var lastPage = false

    override fun lookup() {
        super.lookup()
        ActionInput(context, listOf("", param)).apply {
            init()
            lookup()
            // The input element becomes this action's result, which afterAction() types into.
            this@ActionPage.result = result
        }.result?.let { ele ->
            ele.getAttribute("value")
                .toIntOrNull()
                .let { it ?: 1 }
                .also { curPageNumber ->
                    if (submitPageNumber <= curPageNumber) {
                        // For example, with a field value of "3" and nothing submitted yet, page 4
                        // is submitted next; a value that won't parse counts as page 1.
                        submitPageNumber = curPageNumber + 1
                    } else {
                        // If page 4 was submitted but the field still shows 3, the page did not
                        // advance, so paging stops.
                        lastPage = true
                    }
                }
        }.nullApply { lastPage = true }
    }

    override fun afterAction() {
        if (!lastPage) {
            result?.let { ele ->
                super.afterAction()
                ele.clear().also {
                    ele.sendKeys(submitPageNumber.toString(), Keys.ENTER)
                    waitReady()
                    // Runs this action again so that lookup() reads the new page number.
                    take()
                }
            }
        } else {
            helper.findAheadAction(ActionFork::class.java, param)?.let { action ->
                action.allowNext = true
                action.take()
                action.allowNext = false
            }
        }
    }
}
