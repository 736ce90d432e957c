/*
 * Turns a CSV resource into loop sub actions: the first resource key ending with param is parsed,
 * and each row becomes an ActionRow built from the columns and that row.
 */
package chl.action.loop

import chl.action.data.ActionRow
import sln.app.Context
import vlin.coCsv

class ActionTable(context: Context, params: List<String>) : ActionLoop(context, params) {

    override fun lookup() {
        super.lookup()
        context.resourceMap
            .keys.firstOrNull { it.endsWith(param) }.orEmpty()
            .coCsv()?.let { (columns, values) ->
                subActions = values.map { row ->
                    ActionRow(context, listOf(columns, row))
                }
            }
    }
}
