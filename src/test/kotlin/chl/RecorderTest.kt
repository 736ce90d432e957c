/*
 * Records a small page as AVI or QuickTime through the screen.recorder flags, then checks the
 * written file's headers for the codec, the audio and a frame count above zero.
 */
package chl

import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RecorderTest {
    private val stop = line("data.ActionFlag", "screen.recorder stop")

    /** Records the page while it is verified, then the body runs; returns the file and its header as text. */
    private fun record(name: String, ext: String, vararg body: String): Pair<File, String> {
        val context = runScript(name, mapOf("page.html" to "<h1>Recording</h1>"), line("behavior.ActionOpen", "PAGE"),
            line("data.ActionFlag", "screen.recorder start 0 0 320 240 $ext clip"), line("verify.ActionVerify", "Recording"), *body)
        println("recorder.file: " + context.dataMap["recorder.file"])
        val file = File("target/scripts/$name/output/clip.$ext")
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets.
        return file to String(file.readBytes(), Charsets.ISO_8859_1)
    }

    /** AVI's main header counts the frames once the recorder has finished the file. */
    private fun aviFrames(text: String) = ByteBuffer.wrap(text.toByteArray(Charsets.ISO_8859_1), text.indexOf("avih") + 24, 4)
        .order(ByteOrder.LITTLE_ENDIAN).int

    @Test
    fun aviHoldsTechSmithVideo() {
        val (_, text) = record("rec-avi", "avi", stop)
        assertTrue(text.contains("tscc") && aviFrames(text) > 0)
    }

    @Test
    fun quickTimeHoldsRleVideoAndAudio() {
        val (_, text) = record("rec-mov", "mov", stop)
        val movie = text.substring(text.indexOf("moov"))
        // 12 bytes past the stsz id, after version, flags and sample size, lies the first sample
        // table's count, read big-endian as ByteBuffer does by default.
        val videoSamples = ByteBuffer.wrap(movie.toByteArray(Charsets.ISO_8859_1), movie.indexOf("stsz") + 12, 4).int
        assertTrue(movie.contains("rle ") && movie.contains("soun") && movie.contains("twos") && videoSamples > 0)
    }

    @Test
    fun aFailingActionStillFinishesTheFile() {
        // The verify fails under a one-second timeout, yet the file must still be closed with
        // frames in it.
        val (file, text) = record("rec-fail", "avi", line("data.ActionFlag", "wait.timeout 1"), line("verify.ActionVerify", "Absent"))
        assertTrue(file.length() > 0 && aviFrames(text) > 0)
    }
}
