/*
 * Runs an export action. Each comma-separated item of the second parameter becomes a value:
 * element or area text, a link, the URL, a line break or the literal text. The value then goes, by
 * the name in param, to the clipboard, a comma-joined flag, a CSV file or a JSON roll store.
 * RollDb keeps timestamped values for each key in roll.json. loadRoll, a change and save are
 * always called in that order.
 */
package chl.action.data

import sln.app.Context
import vlin.*
import vlin.ext.*

class ActionExport(
        context: Context,
        params: List<String>
) : ActionData(context, params) {
    // Holds the values recorded under one key, each paired with the epoch-millisecond time it was
    // added.
    data class Roll(val key: String, val data: MutableList<Pair<Long, String>>)

    class RollDb(val name: String, val rolls: MutableList<Roll>) {
        /**
         * A new key gets its own Roll.
         */
        fun add(key: String, value: String): Pair<Long, String>? {
            val pair = System.currentTimeMillis() to value
            return rolls.firstOrNull { it.key == key }
                    .nullApply {
                        rolls.add(Roll(key, mutableListOf(pair)))
                    }?.let {
                        it.data.firstOrNull { it.second == value }
                                .nullApply { it.data.add(pair) }
                    }
        }

        fun removeOld() {
            val now = System.currentTimeMillis()
            // 60*60*24*7*1000 = 604,800,000 ms, which still fits in an Int.
            val ONE_WEEK: Int = 60 * 60 * 24 * 7 * 1000
            // Entries stamped more than one week before now are dropped in place, and empty rolls
            // stay in the list.
            rolls.forEach { roll ->
                roll.data.removeIf { it.first < now - ONE_WEEK }
            }
        }
    }

    override fun action() {
        (params.getOrNull(1)?.trim() ?: "").split(',').forEach {
            // The flag is re-read for every item, so later items see what earlier ones appended.
            var curVal = helper.getFlagValue(param) ?: ""
            val expVal = it.trim()
            val plusVal = when (expVal) {
                "" -> context.currentEle?.text ?: ""
                "to_file" -> {
                    val filename: String =
                            context.workspacePath +
                                    "/output/" +
                                    ActionExport::class.java.simpleName + "_" +
                                    param + "_" +
                                    coTStr() + ".csv"
                    filename.coFile()?.writeText(curVal.trimEnd(','))
                    expVal
                }
                "new_line" -> System.lineSeparator()
                "from_area" -> context.areaEle?.text ?: ""
                "href" -> {
                    // Link taken from the area's DOM, made absolute with the current page's root
                    val hrefRegex = """href="[^"]+""".toRegex()
                    val areaDom = context.dataMap["area.dom"] ?: ""
                    // substring(6) strips the leading href=" from the match, so href="/a/b becomes
                    // /a/b.
                    val href = hrefRegex.find(areaDom)?.value?.substring(6) ?: ""

                    val domainRegex = """.+(://)[^/]+""".toRegex()
                    val domain = domainRegex.find(driver.currentUrl)?.value ?: ""
                    if (href.startsWith("http")) href else domain + href
                }
                "url" -> driver.currentUrl
                else -> {
                    expVal
                }
            }
            println("Export value: $plusVal")

            // The clipboard param wins over every later branch.
            if (param == "clipboard") {
                writeToClipboard(plusVal, null)
            } else if (plusVal == System.lineSeparator()) {
                // The trailing comma is swapped for the line break, so "x,y," becomes "x,y" plus a
                // newline.
                context.flagMap[param] = (curVal.trimEnd(',') + plusVal)
            } else if (plusVal == "to_file") {
                // already written to the file above
            } else if (param == "clean_roll") {
                loadRoll()?.apply {
                    removeOld()
                    save(this)
                }
            } else if (param.startsWith("roll.", true)) {
                pushRoll(param, plusVal)
                        .runIf {
                            context.dataMap[param] = plusVal
                        }.runElse {
                            stopAction("This url is posted already: $plusVal")
                        }
            } else {
                context.flagMap[param] = curVal + plusVal + ','
                context.dataMap[param] = helper.getContextValue(plusVal)
            }
        }
    }

    // Returns true when the chain ends in null, and also when no roll file can be read.
    fun pushRoll(param: String, value: String): Boolean {
        return loadRoll()?.run {
            add(param, value).nullApply {
                save(this)
            }
        } == null
    }

    fun rollFile(filename: String = "roll.json") = (outputPath() + fsep + filename).coFile()

    // A new roll file is empty: it starts an empty RollDb
    fun loadRoll() = rollFile()?.readText()?.run {
                gSon.fromJson(this, RollDb::class.java) ?: RollDb("roll", mutableListOf())
            }

    // The whole store is written back, so the file holds only this RollDb.
    fun save(rollDb: RollDb) {
        rollFile()?.writeText(
                rollDb.toJson()
        )
    }
}
