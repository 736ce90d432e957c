/*
 * Runs the shared ActionCore behaviour, then blocks in waitDomStable before returning.
 */
package chl.action.verify

import chl.action.ActionCore
import sln.app.Context

class ActionMonitor(context: Context, params: List<String>) : ActionCore(context, params) {
    override fun action() {
        super.action()
        waitDomStable()
    }

}
