/*
 * Verification checks that take an ActionCore and return PASSED or NAN; errors inside each check
 * are caught by runCatching and reported as NAN.
 */
package chl.action.verify

import chl.action.ActionCore
import chl.ext.body
import chl.ext.display
import sln.app.action.Action

val vfunTextEqual = { action: ActionCore ->
    if(action.params.size == 1 && runCatching { action.context.currentEle.display().trim() == action.params[0] }.getOrDefault(false)) Action.Status.PASSED else Action.Status.NAN
}

/**
 * Passes only if waitUntil completes without throwing; the body text is matched case-insensitively
 * against the single parameter.
 */
val vfunDisplayContains = { action: ActionCore ->
    if(action.params.size == 1 && action.runCatching { waitUntil { action.context.driver.body().display().contains(params[0], ignoreCase = true) } }.isSuccess) Action.Status.PASSED else Action.Status.NAN
}
