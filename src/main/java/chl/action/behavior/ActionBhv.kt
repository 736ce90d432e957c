/*
 * Subclasses of the action core that call waitReady after each action, before the core's own
 * afterAction step.
 */
package chl.action.behavior

import chl.action.ActionCore
import sln.app.Context

open class ActionBhv(context: Context, params: List<String>) : ActionCore(context, params) {
    override fun afterAction() {
        waitReady()
        super.afterAction()
    }
}
