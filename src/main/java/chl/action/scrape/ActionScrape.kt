/*
 * Groups scraping actions, passing context and params unchanged to ActionCore.
 */
package chl.action.scrape

import chl.action.ActionCore
import sln.app.Context

open class ActionScrape(context: Context, params: List<String>) : ActionCore(context, params)
