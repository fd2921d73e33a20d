/*
 * Runs the whole game on one custom view: a Handler on the main looper reposts a frame runnable
 * every 16 ms, and each frame advances the engine, sprite animations, menu flybys, the message
 * timer and the death explosion before invalidating so onDraw paints the current UiScreen. The
 * engine exists only after the first onSizeChanged, so until then step does nothing and onDraw
 * paints only the background. Layout helpers rebuild rectangles from the current width and height
 * on each call, and both onDraw and onTouchEvent go through buttons(), so what is drawn is what
 * can be tapped. Detaching stops the loop before sound and assets are released.
 */
package com.prirotra.game

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils.setAlphaComponent
import kotlin.math.cos
import kotlin.math.sin

/**
 * The whole game on one canvas: it owns the engine, the assets, the sounds and the menu flybys,
 * runs the frame loop on the main looper and draws and handles touch for every UiScreen.
 */
class GameView(context: Context) : View(context) {

    /**
     * A tappable area with its label, fill colour and action; buttons() builds fresh instances on
     * every call, so the rects always follow the current view size.
     */
    private class Button(val rect: RectF, val label: String, val color: Int, val onTap: () -> Unit)

    private val prefs = PrefsStore(context)
    private val assets = GameAssets(context)
    private val sound = SoundManager(context)
    private val flybys = MenuFlybyManager()

    /**
     * Null until the first onSizeChanged; later size changes resize this same engine instead of
     * replacing it, so a run in progress keeps its state.
     */
    var engine: GameEngine? = null
        private set
    /**
     * Changed only through go, which also hides any pending message.
     */
    var screen = UiScreen.MAIN_MENU
        private set

    /** The skin flown in the current run, taken from prefs when the run starts. */
    private var runSkin = 0
    /**
     * Makes assets.resetExplosion run once per death: it is set on the first frame that sees
     * deathExplosionActive and cleared again by startRun.
     */
    private var explosionStarted = false
    /**
     * Shown by drawMessage while messageTimer is above zero; say sets the timer to 2.5 s and go
     * sets it to 0.
     */
    private var message = ""
    private var messageTimer = 0f

    private val titleLine1 = context.getString(R.string.game_title_line1)
    private val titleLine2 = context.getString(R.string.game_title_line2)
    private val currencyHint = context.getString(R.string.currency_hint)
    private val upgradeHint = context.getString(R.string.upgrade_hint)

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fxPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.DEFAULT_BOLD }

    /**
     * The frame runnable reposts itself, so the single post in onAttachedToWindow keeps it running
     * until removeCallbacks in onDetachedFromWindow.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lastFrameMs = 0L
    private val frame = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            // A long stall is taken as one short step, so nothing jumps across the screen.
            step(((now - lastFrameMs) / 1000f).coerceIn(0f, 0.05f))
            // onAttachedToWindow seeds lastFrameMs, so the first delta is near zero; a normal 16
            // ms gap gives step(0.016) and a 400 ms gap gives step(0.05).
            lastFrameMs = now
            invalidate()
            // The delay is counted after the frame's work, so the real period is 16 ms plus the
            // time spent updating.
            handler.postDelayed(this, FRAME_MS)
        }
    }

    init {
        // postInvalidate may be called from any thread, so the loader's callback can request a
        // redraw without switching to the main thread.
        assets.loadAsync { postInvalidate() }
    }

    /**
     * The first call creates the engine with the prefs and hands it the SoundManager; flybys are
     * resized on every call.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        flybys.resize(w.toFloat(), h.toFloat())
        val e = engine
        if (e == null) {
            engine = GameEngine(w.toFloat(), h.toFloat(), prefs).also { it.sound = sound }
        } else {
            e.resize(w.toFloat(), h.toFloat())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lastFrameMs = SystemClock.uptimeMillis()
        handler.post(frame)
    }

    override fun onDetachedFromWindow() {
        // The callbacks are removed first, so no frame can step or draw with released sound or
        // assets.
        handler.removeCallbacks(frame)
        sound.release()
        assets.release()
        super.onDetachedFromWindow()
    }

    /**
     * Does nothing until the engine exists; flybys move only on the main menu, and messageTimer
     * may go below zero because every check uses > 0. Clearing deathExplosionActive once the
     * animation finishes is what lets buttons() offer the game-over buttons and drawRun show the
     * game-over overlay.
     */
    private fun step(dt: Float) {
        val e = engine ?: return
        e.update(dt)
        assets.updateAnimations(dt)
        if (screen == UiScreen.MAIN_MENU) flybys.update(dt)
        if (messageTimer > 0f) messageTimer -= dt
        if (e.deathExplosionActive) {
            if (!explosionStarted) {
                assets.resetExplosion()
                explosionStarted = true
            }
            assets.updateExplosion(dt)
            if (assets.isExplosionFinished()) e.deathExplosionActive = false
        }
    }

    private fun go(to: UiScreen) {
        screen = to
        messageTimer = 0f
    }

    /**
     * The skin is read from prefs here and kept in runSkin, so a skin choice affects only runs
     * started afterwards; explosionStarted is cleared so the next death restarts the explosion
     * animation.
     */
    private fun startRun() {
        val e = engine ?: return
        runSkin = prefs.skinIndex
        e.resetForNewRun()
        e.gameplayActive = true
        explosionStarted = false
        go(UiScreen.PLAYING)
    }

    /**
     * Stops gameplay and restarts the flybys, so the menu opens with a fresh set of ships.
     */
    private fun toMenu() {
        engine?.gameplayActive = false
        flybys.reset()
        go(UiScreen.MAIN_MENU)
    }

    private fun say(text: String) {
        message = text
        messageTimer = 2.5f
    }

    private fun openDonate() {
        val url = context.getString(R.string.donate_url)
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * A tap on an unlocked skin selects it; otherwise a purchase is tried, and a successful
     * purchase only unlocks the skin, so a second tap is needed to select it. index comes from the
     * touch grid and indexes SkinCatalog.ALL directly.
     */
    private fun tapSkin(index: Int) {
        val skin = SkinCatalog.ALL[index]
        when {
            SkinCatalog.isUnlocked(prefs, index) -> {
                prefs.skinIndex = index
                say("Выбран: ${skin.name}")
            }
            SkinCatalog.tryPurchase(prefs, index) -> say("Куплен: ${skin.name}")
            else -> say("Не хватает ${GameCurrency.NAME_GEN}: нужно ${skin.priceEther} ${GameCurrency.SYMBOL}")
        }
    }

    /**
     * level is read before the purchase, so the success message shows level + 1, the level just
     * bought. When the purchase is refused, a level at or above maxLevel is reported before a lack
     * of currency.
     */
    private fun tapUpgrade(def: UpgradeDef) {
        val level = prefs.getUpgradeLevel(def.id)
        when {
            prefs.tryBuyUpgrade(def.id) -> say("${def.title}: уровень ${level + 1}")
            level >= def.maxLevel -> say("${def.title}: максимальный уровень")
            else -> say("Не хватает ${GameCurrency.NAME_GEN}")
        }
    }

    // --- Layout, shared by drawing and touch ---

    private fun w() = width.toFloat()
    private fun h() = height.toFloat()

    /**
     * Spans 20 % to 80 % of the width and 7 % of the height from the fraction top; on a 720×1280
     * view, top 0.52 gives 144..576 by 665.6..755.2 px.
     */
    private fun wideButton(top: Float, label: String, color: Int, onTap: () -> Unit) =
        Button(RectF(w() * 0.2f, h() * top, w() * 0.8f, h() * (top + 0.07f)), label, color, onTap)

    /**
     * Shared by the skins, upgrades and donate screens, and always returns to the menu.
     */
    private fun backButton() = Button(
        RectF(w() * 0.3f, h() * 0.905f, w() * 0.7f, h() * 0.96f), "Назад", Color.rgb(69, 90, 100), ::toMenu
    )

    /**
     * Both sides are 0.11 of the width (0.86 to 0.97 across, and w × 0.11 down), so the button
     * stays square whatever the aspect ratio.
     */
    private fun pauseButton() =
        RectF(w() * 0.86f, h() * 0.02f, w() * 0.97f, h() * 0.02f + w() * 0.11f)

    /**
     * Taps are matched against this list before any grid cell, and drawing uses the same list.
     * While the death explosion plays, PLAYING has no buttons; during a run the only button is the
     * pause toggle, whose label follows isPaused.
     */
    private fun buttons(): List<Button> = when (screen) {
        UiScreen.MAIN_MENU -> listOf(
            wideButton(0.52f, "Играть", Color.rgb(0, 150, 136)) { startRun() },
            wideButton(0.61f, "Скины", Color.rgb(63, 81, 181)) { go(UiScreen.SKINS) },
            wideButton(0.70f, "Улучшения", Color.rgb(94, 53, 177)) { go(UiScreen.UPGRADES) },
            wideButton(0.79f, "Поддержать", Color.rgb(173, 20, 87)) { go(UiScreen.DONATE) },
        )
        UiScreen.SKINS, UiScreen.UPGRADES -> listOf(backButton())
        UiScreen.DONATE -> listOf(wideButton(0.48f, "Поддержать", Color.rgb(173, 20, 87), ::openDonate), backButton())
        UiScreen.PLAYING -> {
            val e = engine
            when {
                e == null || e.deathExplosionActive -> emptyList()
                !e.isGameOver -> listOf(Button(pauseButton(), if (e.isPaused) "▶" else "II", Color.rgb(69, 90, 100)) { e.togglePause() })
                else -> listOf(
                    wideButton(0.74f, "Ещё раз", Color.rgb(0, 150, 136)) { startRun() },
                    wideButton(0.83f, "В меню", Color.rgb(69, 90, 100), ::toMenu),
                )
            }
        }
    }

    /** Four columns by five rows hold all 20 skins on one portrait screen. */
    private fun skinCell(index: Int): RectF {
        val cellW = w() * 0.92f / 4f
        val cellH = h() * 0.70f / 5f
        // Example: index 6 is column 6 % 4 = 2 and row 6 / 4 = 1, so its left edge is 0.04w + 2 ×
        // 0.23w = 0.50w and its top is 0.16h + 0.14h = 0.30h, before the 4 px inset on every side.
        val left = w() * 0.04f + (index % 4) * cellW
        val top = h() * 0.16f + (index / 4) * cellH
        return RectF(left + 4f, top + 4f, left + cellW - 4f, top + cellH - 4f)
    }

    private fun upgradeRow(index: Int): RectF {
        // The upgrades share 70 % of the height equally, starting at 16 %, and each row is inset
        // by 4 px top and bottom.
        val rowH = h() * 0.70f / UpgradeCatalog.ALL.size
        val top = h() * 0.16f + index * rowH
        return RectF(w() * 0.04f, top + 4f, w() * 0.96f, top + rowH - 4f)
    }

    /**
     * Only ACTION_DOWN checks buttons and grids, so a button fires on press, not on release.
     * During a run, a press that misses every button and each move steers the player to the
     * finger. The method always returns true, so the view keeps receiving the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val hit = buttons().firstOrNull { it.rect.contains(x, y) }
                when {
                    hit != null -> hit.onTap()
                    screen == UiScreen.SKINS ->
                        (0 until SkinCatalog.COUNT).firstOrNull { skinCell(it).contains(x, y) }?.let(::tapSkin)
                    screen == UiScreen.UPGRADES ->
                        UpgradeCatalog.ALL.indices.firstOrNull { upgradeRow(it).contains(x, y) }
                            ?.let { tapUpgrade(UpgradeCatalog.ALL[it]) }
                    screen == UiScreen.PLAYING -> engine?.movePlayerTo(x, y)
                }
            }
            MotionEvent.ACTION_MOVE -> if (screen == UiScreen.PLAYING) engine?.movePlayerTo(x, y)
        }
        return true
    }

    // --- Drawing ---

    override fun onDraw(canvas: Canvas) {
        // Buttons are drawn last, so they sit above every screen's content, including the pause
        // and game-over dimming.
        canvas.drawColor(Color.rgb(4, 6, 18))
        val e = engine ?: return
        drawSpace(canvas, e)
        when (screen) {
            UiScreen.MAIN_MENU -> drawMenu(canvas)
            UiScreen.SKINS -> drawSkins(canvas)
            UiScreen.UPGRADES -> drawUpgrades(canvas)
            UiScreen.DONATE -> drawDonate(canvas)
            UiScreen.PLAYING -> drawRun(canvas, e)
        }
        for (b in buttons()) drawButton(canvas, b)
    }

    private fun drawSpace(canvas: Canvas, e: GameEngine) {
        for (n in e.nebulae) {
            // The hue fraction is scaled by 360 into HSVToColor's degree range with alpha 70, and
            // the gradient fades from that colour at the centre to transparent at the radius.
            val c = Color.HSVToColor(70, floatArrayOf(n.hue * 360f, 0.7f, 0.55f))
            fill.shader = RadialGradient(n.x, n.y, n.radius, c, Color.TRANSPARENT, Shader.TileMode.CLAMP)
            canvas.drawCircle(n.x, n.y, n.radius, fill)
        }
        // fill is shared with every solid-colour draw, so its shader must be cleared here or the
        // dust would be painted with the last nebula gradient.
        fill.shader = null
        for (d in e.dust) {
            // sin keeps the alpha between 150 − 90 = 60 and 150 + 90 = 240, so each dust grain
            // twinkles with its own phase.
            fill.color = Color.argb((150 + 90 * sin(d.twinkle)).toInt(), 255, 255, 255)
            canvas.drawCircle(d.x, d.y, d.size, fill)
        }
    }

    private fun label(
        canvas: Canvas,
        s: String,
        x: Float,
        y: Float,
        size: Float,
        color: Int = Color.WHITE,
        align: Paint.Align = Paint.Align.CENTER,
        maxWidth: Float = w() * 0.92f,
    ) {
        // text is one shared Paint, so every call sets size, colour and alignment again instead of
        // keeping the last caller's values.
        text.textSize = size
        text.color = color
        text.textAlign = align
        // Long text shrinks to fit its room instead of running off the screen.
        val tw = text.measureText(s)
        // Example: size 40 and a measured width of 800 px against a maxWidth of 600 px give a size
        // of 30.
        if (tw > maxWidth) text.textSize = size * maxWidth / tw
        canvas.drawText(s, x, y, text)
    }

    private fun drawBar(canvas: Canvas, rect: RectF, ratio: Float, color: Int) {
        fill.color = Color.argb(160, 40, 44, 60)
        canvas.drawRoundRect(rect, 6f, 6f, fill)
        fill.color = color
        // The ratio is clamped, so overfull or negative values draw a full or empty bar; 0.4 on a
        // 300 px track fills 120 px.
        val r = RectF(rect.left, rect.top, rect.left + rect.width() * ratio.coerceIn(0f, 1f), rect.bottom)
        canvas.drawRoundRect(r, 6f, 6f, fill)
    }

    private fun drawButton(canvas: Canvas, b: Button) {
        fill.color = b.color
        canvas.drawRoundRect(b.rect, 18f, 18f, fill)
        // drawText places text on its baseline, so the baseline is pushed 15 % of the button
        // height below the centre.
        label(canvas, b.label, b.rect.centerX(), b.rect.centerY() + b.rect.height() * 0.15f, b.rect.height() * 0.42f,
            maxWidth = b.rect.width() * 0.9f)
    }

    private fun balance() = "${GameCurrency.NAME_NOM}: ${prefs.ether} ${GameCurrency.SYMBOL}"

    /** A price in ether, gold when the balance covers it. */
    private fun priceLabel(price: Int, ether: Int) =
        "$price ${GameCurrency.SYMBOL}" to if (ether >= price) Color.rgb(255, 213, 79) else Color.GRAY

    private fun drawMessage(canvas: Canvas) {
        // The message goes just above the back button and is drawn only on the shop screens that
        // call this.
        if (messageTimer > 0f) label(canvas, message, w() / 2f, h() * 0.89f, w() * 0.042f, Color.rgb(255, 213, 79))
    }

    private fun drawMenu(canvas: Canvas) {
        for (f in flybys.activeFlybys()) {
            // Example: with rotationDeg 0 the flame is at (x, y + size/2), straight below the
            // ship; with 90 it is at (x − size/2, y).
            val rad = Math.toRadians(f.rotationDeg.toDouble())
            // The flame sits behind the ship, which is drawn nose-up and turned by rotationDeg.
            val back = f.size * 0.5f
            if (f.drawFlame) {
                assets.drawEngineFlame(canvas, f.x - back * sin(rad).toFloat(), f.y + back * cos(rad).toFloat(),
                    f.size * 0.4f, fxPaint, f.rotationDeg, f.alpha)
            }
            assets.drawShip(canvas, f.skinIndex, f.x, f.y, f.size, f.rotationDeg, f.alpha)
        }
        label(canvas, titleLine1, w() / 2f, h() * 0.16f, w() * 0.11f)
        label(canvas, titleLine2, w() / 2f, h() * 0.24f, w() * 0.11f, Color.rgb(64, 196, 255))
        label(canvas, "Рекорд: ${prefs.bestScore}", w() / 2f, h() * 0.31f, w() * 0.05f)
        label(canvas, balance(), w() / 2f, h() * 0.355f, w() * 0.05f, Color.rgb(179, 136, 255))
        val level = prefs.pilotLevel
        val need = LevelSystem.xpToNextLevel(level)
        label(canvas, "Пилот: уровень $level", w() / 2f, h() * 0.40f, w() * 0.045f)
        // The bar shows progress towards the next pilot level; 30 of 120 XP fills a quarter of it.
        drawBar(canvas, RectF(w() * 0.25f, h() * 0.415f, w() * 0.75f, h() * 0.427f), prefs.pilotXp.toFloat() / need,
            Color.rgb(0, 229, 255))
        label(canvas, "${prefs.pilotXp} / $need XP", w() / 2f, h() * 0.455f, w() * 0.035f, Color.LTGRAY)
    }

    private fun drawShopHeader(canvas: Canvas, title: String, hint: String) {
        label(canvas, title, w() / 2f, h() * 0.06f, w() * 0.08f)
        label(canvas, balance(), w() / 2f, h() * 0.10f, w() * 0.05f, Color.rgb(179, 136, 255))
        label(canvas, hint, w() / 2f, h() * 0.135f, w() * 0.032f, Color.LTGRAY)
    }

    private fun drawSkins(canvas: Canvas) {
        drawShopHeader(canvas, "Скины", currencyHint)
        // The balance and the chosen skin are read once per frame and shared by every cell.
        val ether = prefs.ether
        val chosenIndex = prefs.skinIndex
        for (skin in SkinCatalog.ALL) {
            val i = skin.id
            // The cell comes from skin.id, while touch maps cell index to SkinCatalog.ALL[index],
            // so drawing and tapping agree only while each skin's id equals its position in ALL.
            val cell = skinCell(i)
            val chosen = i == chosenIndex
            fill.color = if (chosen) Color.argb(200, 30, 60, 90) else Color.argb(170, 20, 24, 40)
            canvas.drawRoundRect(cell, 14f, 14f, fill)
            // The border is stroked with the same shared Paint, so the style is set back to FILL
            // right after, before later fills.
            fill.style = Paint.Style.STROKE
            fill.strokeWidth = if (chosen) 6f else 3f
            fill.color = skin.tier.accentColor
            canvas.drawRoundRect(cell, 14f, 14f, fill)
            fill.style = Paint.Style.FILL
            val cx = cell.centerX()
            val ch = cell.height()
            // The ship is sized from the cell's smaller side, so it fits both narrow and short
            // cells.
            assets.drawShip(canvas, i, cx, cell.top + ch * 0.3f, minOf(cell.width(), ch) * 0.45f)
            val room = cell.width() * 0.92f
            label(canvas, skin.name, cx, cell.top + ch * 0.66f, ch * 0.11f, maxWidth = room)
            label(canvas, skin.tier.labelRu, cx, cell.top + ch * 0.79f, ch * 0.1f, skin.tier.accentColor, maxWidth = room)
            // A chosen skin shows its chosen state, an owned one its owned state, and only a
            // locked one shows its price.
            val (state, color) = when {
                chosen -> "Выбран" to Color.rgb(105, 240, 174)
                SkinCatalog.isUnlocked(prefs, i) -> "Есть" to Color.rgb(178, 235, 242)
                else -> priceLabel(skin.priceEther, ether)
            }
            label(canvas, state, cx, cell.top + ch * 0.93f, ch * 0.11f, color, maxWidth = room)
        }
        drawMessage(canvas)
    }

    private fun drawUpgrades(canvas: Canvas) {
        drawShopHeader(canvas, "Улучшения", upgradeHint)
        val ether = prefs.ether
        UpgradeCatalog.ALL.forEachIndexed { i, def ->
            val row = upgradeRow(i)
            fill.color = Color.argb(170, 20, 24, 40)
            canvas.drawRoundRect(row, 14f, 14f, fill)
            val level = prefs.getUpgradeLevel(def.id)
            val rh = row.height()
            // Text on the left is limited to 60 % of the row width, leaving the right side for the
            // level and price.
            val left = row.left + w() * 0.03f
            val right = row.right - w() * 0.03f
            val room = row.width() * 0.6f
            label(canvas, def.title, left, row.top + rh * 0.32f, rh * 0.22f, align = Paint.Align.LEFT, maxWidth = room)
            label(canvas, def.shortDesc, left, row.top + rh * 0.56f, rh * 0.16f, Color.LTGRAY, Paint.Align.LEFT, room)
            label(canvas, UpgradeCatalog.levelText(def.id, level), left, row.top + rh * 0.82f, rh * 0.16f,
                Color.rgb(64, 196, 255), Paint.Align.LEFT, room)
            label(canvas, "Ур. $level/${def.maxLevel}", right, row.top + rh * 0.36f, rh * 0.18f, align = Paint.Align.RIGHT)
            val price = if (level >= def.maxLevel) {
                "МАКС" to Color.rgb(105, 240, 174)
            } else {
                // The price shown is for the next level, level + 1, the same level that tapUpgrade
                // would buy.
                priceLabel(UpgradeCatalog.price(def.id, level + 1), ether)
            }
            label(canvas, price.first, right, row.top + rh * 0.74f, rh * 0.2f, price.second, Paint.Align.RIGHT)
        }
        drawMessage(canvas)
    }

    private fun drawDonate(canvas: Canvas) {
        label(canvas, "Поддержать игру", w() / 2f, h() * 0.22f, w() * 0.08f)
        label(canvas, "Если игра вам нравится,", w() / 2f, h() * 0.32f, w() * 0.048f, Color.LTGRAY)
        label(canvas, "вы можете поддержать её развитие.", w() / 2f, h() * 0.36f, w() * 0.048f, Color.LTGRAY)
    }

    private fun drawRun(canvas: Canvas, e: GameEngine) {
        // The enemy list is taken once and reused to find the boss for the HUD.
        val enemies = e.getEnemies()
        for (en in enemies) {
            val d = en.radius * 2f
            if (en.kind.isMeteor()) {
                // The fire trail is drawn above the meteor's centre and before the meteor, so the
                // meteor covers its start; spin is converted from radians to degrees for drawing.
                if (en.kind == EnemyKind.METEOR_FIRE) assets.drawFireTrail(canvas, en.x, en.y - en.radius * 1.1f, d * 1.1f)
                assets.drawMeteor(canvas, en.kind, en.x, en.y, d, Math.toDegrees(en.spin.toDouble()).toFloat())
            } else {
                assets.drawEnemyShip(canvas, en.shipSprite, en.x, en.y, d)
            }
        }
        val r = e.playerRadius
        // Bullet sizes scale with the player's radius, so they keep their proportion on any screen
        // size.
        for (b in e.getBullets()) assets.drawBullet(canvas, b, r * 0.7f)
        for (b in e.getEnemyBullets()) assets.drawEnemyBullet(canvas, b, r * 0.9f)
        // The pickup star's size pulses between 0.88 and 1.12 times its diameter with sin(pulse).
        for (s in e.getStars()) assets.drawPickupStar(canvas, s.x, s.y, s.radius * 2f * (1f + 0.12f * sin(s.pulse)))
        for (c in e.getCoins()) assets.drawPickupEther(canvas, c.x, c.y, c.radius * 2f, c.rotation)
        for (h in e.getHeals()) assets.drawPickupHeal(canvas, h.x, h.y, h.radius * 2f, h.pulse)
        // After game over the ship is no longer drawn, and the explosion is painted at the death
        // point at four times the player radius.
        if (!e.isGameOver) drawPlayer(canvas, e)
        if (e.deathExplosionActive) assets.drawExplosion(canvas, e.deathExplosionX, e.deathExplosionY, r * 4f, fxPaint)
        drawHud(canvas, e, enemies.firstOrNull { it.kind.isBoss() })
        when {
            // The game-over overlay waits until the explosion has finished; the pause overlay
            // shows only while the game is not over.
            e.isGameOver && !e.deathExplosionActive -> drawGameOver(canvas, e)
            e.isPaused -> {
                canvas.drawColor(Color.argb(140, 0, 0, 0))
                label(canvas, "ПАУЗА", w() / 2f, h() * 0.45f, w() * 0.12f)
                label(canvas, "Нажмите ▶, чтобы продолжить", w() / 2f, h() * 0.52f, w() * 0.045f, Color.LTGRAY)
            }
        }
    }

    private fun drawPlayer(canvas: Canvas, e: GameEngine) {
        val skin = SkinCatalog.ALL[runSkin]
        val r = e.playerRadius
        val x = e.player.x
        val y = e.player.y
        // The ship blinks while it cannot be hurt.
        val alpha = if (e.invulnTimer > 0f && (e.invulnTimer * 12f).toInt() % 2 == 0) 90 else 255
        // With null stop positions the three colours spread evenly from the centre to 1.7 × r, and
        // the blink alpha is halved and fifthed for the glow.
        fill.shader = RadialGradient(
            x, y, r * 1.7f,
            intArrayOf(setAlphaComponent(skin.glowStart, alpha / 2), setAlphaComponent(skin.glowMid, alpha / 5), Color.TRANSPARENT),
            null, Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(x, y, r * 1.7f, fill)
        fill.shader = null
        // The player's ship is always drawn nose-up, so the flame sits just below it with no
        // rotation.
        assets.drawEngineFlame(canvas, x, y + r * 1.05f, r * 0.9f, fxPaint, 0f, alpha)
        assets.drawShip(canvas, runSkin, x, y, r * 2.2f, 0f, alpha)
    }

    private fun drawHud(canvas: Canvas, e: GameEngine, boss: Enemy?) {
        val hp = RectF(w() * 0.04f, h() * 0.025f, w() * 0.46f, h() * 0.045f)
        // The HP bar turns red once the ratio drops to 0.3 or below.
        drawBar(canvas, hp, e.playerHpRatio, if (e.playerHpRatio > 0.3f) Color.rgb(76, 175, 80) else Color.rgb(229, 57, 53))
        label(canvas, "HP ${e.playerHp}/${e.playerMaxHp}", hp.centerX(), hp.bottom - hp.height() * 0.2f, hp.height() * 0.8f)
        label(canvas, "Ур. ${e.runLevel}", w() * 0.04f, h() * 0.075f, w() * 0.04f, align = Paint.Align.LEFT)
        drawBar(canvas, RectF(w() * 0.19f, h() * 0.062f, w() * 0.46f, h() * 0.072f), e.runXpRatio, Color.rgb(0, 229, 255))
        label(canvas, "${e.score}", w() * 0.83f, h() * 0.045f, w() * 0.06f, align = Paint.Align.RIGHT)
        label(canvas, "+${e.etherShardsThisRun} ${GameCurrency.SYMBOL}", w() * 0.83f, h() * 0.078f, w() * 0.045f,
            Color.rgb(179, 136, 255), Paint.Align.RIGHT)
        if (boss != null) {
            label(canvas, "БОСС", w() / 2f, h() * 0.105f, w() * 0.035f, Color.rgb(255, 82, 82))
            drawBar(canvas, RectF(w() * 0.2f, h() * 0.113f, w() * 0.8f, h() * 0.125f), boss.hpRatio, Color.rgb(255, 82, 82))
        }
        if (e.bossAnnounceTimer > 0f) {
            // The warning fades with the timer, but never below 30 %: a timer of 1.4 gives 255 ×
            // 0.5 = 127, and any timer under 0.84 gives 76.
            val a = (255 * (e.bossAnnounceTimer / 2.8f).coerceIn(0.3f, 1f)).toInt()
            label(canvas, "БОСС ПРИБЛИЖАЕТСЯ!", w() / 2f, h() * 0.3f, w() * 0.08f, Color.argb(a, 255, 82, 82))
        }
        if (e.levelUpFlash > 0f) {
            // Same fade with a 1.4 s scale and a 20 % floor, so the level-up text stays at alpha
            // 51 until the timer runs out.
            val a = (255 * (e.levelUpFlash / 1.4f).coerceIn(0.2f, 1f)).toInt()
            label(canvas, "УРОВЕНЬ ${e.runLevel}!", w() / 2f, h() * 0.4f, w() * 0.09f, Color.argb(a, 255, 213, 79))
        }
    }

    private fun drawGameOver(canvas: Canvas, e: GameEngine) {
        canvas.drawColor(Color.argb(170, 0, 0, 0))
        val cx = w() / 2f
        label(canvas, "Корабль уничтожен", cx, h() * 0.22f, w() * 0.085f, Color.rgb(255, 82, 82))
        label(canvas, "Счёт: ${e.score}", cx, h() * 0.3f, w() * 0.065f)
        label(canvas, "Рекорд: ${e.bestScore}", cx, h() * 0.35f, w() * 0.05f, Color.LTGRAY)
        label(canvas, "+${e.lastRunEtherTotal} ${GameCurrency.SYMBOL} ${GameCurrency.NAME_GEN}", cx, h() * 0.43f, w() * 0.065f,
            Color.rgb(179, 136, 255))
        val parts = listOf(
            "Осколки" to e.lastRunEtherShards,
            "Время" to e.lastRunEtherTimeBonus,
            "Очки" to e.lastRunEtherScoreBonus,
            "Уровень" to e.lastRunEtherLevelBonus,
        )
        // Each part of the reward is listed on its own line, 4 % of the height apart, starting at
        // 48 %.
        parts.forEachIndexed { i, (name, value) ->
            label(canvas, "$name: +$value", cx, h() * (0.48f + i * 0.04f), w() * 0.042f, Color.LTGRAY)
        }
        label(canvas, balance(), cx, h() * 0.69f, w() * 0.045f)
    }

    companion object {
        /**
         * 16 ms is about 60 frames a second, less whatever each frame's work takes.
         */
        private const val FRAME_MS = 16L
    }
}
