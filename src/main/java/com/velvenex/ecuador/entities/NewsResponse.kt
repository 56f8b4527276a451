/*
 * Holds one page of news items, its page number and next-page URL.
 */
package com.velvenex.ecuador.entities

class NewsResponse {
    var current_page: Int? = null
    var data: MutableList<New> = mutableListOf()
    var next_page_url: String? = null
}
