/*
 * Picks the element later actions work within and stores it on the context. lookup chooses a popup
 * by z-index, the current area, or a tag search guided by a context value; action, which reads
 * lookup's result, saves its DOM and rectangle or calls missElementAction.
 */
package chl.action.area

import chl.action.ActionCore
import chl.action.data.ActionFlag
import chl.ext.dom
import sln.app.Context
import sln.app.action.strategy.ActionStrategyBoss
import vlin.ext.nullApply
import vlin.ext.runElse

class ActionArea(
    context: Context,
    params: List<String>,
) : ActionCore(context, params) {

    /**
     * Tags passed to the top-down search for an area.
     */
    val AREA_TAG_LIST = listOf("form", "div", "span")

    /**
     * 设置指定区域
     * . area.continue=true      | 延续操作上一次设置的操作范围
     * . area.popup=z            | 捕获弹出窗口操作范围, 无则不处理
     */
    override fun lookup() {
        super.lookup()

        /** 延续操作上一次设置的操作范围, 否则重置为默认区域 */
        ("true" == helper.getFlagValue(ActionFlag.Keys.area_continue.text))
            .runElse { context.setDefaultArea() }

        /** 捕获弹出窗口 */
        val popupZIndex = helper.getFlagIntValue(ActionFlag.Keys.area_popup.text)
        result = if (popupZIndex > 0) {
            // Consumes the popup flag from flagMap after reading it.
            context.flagMap.remove(ActionFlag.Keys.area_popup.text)
            val areaList = helper.findChildren(context.areaEle)
            val filter = visibleFilter.and {
                val zIndexCss = it.getCssValue("z-index")
                val zIndexInt = zIndexCss.toIntOrNull()
                // Non-numeric values such as auto fail toIntOrNull and never match.
                zIndexInt != null && zIndexInt == popupZIndex
            }
            helper.widenSearch(areaList, filter)
        } else if (param == "") context.areaEle
        else {
            val guide = helper.getContextValue(param)
            // An element passes if either skipFilter or visibleFilter accepts it.
            val filter = skipFilter.or(visibleFilter)
            ActionStrategyBoss
                .buildTopDownPattern(AREA_TAG_LIST)
                .find(guide, context, filter)
        }
    }

    /** 设置区域 */
    override fun action() {
        super.action()
        result.nullApply { missElementAction() }?.let {
            context.areaEle = it
            context.dataMap.put("area.dom", it.dom())
            val rect = it.rect
            // Stored as space-separated x y width height, e.g. "10 20 300 40".
            val rectFormat = "${rect.x} ${rect.y} ${rect.width} ${rect.height}"
            context.dataMap.put("area.rect", rectFormat)
        }
    }
}
