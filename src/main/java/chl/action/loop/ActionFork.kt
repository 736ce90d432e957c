/*
 * Sends afterAction through allowNext.runIf, so the base after-step depends on allowNext, which
 * starts false.
 */
package chl.action.loop

import chl.action.ActionCore
import sln.app.Context
import vlin.ext.runIf

open class ActionFork(
    context: Context,
    params: List<String>
) : ActionCore(context, params) {
    var allowNext = false
    override fun afterAction() {
        allowNext.runIf { super.afterAction() }
    }
}
