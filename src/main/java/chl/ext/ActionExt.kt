/*
 * Extension helpers for Selenium actions: recording on Context, JavaScript execution, page-ready
 * waits, element highlighting, DOM navigation and screenshot or DOM capture to files. Several
 * element helpers wrap calls in runCatching, so a stale or missing element gives an empty string
 * or null rather than an exception. alive() is the shared liveness test behind run, flash and
 * display.
 */
package chl.ext

import chl.util.startRecorder
import com.google.common.io.Files
import kotlinx.coroutines.delay
import org.openqa.selenium.By
import org.openqa.selenium.JavascriptExecutor
import org.openqa.selenium.OutputType
import org.openqa.selenium.WebDriver
import org.openqa.selenium.WebElement
import org.openqa.selenium.interactions.Actions
import org.openqa.selenium.support.ui.ExpectedConditions
import org.openqa.selenium.support.ui.WebDriverWait
import sln.app.Context
import vlin.coFile

fun Context.startRec(
    folder: String,
    padding: Pair<Int, Int> = Pair(0, 0),
    isAvi: Boolean = false,
    size: Pair<Int?, Int?> = Pair(null, null)
) {
    monteRecorder = startRecorder(folder, padding, isAvi, size)
}

fun Context.stopRec() {
    monteRecorder?.stop()
}


fun WebDriver.body() = findElement(By.tagName("body"))



/**
 * Polls until document.readyState equals complete; the timeout is in seconds, and WebDriverWait
 * throws when it expires.
 */
fun WebDriver.waitReady(timeout: Long = 30L) = WebDriverWait(this, timeout).until { this.run("return document.readyState") == "complete" }

/**
 * With an element, the script runs only if the element is alive and receives it as arguments[0]; a
 * dead element skips execution and returns an empty string.
 */
fun WebDriver.run(script: String, element: WebElement? = null) = (this as JavascriptExecutor).run {
    element.let {
        if(it == null) executeScript(script)
        else if(it.alive()) executeScript(script, it)
        else ""
    }
}

suspend fun WebDriver.flash(element: WebElement, duration: Int) {
    if(element.alive()) {
        // Saves the inline style so it can be restored after the yellow highlight.
        val curStyle = element.getAttribute("style")
        run("arguments[0].setAttribute('style', 'background: yellow; border: 2px solid red;');", element)
        // Duration is in seconds, so 2 waits 2000 ms; zero or less restores the style at once.
        if(duration > 0)
            delay(duration * 1000L)
        // escape the saved style so it stays a valid single-quoted JS string literal
        val escapedStyle = curStyle?.replace("\\", "\\\\")?.replace("'", "\\'")
        run("arguments[0].setAttribute('style', '$escapedStyle');", element)

    }

}

fun WebElement?.parent() = this?.findElement(By.xpath("./.."))

/**
 * The !! throws when the receiver is null, whereas parent returns null.
 */
fun WebElement?.children() = this?.findElements(By.xpath("./child::*"))!!

fun WebElement.dom(): String = runCatching { getAttribute("outerHTML") }.getOrDefault("")

fun WebElement?.clickable(driver: WebDriver) = ExpectedConditions.elementToBeClickable(this).apply(driver) != null

fun WebElement.display(): String = runCatching {
    // Falls back to the value attribute when visible text is blank, as with input fields.
    if(alive()) getText().run { if (isBlank()) getAttribute("value") else getText() }
    else ""
}.getOrDefault("")


/**
 * Any exception from isEnabled, such as from a stale element, counts as not alive.
 */
fun WebElement.alive() = runCatching { isEnabled() }.isSuccess

fun WebElement.capture() = runCatching { getScreenshotAs(OutputType.FILE) }.getOrNull()

/**
 * Copies the screenshot, when one can be taken, to filepath and writes outerHTML to filepath.xml;
 * nothing happens if coFile returns null.
 */
fun WebElement.capture(filepath: String) = filepath.coFile()?.let {
    capture()?.let { src -> Files.copy(src, it) }
    captureDom("$filepath.xml")
}

fun WebElement.captureDom(filepath: String) = filepath.coFile()?.let{
    it.writeText(dom())
}

fun WebElement.click(driver: WebDriver) = Actions(driver).moveToElement(this).click().build().perform()
