/*
 * Declares an open action base that ActionExport extends.
 */
package chl.action.data

import chl.action.ActionCore
import sln.app.Context

open class ActionData(
        context: Context,
        params: List<String>
) : ActionCore(context, params) {

}
