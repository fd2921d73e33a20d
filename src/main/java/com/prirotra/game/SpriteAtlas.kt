/*
 * Loads one sprite-sheet bitmap from app assets along with an XML list of SubTexture regions, then
 * draws any named region centered on a Canvas, scaled and optionally rotated. Loading reads the
 * regions first and decodes the PNG second. An exception, an empty region map or a failed decode
 * each make loading return null. The atlas holds the bitmap until recycle is called, so draw must
 * not be used after that.
 */
package com.prirotra.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Xml
import kotlin.math.max
import org.xmlpull.v1.XmlPullParser

/**
 * Один спрайт-лист + разметка Starling (spaceShooter2_spritesheet.xml).
 */
class SpriteAtlas private constructor(
    val sheet: Bitmap,
    private val regions: Map<String, Rect>,
) {
    fun has(name: String): Boolean = regions.containsKey(name)

    fun draw(
        canvas: Canvas,
        name: String,
        centerX: Float,
        centerY: Float,
        targetDiameter: Float,
        paint: Paint,
        rotationDeg: Float = 0f,
    ) {
        // An unknown name draws nothing.
        val src = regions[name] ?: return
        // The longer side of the region is scaled to targetDiameter and the aspect ratio is kept.
        // For example, a 50x100 region with diameter 40 gets scale 0.4 and a 20x40 destination.
        // The floor of 1 prevents division by zero.
        val maxSide = max(src.width(), src.height()).toFloat().coerceAtLeast(1f)
        val scale = targetDiameter / maxSide
        val w = src.width() * scale
        val h = src.height() * scale
        // The destination is centered on the origin, so the translate and rotate below place and
        // turn the sprite around its own center.
        val dst = RectF(-w / 2f, -h / 2f, w / 2f, h / 2f)
        // Save and restore keep this translation and rotation from affecting later draws on the
        // same canvas.
        canvas.save()
        canvas.translate(centerX, centerY)
        if (rotationDeg != 0f) canvas.rotate(rotationDeg)
        canvas.drawBitmap(sheet, src, dst, paint)
        canvas.restore()
    }

    fun recycle() {
        if (!sheet.isRecycled) sheet.recycle()
    }

    companion object {
        private const val SHEET_XML = "Spritesheet/spaceShooter2_spritesheet.xml"
        private const val SHEET_PNG = "Spritesheet/spaceShooter2_spritesheet.png"

        fun load(context: Context): SpriteAtlas? = loadFromAssets(context, SHEET_PNG, SHEET_XML)

        fun loadFromAssets(context: Context, pngPath: String, xmlPath: String): SpriteAtlas? {
            return try {
                val regions = parseRegions(context, xmlPath)
                // The regions are parsed before the bitmap is decoded, so an XML file with no
                // usable entries skips the decode entirely.
                if (regions.isEmpty()) return null
                val opt = BitmapFactory.Options().apply {
                    // Turning off density scaling keeps the bitmap at its file pixel size, so the
                    // XML coordinates match it.
                    inScaled = false
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                val bmp = context.assets.open(pngPath).use { BitmapFactory.decodeStream(it, null, opt) }
                    ?: return null
                SpriteAtlas(bmp, regions)
            } catch (_: Exception) {
                null
            }
        }

        private fun parseRegions(context: Context, xmlPath: String): Map<String, Rect> {
            val map = mutableMapOf<String, Rect>()
            val parser = Xml.newPullParser()
            context.assets.open(xmlPath).use { ins ->
                parser.setInput(ins, null)
                var ev = parser.eventType
                while (ev != XmlPullParser.END_DOCUMENT) {
                    // Only SubTexture start tags are read. Missing or non-integer attributes
                    // become an empty string or 0, and entries with an empty name or a
                    // non-positive size are skipped. A repeated name overwrites the earlier entry.
                    if (ev == XmlPullParser.START_TAG && parser.name == "SubTexture") {
                        val name = parser.getAttributeValue(null, "name") ?: ""
                        val x = parser.getAttributeValue(null, "x")?.toIntOrNull() ?: 0
                        val y = parser.getAttributeValue(null, "y")?.toIntOrNull() ?: 0
                        val w = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                        val h = parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                        if (name.isNotEmpty() && w > 0 && h > 0) {
                            // Rect right and bottom are exclusive, so x=10 with width=20 gives
                            // left 10 and right 30.
                            map[name] = Rect(x, y, x + w, y + h)
                        }
                    }
                    ev = parser.next()
                }
            }
            return map
        }

        /**
         * For example, ("enemy", 7) gives "enemy_007.png", while 1234 stays "1234" because padding
         * only fills up to three digits.
         */
        fun regionName(prefix: String, index: Int): String =
            "${prefix}_${index.toString().padStart(3, '0')}.png"
    }
}
