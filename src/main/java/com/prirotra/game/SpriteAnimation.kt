/*
 * Frame-based sprite animation that picks a frame from elapsed time and draws it, either as a
 * named region of a SpriteAtlas or as one of a list of bitmaps. update advances the internal
 * clock. A non-looping animation stops at its end and is marked finished. draw renders at the
 * internal clock, and drawAt renders at any time the caller supplies. When an atlas and keys are
 * both present, they take priority over the bitmap list.
 */
package com.prirotra.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

class SpriteAnimation(
    private val atlas: SpriteAtlas?,
    private val frameKeys: List<String>,
    val frames: List<Bitmap> = emptyList(),
    private val frameDurationSec: Float,
    val loop: Boolean = true,
) {
    private var time = 0f
    var finished = false
        private set

    /**
     * Needed to replay a non-looping animation, because update does nothing once finished is set.
     */
    fun reset() {
        time = 0f
        finished = false
    }

    /**
     * An atlas with an empty key list falls back to the bitmap list.
     */
    val isAtlasBased: Boolean get() = atlas != null && frameKeys.isNotEmpty()

    fun update(dt: Float) {
        if (finished) return
        // With nothing to show, the clock does not advance.
        if (!isAtlasBased && frames.isEmpty()) return
        time += dt
        // A looping clock keeps growing without a limit; drawAt wraps it with a modulo.
        if (!loop) {
            val total = frameDurationSec * frameCount.coerceAtLeast(1)
            if (time >= total) {
                // Stopping just short of the total keeps the last frame on screen. For example,
                // four frames of 0.1 s give a total of 0.4. Time is held at 0.399, so the index is
                // (0.399 / 0.1).toInt() = 3, the last frame, rather than 4.
                time = total - 0.001f
                finished = true
            }
        }
    }

    private val frameCount: Int
        get() = if (isAtlasBased) frameKeys.size else frames.size

    fun draw(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        targetDiameter: Float,
        paint: Paint,
        rotationDeg: Float = 0f,
    ) {
        drawAt(
            canvas,
            animTime = time,
            centerX = centerX,
            centerY = centerY,
            targetDiameter = targetDiameter,
            paint = paint,
            rotationDeg = rotationDeg,
        )
    }

    /**
     * Draws the frame for an external time value, letting several objects share one animation at
     * different phases without changing its state. Negative times clamp to frame 0; times past
     * the end wrap around when looping and clamp to the last frame otherwise.
     */
    fun drawAt(
        canvas: Canvas,
        animTime: Float,
        centerX: Float,
        centerY: Float,
        targetDiameter: Float,
        paint: Paint,
        rotationDeg: Float = 0f,
    ) {
        if (frameCount == 0) return
        // toInt truncates toward zero.
        val frameNumber = (animTime / frameDurationSec).toInt()
        // For example, with three frames of 0.2 s at time 0.75, frameNumber is 3. A looping
        // animation takes 3 % 3 = 0 and shows the first frame. A non-looping one clamps to 2, the
        // last frame.
        val idx = (if (loop) frameNumber % frameCount else frameNumber).coerceIn(0, frameCount - 1)
        if (isAtlasBased) {
            atlas?.draw(canvas, frameKeys[idx], centerX, centerY, targetDiameter, paint, rotationDeg)
        } else {
            val frame = frames.getOrNull(idx) ?: return
            SpriteDraw.drawCentered(canvas, frame, centerX, centerY, targetDiameter, paint, rotationDeg)
        }
    }

    companion object {
        /**
         * Builds an atlas animation with an empty bitmap list, so frames are always taken from
         * keys.
         */
        fun fromAtlas(
            atlas: SpriteAtlas,
            keys: List<String>,
            frameDurationSec: Float,
            loop: Boolean = true,
        ) = SpriteAnimation(
            atlas = atlas,
            frameKeys = keys,
            frames = emptyList(),
            frameDurationSec = frameDurationSec,
            loop = loop,
        )

        /**
         * A shared instance with no atlas and no frames: update leaves it unchanged and drawAt
         * draws nothing.
         */
        val EMPTY = SpriteAnimation(
            atlas = null,
            frameKeys = emptyList(),
            frames = emptyList(),
            frameDurationSec = 1f,
        )
    }
}
