/*
 * Turns YouTube results-page HTML into VideoYoutube entries, one per yt-lockup-content element
 * that holds a yt-uix-sessionlink; the first such link supplies the title, watch link, id and
 * thumbnail link.
 */
package com.velvenex.ecuador.custom.youtube

import org.jsoup.Jsoup
import org.jsoup.select.Elements

class ParserYoutube {
    companion object {

        fun readDocument(resString: String): MutableList<VideoYoutube>{
            val videos: MutableList<VideoYoutube> = ArrayList()

            var titulo: String?
            var url: String?
            var id: String? = null
            var urlImagen: String?

            val doc = Jsoup.parse(resString, "UTF-8")
            val items = doc.getElementsByClass("yt-lockup-content")
            for(item in items){
                titulo = null
                url = null
                id = null
                urlImagen = null

                val videoItem: Elements? = item.getElementsByClass("yt-uix-sessionlink")
                if(videoItem != null && videoItem.size > 0){
                    try {
                        val video = videoItem[0]

                        titulo = video.attr("title")
                        url = "https://www.youtube.com" + video.attr("href")

                        // For an href of /watch?v=abc the id is abc; an href without that prefix
                        // is kept whole as the id.
                        id = video.attr("href").replace("/watch?v=","")

                        urlImagen = "https://img.youtube.com/vi/${id}/0.jpg"

                    }catch (exc: Exception){
                        exc.printStackTrace()
                    }

                    // Added even if the try block failed partway, so fields set before the failure
                    // are kept and the rest stay null.
                    videos.add(VideoYoutube(id, urlImagen, titulo, url))
                }
            }
            return videos
        }
    }
}
