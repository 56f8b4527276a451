/*
 * Models a news item filled by Gson, with parcelling, date formatting and HTML rendering for
 * display. A Parcel carries title, image, url, description and date only, so content and extract
 * come back null after unparcelling. html() wraps the content in a themed page with clickable
 * images, and plainContent() gives its text without tags.
 */
package com.velvenex.ecuador.entities

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.ThemeHelper
import java.text.SimpleDateFormat
import java.util.Locale
import org.jsoup.Jsoup

data class New(
        var title: String? = null,

        @SerializedName("imgURL")
        var image: String? = null,

        var url: String? = null,

        var description: String? = null,

        @SerializedName("created_at")
        var date: String? = null,

        var content: String? = null,

        var extract: String? = null
) : Parcelable {

    /**
     * Reads the five strings in the same order writeToParcel writes them; both must stay in step.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(title)
        dest?.writeString(image)
        dest?.writeString(url)
        dest?.writeString(description)
        dest?.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns "?" when date is null. Otherwise date must start with yyyy-MM-dd, or parse throws
     * ParseException. The list style gives e.g. "05 MAR 2019", upper-cased with dots removed. The
     * details style spells out the month with "de" and capitalizes the first letter.
     */
    fun formattedDate(isDetailsView: Boolean = false): String {

        var newStr = "?"
        var dateToFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        if (isDetailsView)
            dateToFormat = SimpleDateFormat("dd 'de' MMMM 'de' yyyy", Locale.getDefault())

        this.date?.let { a ->
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val convertedCurrentDate = formatter.parse(a)

            newStr = if (isDetailsView) dateToFormat.format(convertedCurrentDate).capitalize() else dateToFormat.format(convertedCurrentDate).toUpperCase().replace(".","")
        }

        return newStr
    }

    private var formattedContent: String? = null
    val imagen
        get() = "${BuildConfig.SERVER_URL}storage/posts/mobile/${this.image}"

    /**
     * Text and link colours follow ThemeHelper.isDark. The page loads the font named by
     * R.string.default_font from the app assets.
     */
    fun html(context: Context): String {

        if (formattedContent != null) return formattedContent ?: ""

        var hex = "191919"
        var c1 = "black"
        if (ThemeHelper.isDark(context)) {
            c1 = "white"
            hex = "d3d3d3"
        }

        val head = "<html><head><style>@font-face {font-family: 'helvetica';src: url('file:///android_asset/fonts/${context.getString(R.string.default_font)}');}body {font-family: 'helvetica';}img{height: auto; max-width: 100%;}a{color:#$hex !important; text-decoration:none; font-weight:bold;} span{background-color: transparent !important; color:#$hex !important;}</style></head><body style=\"font-family: helvetica; color: $c1 !important;\">"

        val document = Jsoup.parse(content ?: "")

        // Each img becomes a bare tag whose onclick passes its src to a JavaScript object named
        // img. This works only where the element's serialized form appears word for word in
        // content.
        for (element in document.getElementsByTag("img")) {
            content = content?.replace(element.toString(), "<img src=\"${element.attr("src")}\" onclick=\"img.performClick(this.src);\" />")
        }

        // Content is changed in place, so later calls work on the already rewritten text.
        content = content?.replace("<a href=\"https://twitter.com/share\" class=\"twitter-share-button\" data-via=\"ecuador\" data-lang=\"es\">Tweet</a>", "")
        return "$head${content ?: ""}</body></html>"
    }

    /**
     * Strips markup with Jsoup; a null content gives an empty string.
     */
    fun plainContent() = Jsoup.parse(formattedContent ?: content ?: "").text()

    companion object CREATOR : Parcelable.Creator<New> {
        override fun createFromParcel(parcel: Parcel): New {
            return New(parcel)
        }

        override fun newArray(size: Int): Array<New?> {
            return arrayOfNulls(size)
        }
    }
}
