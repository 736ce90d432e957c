// Stand-in for a microphone, a device these machines lack: a Java Sound mixer whose one capture
// line records silence in real time, so the screen recorder can add its audio track.
package microphone

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.Line
import javax.sound.sampled.LineListener
import javax.sound.sampled.Mixer
import javax.sound.sampled.TargetDataLine
import javax.sound.sampled.spi.MixerProvider

class SilentMixerProvider : MixerProvider() {
    override fun getMixerInfo(): Array<Mixer.Info> = arrayOf(SilentMicrophone.INFO)
    override fun getMixer(info: Mixer.Info?): Mixer = SilentMicrophone()
}

/** The mixer and its line in one: getLine hands out the mixer itself, in the format asked for. */
class SilentMicrophone : Mixer, TargetDataLine {
    companion object {
        val INFO = object : Mixer.Info("Silent microphone", "stand-in", "silence in real time", "1") {}
    }

    private var format = AudioFormat(48000f, 16, 1, true, true)
    private var open = false

    override fun getMixerInfo() = INFO
    override fun isLineSupported(info: Line.Info) = info.lineClass == TargetDataLine::class.java
    override fun getLine(info: Line.Info): Line = apply {
        (info as? DataLine.Info)?.formats?.firstOrNull()?.let { format = it }
    }
    override fun getMaxLines(info: Line.Info) = 1
    override fun getLineInfo() = DataLine.Info(TargetDataLine::class.java, format)
    override fun getFormat() = format

    override fun open() {
        open = true
    }
    override fun open(format: AudioFormat) {
        this.format = format
        open()
    }
    override fun open(format: AudioFormat, bufferSize: Int) = open(format)
    override fun close() {
        open = false
    }
    override fun isOpen() = open
    /**
     * start and stop do nothing here, and isRunning and isActive follow open, whereas a real
     * TargetDataLine runs only between start and stop.
     */
    override fun start() {}
    override fun stop() {}

    /** Silence, returned only once as long has passed as the bytes last. */
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val count = len - len % format.frameSize
        b.fill(0, off, off + count)
        Thread.sleep(count * 1000L / (format.frameSize * format.frameRate).toLong())
        return count
    }

    /** No mute or volume control: the recorder goes on without them. */
    override fun getControl(control: Control.Type): Control = throw IllegalArgumentException("no $control control")

    override fun getSourceLineInfo(): Array<Line.Info> = arrayOf()
    override fun getTargetLineInfo(): Array<Line.Info> = arrayOf(lineInfo)
    override fun getSourceLineInfo(info: Line.Info): Array<Line.Info> = arrayOf()
    override fun getTargetLineInfo(info: Line.Info): Array<Line.Info> = if (isLineSupported(info)) arrayOf(lineInfo) else arrayOf()
    override fun getSourceLines(): Array<Line> = arrayOf()
    override fun getTargetLines(): Array<Line> = if (open) arrayOf(this) else arrayOf()
    override fun getControls(): Array<Control> = arrayOf()
    override fun isControlSupported(control: Control.Type) = false

    override fun synchronize(lines: Array<out Line>?, maintainSync: Boolean) = unused()
    override fun unsynchronize(lines: Array<out Line>?) = unused()
    override fun isSynchronizationSupported(lines: Array<out Line>?, maintainSync: Boolean) = false
    /**
     * Listeners are dropped here, so no OPEN, CLOSE, START or STOP LineEvent is sent, unlike Java
     * Sound lines.
     */
    override fun addLineListener(listener: LineListener?) {}
    override fun removeLineListener(listener: LineListener?) {}
    override fun drain() {}
    override fun flush() {}
    override fun isRunning() = open
    override fun isActive() = open
    override fun getBufferSize() = format.frameSize * format.frameRate.toInt()
    /**
     * available is always 0 here, whereas a real line reports the bytes ready to read.
     */
    override fun available() = 0
    override fun getFramePosition() = unused()
    override fun getLongFramePosition() = unused()
    override fun getMicrosecondPosition() = unused()
    override fun getLevel() = AudioSystem.NOT_SPECIFIED.toFloat()

    private fun unused(): Nothing = throw UnsupportedOperationException("not used by the recorder")
}
