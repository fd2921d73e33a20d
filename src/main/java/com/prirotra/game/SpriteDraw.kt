/*
 * Draws a whole bitmap centered on a point, scaled so its longer side equals targetDiameter, with
 * optional rotation and vertical mirroring. All transforms sit between save and restore, so they
 * do not reach later drawing.
 */
package com.prirotra.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.max

/** Рисует bitmap по центру; масштаб: targetDiameter / max(w,h) */
object SpriteDraw {
    fun drawCentered(
        canvas: Canvas,
        bitmap: Bitmap,
        centerX: Float,
        centerY: Float,
        targetDiameter: Float,
        paint: Paint,
        rotationDeg: Float = 0f,
        /** flipY: отражение по Y */
        flipY: Boolean = false,
    ) {
        val maxSide = max(bitmap.width, bitmap.height).toFloat().coerceAtLeast(1f)
        val scale = targetDiameter / maxSide
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        canvas.save()
        canvas.translate(centerX, centerY)
        if (rotationDeg != 0f) canvas.rotate(rotationDeg)
        // The flip is applied after the rotation, so it mirrors the sprite in its own local frame.
        if (flipY) canvas.scale(1f, -1f)
        val rect = RectF(-w / 2f, -h / 2f, w / 2f, h / 2f)
        // A null source rectangle draws the entire bitmap.
        canvas.drawBitmap(bitmap, null, rect, paint)
        canvas.restore()
    }
}
