package com.drasara.safetyplan.safetyplan.helpers

import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

fun deleteFile(uri: Uri?): Boolean {
    var result = false
    if (uri != null) {
        // The scheme-specific part is used as a path, so this handles file: URIs such as
        // file:/data/x.jpg.
        val file = File(uri.schemeSpecificPart)

        if (file.exists()) {
            result = file.delete()
        }

        Log.d("====", "file at uri '$uri' deleted? => $result")
    }

    return result
}

@Throws(FileNotFoundException::class)
/**
 * Creates a new file with name [filename], copies data from [input] to it and then closes both
 * streams.
 *
 * @return true if file was created and streamsize > 0
 */
fun copyToNewFile(input: InputStream, filename: String): Boolean {
    val outFile = File(filename)
    // Returns false without copying when the file already exists, after closing the input.
    if (outFile.createNewFile()) {
        val outs = FileOutputStream(outFile)
        val bytes = copyAndClose(input, outs)

        // An empty input still leaves an empty file behind, yet the result is false.
        return bytes > 0
    } else {
        input.close()
        return false
    }
}

/**
 * Copies [input] to [output] and closes both streams.
 *
 * @return number of bytes copied
 */
@Throws(IOException::class)
fun copyAndClose(input: InputStream, output: OutputStream): Long {
    // The streams are closed even if the copy throws.
    return try {
        input.copyTo(output)
    } finally {
        input.close()
        output.close()
    }
}
