/*
 * Robolectric shadows for PdfRenderer and its Page. The constructor parses the file once into a
 * pdfbox document, which then answers the page count, page sizes and rendering. openPage creates a
 * Page whose shadow gets that same document and the page index. Only the renderer's close closes
 * the document.
 */
package com.android.steadywork

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.io.FileInputStream

/**
 * The host's part: Android's PdfRenderer, which Robolectric lacks, backed by pdfbox. Pages measure
 * in points; a page renders scaled to the bitmap's width.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    private lateinit var document: PDDocument

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The whole file is read into memory before it is parsed.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        val page = Shadow.newInstanceOf(PdfRenderer.Page::class.java)
        // The page shares the renderer's document, so it works only until the renderer is closed.
        Shadow.extract<ShadowPage>(page).let { it.document = document; it.index = index }
        return page
    }

    @Implementation
    fun close() = document.close()

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        lateinit var document: PDDocument
        var index = 0

        @Implementation
        fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

        @Implementation
        fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

        @Implementation
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            // The scale is the bitmap width divided by the page width, so a 595-point page drawn
            // into a 1190-pixel bitmap renders at 2.0. destClip, transform and renderMode are not
            // used.
            val image = PDFRenderer(document).renderImage(index, destination.width / getWidth().toFloat())
            // Only the overlapping top-left area is copied, so setPixels stays inside both images.
            // For example, a 1190×1684 image drawn into a 1190×1000 bitmap keeps its top 1000
            // rows.
            val width = minOf(image.width, destination.width)
            val height = minOf(image.height, destination.height)
            val pixels = image.getRGB(0, 0, width, height, null, 0, width)
            destination.setPixels(pixels, 0, width, 0, 0, width, height)
        }

        // Does nothing, because the renderer owns the document and closes it.
        @Implementation
        fun close() {}
    }
}
