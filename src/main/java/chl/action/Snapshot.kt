/*
 * Mutable holder for an optional image file, text and DOM string.
 */
package chl.action

import java.io.File

class Snapshot(
    var image: File? = null,
    var text: String = "",
    var dom: String = "",
)
