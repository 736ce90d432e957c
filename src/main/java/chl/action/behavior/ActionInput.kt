package chl.action.behavior

import sln.app.Context
import sln.app.action.strategy.ActionStrategyBoss
import vlin.ext.nullApply

/**
 * Types the text of the first param, or the dataMap value it names, into the input found by the
 * guide of the second param.
 */
open class ActionInput(context: Context, params: List<String>) : ActionBhv(context, params) {
    /**
     * Only input and textarea tags are searched, top down from the guide.
     */
    val INPUT_TAG_LIST = listOf("input", "textarea")

    override fun lookup() {
        super.lookup()
        // A missing second param gives an empty guide instead of failing.
        val guide = helper.getContextValue(params.getOrNull(1)?.trim() ?: "")
        result = ActionStrategyBoss.buildTopDownPattern(INPUT_TAG_LIST).find(guide, context, skipFilter.or(visibleFilter))
    }

    override fun action() {
        super.action()
        result.nullApply { missElementAction() }?.sendKeys(helper.getContextValue(param))
    }
}
