/*
 * Finds the first group of look-alike child elements under context.areaEle and turns each one into
 * its own sub-action. lookup first copies integer flags from context.flagMap into paramMap. It
 * then walks the tree with findTopDown, keeping only children that pass clickable, visibleFilter
 * and any flagged size filters. It trims the result with the flagged pick functions and wraps each
 * element in an ActionDetectItem.
 */
package chl.action.loop

import chl.ext.children
import chl.ext.clickable
import chl.ext.dom
import org.openqa.selenium.WebElement
import sln.app.Context
import java.util.function.Function
import java.util.function.Predicate
import kotlin.math.min

class ActionDetect(
    context: Context,
    params: List<String>
) : ActionLoop(context, params) {

    /**
     * Tuning values read by sameSize and the run search; lookup overwrites an entry only when
     * flagMap holds the same key with an integer value.
     */
    var paramMap = mutableMapOf(
        "detect.param.minlength" to 2,
        "detect.param.radius.width" to 5,
        "detect.param.radius.height" to 2
    )

    /**
     * The flag value is the minimum width; a non-numeric flag falls back to 1.
     */
    val sizeMinWidth = Predicate<Pair<WebElement, String>> {
        it.first.size.width >= it.second.toIntOrNull() ?: 1
    }

    val sizeMinHeight: Predicate<Pair<WebElement, String>> = Predicate {
        it.first.size.height >= it.second.toIntOrNull() ?: 1
    }

    /**
     * A filter runs only when flagMap has its key, so with no flags every child passes.
     */
    var filterMap = mutableMapOf(
        "detect.filter.minwidth" to sizeMinWidth,
        "detect.filter.minheight" to sizeMinHeight
    )

    /**
     * Both dimensions must be within their radius, e.g. widths 100 and 104 with radius 5 match.
     */
    val sameSize = Predicate<Pair<WebElement, WebElement>> {
        val rec1 = it.first.rect
        val rec2 = it.second.rect

        sameSize(
            rec1.width, rec2.width,
            paramMap["detect.param.radius.width"] ?: 5
        ) &&
                sameSize(
                    rec1.height, rec2.height,
                    paramMap["detect.param.radius.height"] ?: 2
                )
    }

    val sameTagName = Predicate<Pair<WebElement, WebElement>> {
        it.first.tagName == it.second.tagName
    }

    var compareMap = mutableMapOf(
        "detect.compare.tagName" to sameTagName,
        "detect.compare.size" to sameSize
    )

    /**
     * Keeps the first N elements, N taken from the flag: "3" on five elements gives three, and a
     * non-numeric flag keeps all.
     */
    val pickMaxSize =
        Function<Pair<List<WebElement>, String>, List<WebElement>> {
            it.first.subList(
                0, min(
                    it.first.size,
                    it.second.toIntOrNull() ?: it.first.size
                )
            )
        }

    var pickMap =
        mutableMapOf(
            "detect.pick.maxsize" to pickMaxSize
        )


    /**
     * Inclusive band: target 100 with radius 5 accepts 95 through 105.
     */
    fun sameSize(size: Int, target: Int, radius: Int): Boolean {
        return size in (target - radius)..(target + radius)
    }

    /**
     * Every comparison must hold; an empty compareMap accepts every pair.
     */
    fun checkCompare(p: Pair<WebElement, WebElement>): Boolean {
        return compareMap.all {
            it.value.test(p)
        }
    }

    // First run of consecutive elements matching under compareMap; the caller checks its length
    fun getFirstSameSegment(list: List<WebElement>, length: Int): List<WebElement> {
        // Example, length 2 with pair results true, true, false: endInd climbs to 3, the break at
        // i=2 keeps startInd 0, and the result is indices 0 to 2.
        if (list.size >= length) {
            var startInd = 0
            var endInd = 1
            for (i in startInd..list.size - 2) {
                if (checkCompare(Pair(list[i], list[i + 1]))) {
                    endInd++
                } else {
                    if (endInd - startInd >= length) {
                        break
                    }
                    startInd = i + 1
                    endInd = startInd + 1
                }
            }
            // If no run reaches length, the last run is returned even when it is shorter.
            return list.subList(startInd, endInd)
        }
        return emptyList()
    }

    /**
     * Depth-first: the first subtree that yields a long enough run wins, and its siblings are not
     * searched.
     */
    fun findTopDown(text: String = "", root: WebElement): List<WebElement> {
        val children = root.children().filter { item ->
            item.clickable(driver) &&
                    visibleFilter.test(item) &&
                    filterMap.all {
                        context.flagMap[it.key].let { flag ->
                            flag?.let { f ->
                                it.value.test(item to f)
                            } ?: true
                        }
                    }
        }

        val list = getFirstSameSegment(children, paramMap["detect.param.minlength"] ?: 2)

        if (list.size >= (paramMap["detect.param.minlength"] ?: 2)) {
            return list
        } else {
            for (child in children) {
                val ret = findTopDown(text, child)
                if (ret.isNotEmpty()) return ret
            }
        }
        return listOf()
    }

    override fun lookup() {
        super.lookup()

        // Runs before the search so that flags can change the radii and the minimum length.
        paramMap.forEach { k, _ ->
            context.flagMap[k]?.let { flag ->
                flag.toIntOrNull()?.let {
                    paramMap.replace(k, it)
                }
            }
        }

        var list = findTopDown(root = context.areaEle)
        pickMap.forEach {
            context.flagMap[it.key]?.let { flag ->
                list = it.value.apply(list to flag)
            }
        }
        subActions = list.map {
            ActionDetectItem(context, params).apply {
                result = it
                areaDom = result?.dom() ?: ""
            }
        }
    }

}
