/*
 * Copies a row of named values into the context's dataMap. lookup fills keys and values from the
 * comma-separated first and second parameters, and action pairs them by position.
 */
package chl.action.data

import sln.app.Context

class ActionRow(context: Context, params: List<String>) : ActionData(context, params) {

    var keys = mutableListOf<String>()
    var values = mutableListOf<String>()

    override fun lookup() {
        super.lookup()

        params.getOrNull(0)?.split(',')?.forEach {
            keys.add(it.trim())
        }

        params.getOrNull(1)?.split(',')?.forEach {
            values.add(it.trim())
        }

    }

    override fun action() {
        super.action()

        // Keys without a matching value are skipped, and extra values are ignored.
        keys.forEachIndexed { index, s ->
            values.getOrNull(index)?.run {
                context.dataMap[s] = this@run
            }
        }

    }

}
