// Stand-in for Google Maps' MapView: hands its GoogleMap stand-in to getMapAsync's callback on the
// main thread and draws the markers around the camera plainly, with the shown info window on top;
// play-services-maps needs Google Play services, which this host has not.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.pow

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var map: GoogleMap? = null
        private set
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.parseColor("#3E5B3A"))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        map = GoogleMap(this)
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val created = map ?: error("getMapAsync before onCreate")
        Handler(Looper.getMainLooper()).post { callback.onMapReady(created) }
    }

    fun onSaveInstanceState(outState: Bundle) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}

    internal fun showInfoWindow(view: View?) {
        removeAllViews()
        view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val map = map ?: return
        // Web Mercator near the camera: 256 px a world at zoom 0.
        val pxPerDegree = 256 * 2.0.pow(map.cameraZoom.toDouble()) / 360
        map.markers.forEach { marker ->
            val x = (width / 2 + (marker.position.longitude - map.cameraTarget.longitude) * pxPerDegree).toFloat()
            val y = (height / 2 - (marker.position.latitude - map.cameraTarget.latitude) * pxPerDegree).toFloat()
            val icon = marker.icon?.bitmap
            if (icon != null) canvas.drawBitmap(icon, x - icon.width / 2, y - icon.height, null)
            else canvas.drawCircle(x, y, 8 * resources.displayMetrics.density, markerPaint)
        }
    }
}
