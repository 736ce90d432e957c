/*
 * A ScreenRecorder subclass that captures the area built by paddingSize and writes either into a
 * folder or to one exact file. createMovieFile picks the output path, and createMovieWriter
 * adjusts the writer the superclass builds when that writer is an AVIWriter.
 */
package chl.util

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.monte.media.Format
import org.monte.media.MovieWriter
import org.monte.media.Registry
import org.monte.media.VideoFormatKeys.MimeTypeKey
import org.monte.media.avi.AVIWriter
import org.monte.screenrecorder.ScreenRecorder

/**
 * The defaults give the QuickTime presets with audio and no mouse format, and a size of null to
 * null fills the screen past the padding.
 */
class VMonteRecorder(
        fileFormat: Format = qFileFormat,
        screenFormat: Format = qVideoFormat,
        mouseFormat:  Format? = null,
        audioFormat:  Format? = qAudioFormat,
        movieFolder: File,
        padding: Pair<Int, Int>,
        size: Pair<Int?, Int?> = null to null
) : ScreenRecorder(
        defGcf,
        paddingSize(padding.first, padding.second, size.first, size.second),
        fileFormat, screenFormat,
        mouseFormat,
        audioFormat,
        movieFolder
) {
    @Throws(IOException::class)
    override fun createMovieFile(fileFormat: Format?): File? {
        // A movieFolder with a file extension is treated as the exact output file, so only its
        // parent folders are made and no timestamped name is made.
        if (movieFolder.extension.isNotEmpty()) return movieFolder.also { it.absoluteFile.parentFile.mkdirs() }

        // A missing folder is created, and an existing path that is not a directory is refused
        // with an IOException.
        if (!movieFolder.exists()) movieFolder.mkdirs()
        else if (!movieFolder.isDirectory) throw IOException("\"$movieFolder\" is not a directory.")

        // Dots stand in for colons in the time part, and the name has one-second resolution.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
        // The extension comes from the registry's mapping for fileFormat, so it follows the chosen
        // container.
        return File(
                movieFolder,
                "Video-${dateFormat.format(Date())}.${Registry.getInstance().getExtension(fileFormat)}"
        )
    }

    override fun createMovieWriter(): MovieWriter
            = super.createMovieWriter().also {
        if (it is AVIWriter) {
            with(it) {
                // This only runs when a second track exists, because getFormat(1) needs one. That
                // track's format gets the AVI mime type prepended so the registry can look up a
                // matching encoder, which is then set as track 1's codec.
                if (trackCount > 1)
                    Registry.getInstance().getEncoder(
                            getFormat(1).prepend(MimeTypeKey, "video/avi")
                    ).also {enc ->setCodec(1, enc)}
            }
        }
    }
}
