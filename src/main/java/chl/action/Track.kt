/*
 * Records a key with a capture count and text; equality uses only key.
 */
package chl.action

/**
 * 替身
 */
open class Track(
    val key: String,    // 特征值
    var num: Int = 0,   // 捕获次数
    var text: String = "",    // 文本
) {
    override fun equals(other: Any?) = other is Track && key == other.key
    override fun hashCode() = key.hashCode()
}
