package app.feedback.diagnostics

import android.content.Context
import app.support.Logger2
import com.elnorel.elnorel.api.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MultipartBody

/**
 * The app's log files as feedback attachments: at most three files whose names start with
 * "logs", each renamed "<last modified>__<name>" with a rotated ".txt.N" suffix moved before the
 * extension, all under the field name that the feedback endpoint reads as one list.
 */
class LogFileCollector(private val context: Context) {

    fun collectLogParts(): List<MultipartBody.Part> {
        val files = Logger2.getLogDirectory(context).listFiles { _, name -> name.startsWith("logs") }
            ?: return emptyList()
        return files.take(MAX_FILES).map { file -> Utils.prepareFilePart(FIELD_NAME, file, attachmentName(file)) }
    }

    private fun attachmentName(file: File): String {
        var name = String.format(Locale.US, "%s__%s", stampFormat.format(file.lastModified()), file.name)
        for (index in 0..1) {
            name = name.replace(".txt.$index", ".$index.txt")
        }
        return name
    }

    private val stampFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)

    private companion object {
        const val MAX_FILES = 3
        const val FIELD_NAME = "data[attributes][files][]"
    }
}
