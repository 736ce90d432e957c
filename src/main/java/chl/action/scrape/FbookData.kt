/*
 * Holds a command name and a seed id, read from an action's JSON param.
 */
package chl.action.scrape

data class FbookData(
    val cmd:String,
    val seedId:Long,
)
