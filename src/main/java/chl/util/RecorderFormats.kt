/*
 * Builds the capture settings for a screen recorder: the default screen's size and graphics
 * configuration, a capture rectangle from padding and an optional size, and two preset groups of
 * file, video and audio formats, one QuickTime and one AVI. startRecorder picks one preset group,
 * builds a VMonteRecorder with the movie folder and capture area, and starts it before returning
 * it.
 */
package chl.util

import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Toolkit
import java.io.File
import java.nio.ByteOrder

import org.monte.media.AudioFormatKeys
import org.monte.media.Format
import org.monte.media.FormatKeys
import org.monte.media.FormatKeys.EncodingKey
import org.monte.media.FormatKeys.FrameRateKey
import org.monte.media.FormatKeys.MediaType.FILE
import org.monte.media.VideoFormatKeys.CompressorNameKey
import org.monte.media.VideoFormatKeys.DepthKey
import org.monte.media.VideoFormatKeys.KeyFrameIntervalKey
import org.monte.media.VideoFormatKeys.MediaTypeKey
import org.monte.media.VideoFormatKeys.MimeTypeKey
import org.monte.media.VideoFormatKeys.QualityKey
import org.monte.media.math.Rational

/**
 * Read once when these top-level values are first initialized, so paddingSize always uses this
 * captured size.
 */
val screenSize = Toolkit.getDefaultToolkit().screenSize
val defGcf = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration

/**
 * The rectangle starts at the padding offset, and a missing width or height fills the rest of the
 * screen from that offset. For example, paddingSize(100, 50) on a 1920x1080 screen gives x 100, y
 * 50, width 1820 and height 1030. A given size is used as it is, without being checked against the
 * screen.
 */
fun paddingSize(px: Int, py: Int, x: Int? = null, y: Int? = null)
        = Rectangle(px, py, x ?: screenSize.run { width - px }, y ?: screenSize.run { height - py })

val qFileFormat =
    Format(MediaTypeKey, FILE, MimeTypeKey, "video/quicktime")

/**
 * This preset places a key frame every 15 * 8 = 120 frames, which is one every 5 seconds at 24
 * frames per second.
 */
val qVideoFormat =
    Format(
            MediaTypeKey, FormatKeys.MediaType.VIDEO,
            EncodingKey, "rle ",
            CompressorNameKey, "Animation",
            DepthKey, 24,
            FrameRateKey, Rational.valueOf(24.0),
            QualityKey, 1.0f,
            KeyFrameIntervalKey, 15 * 8
    )

/**
 * These are 16-bit signed mono big-endian samples at 48000 Hz, and aAudioFormat keeps the same
 * sample layout with a different encoding.
 */
val qAudioFormat =
    Format(
            MediaTypeKey, FormatKeys.MediaType.AUDIO,
            EncodingKey, "twos",
            AudioFormatKeys.SampleSizeInBitsKey, 16,
            AudioFormatKeys.ChannelsKey, 1,
            AudioFormatKeys.SampleRateKey, Rational(48000, 1),
            AudioFormatKeys.SignedKey, true,
            AudioFormatKeys.ByteOrderKey, ByteOrder.BIG_ENDIAN
    )

val aFileFormat =
    Format(MediaTypeKey, FILE, MimeTypeKey, "video/avi")

/**
 * It has the same depth, rate and quality as the QuickTime video, but a key frame every 15 * 4 =
 * 60 frames, which is one every 2.5 seconds at 24 fps.
 */
val aVideoFormat =
    Format(
            MediaTypeKey, FormatKeys.MediaType.VIDEO,
            EncodingKey, "tscc",
            CompressorNameKey,  "Techsmith Screen Capture",
            DepthKey, 24,
            FrameRateKey, Rational.valueOf(24.0),
            QualityKey, 1.0f,
            KeyFrameIntervalKey, 15 * 4
    )

val aAudioFormat =
    Format(
            MediaTypeKey, FormatKeys.MediaType.AUDIO,
            EncodingKey, "\u0000\u0000\u0000\u0001",
            AudioFormatKeys.SampleSizeInBitsKey, 16,
            AudioFormatKeys.ChannelsKey, 1,
            AudioFormatKeys.SampleRateKey, Rational(48000, 1),
            AudioFormatKeys.SignedKey, true,
            AudioFormatKeys.ByteOrderKey, ByteOrder.BIG_ENDIAN
    )

/**
 * size has no default, so callers must pass it, but either side may be null to fill the screen as
 * in paddingSize.
 */
fun startRecorder(
        folder: String,
        padding: Pair<Int, Int> = 0 to 0,
        isAvi: Boolean = false,
        size: Pair<Int?, Int?>,
        recAudio: Boolean = false
): VMonteRecorder
        = if (isAvi) {
    // mouseFormat stays null in this branch, and audio is added only when recAudio is set.
    VMonteRecorder(
            aFileFormat, aVideoFormat,
            audioFormat = if (recAudio) aAudioFormat else null,
            movieFolder = File(folder), padding = padding, size = size
    )
} else {
    // File, video and audio formats are left at the VMonteRecorder defaults, which are the
    // QuickTime presets.
    VMonteRecorder(movieFolder = File(folder), padding = padding, size = size)
}.also { it.start() }
