/*
 * Parses param as JSON into FbookData and uses Kotlin reflection to find the single member of the
 * data's class whose name equals cmd. It then calls that member with the data. runCatching
 * swallows any failure along the way.
 */
package chl.action.scrape

import sln.app.Context
import vlin.ext.gSon

class ActionFbook(context: Context, params: List<String>) : ActionScrape(context, params) {

    override fun lookup() {
        super.lookup()
        param.let { gSon.fromJson(it, FbookData::class.java) }?.let { pm->
            runCatching {
                // Invokes the member named by cmd on the data itself
                (pm::class.members.singleOrNull { it.name == pm.cmd } as (FbookData) -> Unit)
                    .invoke(pm)
            }
        }
    }

    fun detectId(data: FbookData) {
        data.seedId
    }

}
