// Stand-in for Ramotion's FluidSlider: a bar with a round bubble the user drags between its start
// and end texts; reports the position (0..1) while dragging and when the drag ends; the library is
// not served here.
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * Draws a rounded bar with the start and end texts at its ends and a circle carrying bubbleText,
 * centred at position along a track inset by half the bar height on each side. A touch down or
 * move sets position from the finger's x, and lifting or cancelling calls endTrackingListener.
 */
class FluidSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /** 0..1; setting it moves the bubble and tells positionListener. */
    var position: Float = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
            positionListener?.invoke(field)
        }

    var positionListener: ((Float) -> Unit)? = null
    var endTrackingListener: (() -> Unit)? = null

    var bubbleText: String? = null
        set(value) {
            field = value
            invalidate()
        }
    var startText: String? = null
        set(value) {
            field = value
            invalidate()
        }
    var endText: String? = null
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#6168E7") }
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    private val barHeight get() = 56 * density
    private val bubbleRadius get() = barHeight * 0.4f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(barHeight.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /** The range the bubble's centre moves along. */
    private fun track(): Pair<Float, Float> {
        val inset = paddingLeft + barHeight / 2
        return inset to width - paddingRight - barHeight / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        val bar = RectF(paddingLeft.toFloat(), top, (width - paddingRight).toFloat(), top + barHeight)
        canvas.drawRoundRect(bar, barHeight / 4, barHeight / 4, barPaint)

        val cy = bar.centerY()
        val baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2
        textPaint.color = Color.WHITE
        startText?.let {
            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(it, bar.left + barHeight / 4, baseline, textPaint)
        }
        endText?.let {
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(it, bar.right - barHeight / 4, baseline, textPaint)
        }

        val (start, end) = track()
        val cx = start + (end - start) * position
        // The bubble is a flat circle here, while Ramotion's FluidSlider raises it with a fluid
        // animation as it is dragged.
        canvas.drawCircle(cx, cy, bubbleRadius, bubblePaint)
        bubbleText?.let {
            textPaint.color = barPaint.color
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(it, cx, baseline, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val (start, end) = track()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (end > start) position = (event.x - start) / (end - start)
            }
            MotionEvent.ACTION_UP -> {
                endTrackingListener?.invoke()
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> endTrackingListener?.invoke()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
