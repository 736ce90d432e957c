/*
 * Runs one browser automation step as a fixed sequence of stages and supplies the waits, captures
 * and input helpers that subclasses use. take() drives init, lookup, afterLookup, action,
 * afterAction and finish in that order, and a subclass overrides stages to fill in result. Each
 * stage sets status, so after an exception status still shows the stage that failed. afterAction
 * runs the nested nextActions inside this action's own take(), so this action reaches DONE only
 * after they have run. Shared state (currentEle, currentAction, dataMap, flagMap) is passed
 * through context.
 */
package chl.action

import chl.action.data.ActionFlag
import chl.ext.alive
import chl.ext.body
import chl.ext.capture
import chl.ext.clickable
import chl.ext.dom
import chl.ext.flash
import chl.ext.stopRec
import chl.ext.waitReady
import vlin.VChannel
import vlin.coFile
import vlin.feedChannel
import vlin.rootDir
import vlin.ext.nullApply
import vlin.ext.runElse
import vlin.ext.runIf

import java.awt.Toolkit
import java.awt.datatransfer.ClipboardOwner
import java.awt.datatransfer.StringSelection
import java.util.function.Predicate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.openqa.selenium.JavascriptExecutor
import org.openqa.selenium.WebElement
import org.openqa.selenium.interactions.Actions
import org.openqa.selenium.support.ui.ExpectedCondition
import org.openqa.selenium.support.ui.WebDriverWait

import sln.app.Context
import sln.app.action.Action
import sln.app.action.ActionBasic

open class ActionCore(context: Context, params: List<String>) : ActionBasic(context, params) {
    /**
     * The size check leaves out elements that are enabled and displayed but only zero or one pixel
     * wide or high.
     */
    val visibleFilter = Predicate<WebElement> { e -> e.isEnabled && e.isDisplayed && e.size.width > 1 && e.size.height > 1 }
    val clickableFilter = Predicate<WebElement> { e -> e.run { clickable(context.driver) } }
    /**
     * Matches every element only when the action_filter flag is exactly "false"; a missing flag
     * matches nothing.
     */
    val skipFilter = Predicate<WebElement> { _ -> "false" == context.flagMap[ActionFlag.Keys.action_filter.text] }

    val WAIT_TIMEOUT = 30L
    val ERROR_MSG_MISS_ELEMENT = javaClass.simpleName + ": can not look up element"
    val ERROR_MSG_VERIFY_FAIL = javaClass.simpleName + ": verify fail!"
    val MSG_STOP = javaClass.simpleName + ": STOP!"
    var result: WebElement? = null
    var shot: Snapshot? = null
    var param = ""
    var postAction: Action? = null //next action by default, or an empty ActionCore when there is none

    override fun take() {
        // This is fire-and-forget: the launched coroutine is not awaited, so the notification may
        // arrive after later stages have started.
        GlobalScope.launch {
            feedChannel(VChannel(session(), "action.take", this@ActionCore.javaClass.simpleName))
        }
        try {
            init()
            lookup()
            afterLookup()
            action()
            afterAction()
            finish()
            status = Action.Status.DONE
        } catch (e: Exception) {
            runIf((helper.getFlagValue(ActionFlag.Keys.screen_recorder.text) ?: "").trim().startsWith("start")) {
                helper.wait(3)
                context.stopRec()
            }
            runIf("start".equals(helper.getFlagValue(ActionFlag.Keys.live_stream.text), true)) {
                context.flagMap[ActionFlag.Keys.live_stream.text] = "stop"
            }
            e.printStackTrace()
        }
    }

    open fun lookup() {
        status = Action.Status.LOOKUP
        // With no params, param is empty. The trimmed first param is what subclasses read after
        // calling super.lookup().
        param = params.getOrNull(0)?.trim() ?: ""
        postAction.nullApply {
            postAction = nextActions.getOrNull(0) ?: ActionCore(context, listOf<String>())
        }
    }

    open fun afterLookup() {
        status = Action.Status.AFTERLOOKUP
        showRunning()
        // A new Snapshot is made on every run, replacing any one from an earlier run.
        shot = Snapshot()
    }

    open fun action() {
        status = Action.Status.ACTION
    }

    open fun afterAction() {
        status = Action.Status.AFTERACTION
        // currentEle is only overwritten when this action found an element, so a step without a
        // result leaves the previous element in place.
        result?.run {
            context.currentEle = this
        }
        context.currentAction = this
        nextActions.forEach { it.take() }
    }

    fun missElementAction(msg: String = ERROR_MSG_MISS_ELEMENT) {
        throw Exception(msg)
    }

    fun stopAction(msg: String = MSG_STOP) {
        throw Exception(msg)
    }

    fun waitReady() {
        // Flag values of zero or below skip both the pause and the ready check.
        helper.getFlagIntValue(ActionFlag.Keys.wait_before_next.text).takeIf { it > 0 }?.let {
            helper.wait(it)
            driver.waitReady()
        }
    }

    fun showRunning(): Boolean? {
        return runIf(result?.alive()) {
            // runBlocking holds the calling thread until the capture, flash and live-stream writes
            // finish.
            runBlocking {
                runIf("true".equals(helper.getFlagValue("basic.capture.element"), true)) {
                    capture(result)
                }
                // A border value that does not parse as an integer is ignored and no flash
                // happens.
                helper.getFlagValue("basic.border.element")?.toIntOrNull()?.let {
                    driver.flash(result!!, it)
                }
                if ("start".equals(helper.getFlagValue(ActionFlag.Keys.live_stream.text), true)) {
                    feedChannel(VChannel(session(), "livestream", helper.javaClass.simpleName))
                    capture(driver.body(), suffix = "livestream")
                    coFile("${outputPath()}${vlin.fsep}livestream.json")?.writeText(this@ActionCore.javaClass.simpleName)
                }
            }
        }
    }

    fun outputPath(): String {
        return helper.getFlagValue(ActionFlag.Keys.task_folder.text) ?: "${context.workspacePath}${vlin.fsep}output"
    }

    /**
     * Returns null without writing anything when element is null. With "/" as separator, output
     * "ws/output" and suffix "Click_123", the file is ws/output/element_Click_123.png. dataMap
     * gets that path prefixed with rootDir().
     */
    fun capture(element: WebElement?, output: String = outputPath(), suffix: String = "${javaClass.simpleName}_${System.currentTimeMillis()}"): Unit? {
        return element?.run {
            val file = "$output${vlin.fsep}element_$suffix.png"
            context.dataMap["capture.file"] = "${rootDir()}${vlin.fsep}$file"
            println(context.dataMap["capture.file"])
            capture(file)
        }
    }

    fun session(): String {
        return helper.getFlagValue(ActionFlag.Keys.action_session.text) ?: ""
    }

    // polls until the body DOM is the same on two consecutive checks
    fun waitDomStable() {
        var curDom = ""
        // curDom is captured by the lambda, so each poll compares against the DOM seen on the
        // previous poll. WebDriverWait keeps polling while this returns null or false. It throws
        // after WAIT_TIMEOUT seconds.
        val condition = ExpectedCondition<Boolean> {
            it?.run {
                val dom = body().dom()
                println("DOM: ${curDom.length} -> ${dom.length}")
                runElse(curDom == dom) {
                    curDom = dom
                }
            }
        }
        WebDriverWait(driver, WAIT_TIMEOUT).until(condition)
    }

    fun waitDisplay(text: String): Boolean? {
        // Blank text skips the wait entirely and never checks the page.
        return runIf(text.isNotBlank()) {
            val condition = ExpectedCondition<Boolean> {
                (it as JavascriptExecutor).executeScript("return document.readyState == 'complete' && document.documentElement.innerText.indexOf(arguments[0]) >= 0", text) == true
            }
            WebDriverWait(driver, WAIT_TIMEOUT).until(condition)
        }
    }

    fun waitUntil(block: () -> Boolean) {
        var to = helper.getFlagIntValue(ActionFlag.Keys.wait_timeout.text).toLong()
        // A wait_timeout flag of 0 or less falls back to 30 seconds.
        to = if (to > 0) to else WAIT_TIMEOUT
        WebDriverWait(driver, to).until {
            block()
        }
    }

    fun pairKeyIn(fKey: CharSequence, input: CharSequence) {
        // fKey is held down while input is typed and released after, as a single performed action
        // chain.
        Actions(driver).keyDown(fKey).sendKeys(input).keyUp(fKey).build().perform()
    }

    fun writeToClipboard(s: String, owner: ClipboardOwner?) {
        // Writes to the desktop clipboard, not the browser's. owner may be null when no
        // ownership-lost callback is wanted.
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(s), owner)
    }

}
