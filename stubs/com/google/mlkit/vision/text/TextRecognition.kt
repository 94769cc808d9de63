/*
 * Stand-in for ML Kit text recognition: its recognizer needs Android native code that cannot load
 * here, so the image goes to Debian's tesseract (packages tesseract-ocr and tesseract-ocr-eng) and
 * what it reads comes back as a Text of blocks and lines, through a Task like ML Kit's.
 */
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.Executors

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}

class TextRecognizer internal constructor() : AutoCloseable {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "ocr").apply { isDaemon = true } }

    fun process(image: InputImage): Task<Text> = Tasks.call(executor) {
        val file = image.file ?: throw MlKitException("This recognizer reads image files only")
        val process = ProcessBuilder("tesseract", file.absolutePath, "stdout", "-l", "eng")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val output = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw MlKitException("tesseract failed with exit code ${process.exitValue()}")
        val blocks = output.split(Regex("\\n\\s*\\n"))
            .map { block -> block.lines().map(String::trim).filter(String::isNotEmpty) }
            .filter { it.isNotEmpty() }
            .map { lines -> Text.TextBlock(lines.joinToString("\n"), lines.map { Text.Line(it) }) }
        Text(blocks.joinToString("\n") { it.text }, blocks)
    }

    override fun close() {
        executor.shutdown()
    }
}

class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val lines: List<Line>)
    class Line(val text: String)
}
