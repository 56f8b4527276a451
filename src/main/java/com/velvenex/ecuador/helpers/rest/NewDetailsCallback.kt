/*
 * Pulls the article body out of a news page's HTML with Jsoup and passes it on as an HTML string.
 * Only the first div whose whole class attribute equals col-12 post-content, ignoring case, is
 * read. Its child elements are appended in order, except the image field, the title span, the
 * submitted block and the socials block. An empty result is reported as an Error.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.helpers.ErrorHelper
import org.jsoup.Jsoup

class NewDetailsCallback(private val callback: RestApiCallback<String>) : RestApiCallback<String> {

    override fun onSuccess(response: String) {
        val text = StringBuilder()

        // The whole class attribute is compared, so a div that has an extra class does not match.
        for (container in Jsoup.parse(response).select("div[class]")) {
            if (container.attr("class").equals("col-12 post-content", true)) {
                for (tag in container.children()) {
                    if (tag.tagName().equals("div", true) && tag.attr("class") == "field field-name-field-imagen field-type-image field-label-hidden field-wrapper") {
                        continue
                    }

                    if (tag.tagName() == "") {
                        continue
                    }

                    if (tag.tagName().equals("span", true) && tag.attr("property") == "dc:title") {
                        continue
                    }

                    if (tag.tagName().equals("div", true) && tag.attr("class") == "submitted") {
                        continue
                    }

                    // A tag with no child elements, such as a plain paragraph, is appended once too.
                    for (subTag in tag.children().ifEmpty { listOf(tag) }) {
                        if (tag.tagName().equals("div", true) && tag.attr("class") == "socials clearfix") {
                            continue
                        }

                        // Markup that the text already contains is not appended again, so each tag
                        // adds itself at most once even when it has several children.
                        if (!text.contains(tag.html())) {
                            text.append(tag.html())
                        }
                    }
                }
                // Reading stops at the first matching container, and any later ones are ignored.
                break
            }
        }

        if (text.isNotEmpty()) {
            callback.onSuccess(text.toString())
        } else {
            callback.onFailure(Error(ErrorHelper.newDetailsError))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
