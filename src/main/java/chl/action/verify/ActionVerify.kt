/*
 * Captures the page body after the base action, then runs each verification check in order until
 * one passes, and falls back to the verify-failure path otherwise.
 */
package chl.action.verify

import chl.action.ActionCore
import chl.ext.body
import sln.app.Context
import sln.app.action.Action
import vlin.ext.nullApply

class ActionVerify(context: Context, params: List<String>) : ActionCore(context, params){

    private val vfunList: MutableList<(ActionCore) -> Action.Status> = mutableListOf(vfunDisplayContains)

    override fun action() {
        super.action()
        capture(driver.body())
        // firstOrNull stops at the first check returning PASSED and yields null when none does;
        // that null case is what nullApply handles with ERROR_MSG_VERIFY_FAIL.
        vfunList.firstOrNull { it(this) == Action.Status.PASSED }.nullApply { missElementAction(ERROR_MSG_VERIFY_FAIL) }
    }


}
