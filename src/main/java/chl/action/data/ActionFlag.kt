/*
 * Applies comma-separated flags to the shared run context: each entry becomes a name and an
 * optional value stored in flagMap. A handler may then resize the window, record the screen, send
 * keys, scroll, switch frames, move the working area or redirect nextActions. timer.start must run
 * before timer.stop, because the two share state through flagMap and actionMap.
 */
package chl.action.data

import chl.ext.parent
import chl.ext.run
import chl.ext.startRec
import chl.ext.stopRec
import sln.app.Context
import vlin.ext.intOrNull
import vlin.ext.intOrZero
import vlin.ext.nullApply
import vlin.coTStr
import vlin.fsep
import vlin.rootDir

class ActionFlag(context: Context, params: List<String>) : ActionData(context, params) {

    enum class Keys {
        screen_recorder,
        click_option,
        wait_text,
        key_in,
        wait_before_next,
        area_popup,
        area_continue,
        area_frame,
        area_up,
        task_folder,
        live_stream,
        action_session,
        full_screen,
        max_screen,
        scroll_screen,
        timer_start,
        timer_stop,
        loop_pick,
        wait_timeout,
        action_filter;

        val text = name.replace('_', '.')
    }

    /**
     * Values of key.in that map to a single named special key instead of being typed as text.
     */
    val keyMap: Map<String, org.openqa.selenium.Keys> = mapOf(
      "_enter" to org.openqa.selenium.Keys.ENTER,
      "_quit" to org.openqa.selenium.Keys.ESCAPE,
      "_back" to org.openqa.selenium.Keys.BACK_SPACE,
      "_space" to org.openqa.selenium.Keys.SPACE,
      "_tab" to org.openqa.selenium.Keys.TAB,
      "_F11" to org.openqa.selenium.Keys.F11,
      "_left" to org.openqa.selenium.Keys.LEFT,
      "_right" to org.openqa.selenium.Keys.RIGHT,
      "_down" to org.openqa.selenium.Keys.DOWN,
      "_up" to org.openqa.selenium.Keys.UP
    )

    val pairKeyMap: Map<String, Pair<org.openqa.selenium.Keys, org.openqa.selenium.Keys>> = mapOf(
      "ctl-enter" to (org.openqa.selenium.Keys.CONTROL to org.openqa.selenium.Keys.ENTER)
    )

    override fun action() {
        super.action()

        param.split(',').forEach {
            // A limit of 2 keeps spaces inside the value, so "wait.text Sign in" gives flag
            // wait.text with value "Sign in". A bare name gets an empty value.
            val values = it.trim().split(Regex("\\s+"), 2)
            if (values.size >= 1) {
                val flag = values[0] to (values.getOrNull(1) ?: "")
                context.flagMap.put(flag.first, flag.second)
                extraAction(flag)
            }
        }

    }

    private fun extraAction(flag: Pair<String, String>) {
        val flagValue = flag.second.trim()
        // Flag names without a branch here, such as click.option, are only recorded in flagMap.
        when (flag.first) {

            Keys.full_screen.text -> {
                driver.manage().window().fullscreen()
            }
            Keys.max_screen.text -> {
                driver.manage().window().maximize()
            }
            Keys.screen_recorder.text -> {
                val area = context.dataMap["area.rect"] ?: ""
                // Any area.rect text is replaced by the stored area before splitting. For start,
                // tokens 1-2 and 3-4 go to startRec as two pairs. Token 5 is the extension
                // (default avi) and token 6 is the file name, which is resolved through the
                // context.
                flagValue.replace("area.rect", area).split(' ', ignoreCase = true).run {
                    if ("start".equals(get(0), ignoreCase = true)) {
                        val fileName = getOrNull(6) ?: "Video_" + coTStr()
                        val resolvedFileName = helper.getContextValue(fileName)
                        val fileExt = getOrNull(5) ?: "avi"
                        val filePath = outputPath() + fsep + resolvedFileName + "." + fileExt
                        context.startRec(filePath, intOrZero(1) to intOrZero(2), "avi".equals(getOrNull(5), ignoreCase = true),
                            intOrNull(3) to intOrNull(4))
                        context.dataMap["recorder.file"] = rootDir() + fsep + filePath
                        println(context.dataMap["recorder.file"])
                    } else if ("stop".equals(flagValue, ignoreCase = true)) {
                        helper.wait(3)
                        context.stopRec()
                    }
                }
            }
            Keys.key_in.text -> {
                // Lookup order is a chord from pairKeyMap, then a named key from keyMap, then the
                // value resolved through the context and typed as text.
                pairKeyMap[flagValue]?.run {
                    pairKeyIn(this@run.first, this@run.second)
                } ?: let {
                    keyMap[flagValue]?.run {
                        helper.keyIn(this@run)
                    } ?: let {
                        helper.keyIn(helper.getContextValue(flagValue))
                    }
                }
                waitReady()
            }
            Keys.live_stream.text -> {
                // no action for this flag
            }
            Keys.wait_text.text -> {
                waitDisplay(flagValue)
            }

            Keys.scroll_screen.text -> {
                flagValue.split(' ', ignoreCase = true).let {
                    // Missing offsets default to 0, so "0 400" scrolls 400 pixels down and "300"
                    // scrolls 300 pixels right.
                    driver.run("window.scrollBy(" + (it.getOrNull(0) ?: 0) + "," + (it.getOrNull(1) ?: 0) + ")")
                }
            }

            Keys.timer_start.text -> {
                val duration = helper.getContextValue(flagValue).trim()
                // The value is in seconds, so "30" stores now plus 30000 ms. A non-numeric value
                // stores the current time.
                context.flagMap["timer.endtime"] = (System.currentTimeMillis() + (duration.toIntOrNull() ?: 0) * 1000).toString()
                // Remembers the first next action as the target that timer.stop loops back to.
                context.actionMap[Keys.timer_start.text] = nextActions[0]
            }
            Keys.timer_stop.text -> {
                // Before the end time, control loops back to the action saved by timer.start;
                // after it, control goes to postAction. Without a numeric end time, nextActions
                // stays unchanged.
                context.flagMap["timer.endtime"]?.toLongOrNull()?.apply {
                    if (this > System.currentTimeMillis()) {
                        nextActions = listOf(context.actionMap[Keys.timer_start.text])
                    } else {
                        nextActions = listOf(postAction)
                    }
                }

            }
            Keys.area_frame.text -> {
                context.run {
                    // a numeric value selects the frame by index, anything else by name or id
                    flagValue.toIntOrNull().nullApply {
                        driver = driver.switchTo().frame(flagValue)
                    }?.run {
                        driver = driver.switchTo().frame(this)
                    }
                    setDefaultArea()
                }
            }

            Keys.area_up.text -> {
                // "2" moves areaEle to its grandparent; zero, negative or non-numeric values leave
                // it unchanged.
                val upCount = flagValue.toIntOrNull() ?: 0
                for (i in 1..upCount) {
                    context.areaEle = context.areaEle.parent()
                }
            }

        }
    }
}
