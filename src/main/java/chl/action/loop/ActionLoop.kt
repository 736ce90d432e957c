/*
 * Runs a group of sub actions as one loop step. action() saves the current area element, and
 * afterAction() takes the chosen sub actions, restores that area, then lets a fork found ahead
 * under the same param run once. Once lookup is done, each sub action takes over the loop's
 * nextActions. With the loop_pick flag set to "next", only one sub action runs per pass, and its
 * position is kept in a JSON track file.
 */
package chl.action.loop

import chl.action.ActionCore
import chl.action.Track
import chl.action.data.ActionFlag
import chl.action.loadTrackDb
import org.openqa.selenium.WebElement
import sln.app.Context
import sln.app.action.Action
import vlin.fsep

open class ActionLoop(context: Context, params: List<String>) : ActionCore(context, params) {

    var subActions: List<ActionCore>? = null
    var curArea: WebElement? = null

    override fun afterLookup() {
        super.afterLookup()
        // Copies the loop's follow-up actions into every sub action, so each one chains on to the
        // same next steps as the loop.
        subActions?.let { subs ->
            subs.forEach { sub ->
                sub.nextActions = nextActions
            }
        }
    }

    override fun action() {
        super.action()
        curArea = context.areaEle
    }

    override fun afterAction() {
        status = Action.Status.AFTERACTION
        context.currentAction = this
        pickSubActions()?.forEach { it.take() }
        // Puts back the area captured in action(), whatever the sub actions left in
        // context.areaEle.
        context.areaEle = curArea
        helper.findAheadAction(ActionFork::class.java, param)?.let { action ->
            action.allowNext = true
            action.take()
            action.allowNext = false
        }
    }

    fun pickSubActions(): List<ActionCore>? {
        return when (context.flagMap[ActionFlag.Keys.loop_pick.text] as String?) {
            "next" -> if (subActions.isNullOrEmpty()) subActions else {
                // Round-robin: pick one sub action per run, persisting the position in the track file
                loadTrackDb(trackFile())?.let { db ->
                    val count = subActions?.size ?: 1
                    // If the track file can't be loaded, this yields null and no sub action runs.
                    val track = db[param]
                    // For example, a stored num of 5 with 3 sub actions gives idx 2, and 0 is
                    // stored, so the next run picks the first one.
                    val idx = ((track?.num ?: 0) % count)
                    db.post(Track(param, (idx + 1) % count))
                    db.save(trackFile())
                    subActions?.subList(idx, idx + 1)
                }
            }
            else -> subActions
        }
    }

    open fun trackFile(filename: String = "loop.track.json") = "${outputPath()}$fsep$filename"
    open fun trackKey() = param
}
