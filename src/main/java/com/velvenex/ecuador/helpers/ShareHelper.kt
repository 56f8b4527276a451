/*
 * Launches a share action for a chosen ShareType from an activity. share() builds a different
 * intent for each type. Facebook and Twitter prefer the installed app and otherwise fall back to a
 * web page. WhatsApp targets its package and shows a toast if it is missing. Email and Other go
 * through system choosers, and Email is narrowed by createEmailOnlyChooserIntent to apps that
 * accept a mailto-style SENDTO.
 */
package com.velvenex.ecuador.helpers

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.velvenex.ecuador.R
import java.util.Stack

class ShareHelper {
    companion object {
        /**
         * Which nullable arguments each type needs: Facebook and Other need url, Twitter needs
         * title and url, and WhatsApp needs title. Email needs email, subject and extra together,
         * or else title and url. A missing required value throws at its !! unwrap.
         */
        fun share(type: ShareType, activity: Activity, url: String? = null, title: String? = null, email: Array<String>? = null, subject: String? = null, extra: String? = null) {
            when (type) {
                ShareType.Facebook -> {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url!!)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url))
                    var intent: Intent? = null
                    var found = false

                    // Search for the facebook application
                    val info = activity.packageManager.queryIntentActivities(sendIntent, 0)
                    for (resolveInfo in info) {
                        val packageName = resolveInfo.activityInfo.packageName
                        if (packageName.contains("com.facebook.katana")) {
                            // Inside this block the name activity refers to the ActivityInfo, not
                            // the Activity parameter.
                            val activity = resolveInfo.activityInfo
                            val name = ComponentName(activity.applicationInfo.packageName, activity.name)
                            sendIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                            sendIntent.component = name
                            found = true
                            break
                        }
                    }

                    // With no Facebook app found, the web sharer URL is opened instead, with url
                    // appended exactly as given.
                    if (!found)
                    {
                        val text = "https://www.facebook.com/sharer/sharer.php?u=" + url
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(text))
                        activity.startActivity(intent)
                    }
                    else
                        activity.startActivity(sendIntent)
                }
                ShareType.Twitter -> {
                    val tweetUrl = StringBuilder("https://twitter.com/intent/tweet?text=")
                    // An empty title is replaced by an encoded single space, so the text parameter
                    // always has a value.
                    tweetUrl.append(if (title!!.isEmpty()) ConstantsHelper.urlEncode(" ") else ConstantsHelper.urlEncode(title));
                    // For example, a title of "Gol" with an empty url yields only the text
                    // parameter and no &url part.
                    if (url!!.length > 0) {
                        tweetUrl.append("&url=");
                        tweetUrl.append(ConstantsHelper.urlEncode(url));
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl.toString()));
                    val matches = activity.packageManager.queryIntentActivities(intent, 0);
                    // Each match whose package starts with "com.twitter" in any case overwrites
                    // the target, so the last match wins. With none, any handler of the view
                    // intent, such as a browser, opens it.
                    for (info in matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            intent.setPackage(info.activityInfo.packageName);
                        }
                    }
                    activity.startActivity(intent);
                }
                ShareType.Whatsapp -> {
                    try {
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "text/plain"
                        // Throws NameNotFoundException when the package is not installed, which
                        // jumps to the toast before anything is started.
                        activity.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA)
                        sendIntent.setPackage("com.whatsapp")
                        sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url)
                        activity.startActivity(Intent.createChooser(sendIntent, title!!))
                    } catch (e: PackageManager.NameNotFoundException) {
                        Toast.makeText(activity, activity.getString(R.string.error_whatsapp_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
                ShareType.Email -> {
                    try {
                        // The recipient path is taken only when all three values are present;
                        // otherwise the fallback uses title as the subject and url as the body.
                        if(email != null && subject != null && extra != null) {
                            val sendEmailIntent = Intent(Intent.ACTION_SEND);
                            sendEmailIntent.type = "*/*"
                            sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, email)
                            sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                            sendEmailIntent.putExtra(Intent.EXTRA_TEXT, extra)

                            val title = activity.getString(R.string.mailto_title);
                            activity.startActivity(createEmailOnlyChooserIntent(sendEmailIntent, title, activity));
                        }
                        else {
                            val sendEmailIntent = Intent(Intent.ACTION_SEND);
                            sendEmailIntent.type = "*/*"
                            // The title parameter is read here, before the local title declared
                            // below shadows it.
                            sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, title!!)
                            sendEmailIntent.putExtra(Intent.EXTRA_TEXT, url!!)

                            val title = activity.getString(R.string.mailto_title);
                            activity.startActivity(createEmailOnlyChooserIntent(sendEmailIntent, title, activity));
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                }
                ShareType.Other -> {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url!!)
                    // A plain system chooser over every app accepting text/plain, titled from the
                    // share_with string.
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_with)))
                }
            }
        }


        /**
         * Queries apps that handle SENDTO on a URI built from the mailto and mailto_generic
         * strings, and makes a copy of source pinned to each app's package. The first copy becomes
         * the chooser's main target and the rest go in EXTRA_INITIAL_INTENTS. For example, three
         * mail apps give one main target plus two initial intents.
         */
        private fun createEmailOnlyChooserIntent(source: Intent, chooserTitle: CharSequence, activity: Activity): Intent {
            // Used as a list: removeAt(0) below takes the first intent added, not the top of the
            // stack.
            val intents = Stack<Intent>()
            val i = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts(
                            activity.getString(R.string.mailto),activity.getString(R.string.mailto_generic), null))
            val activities = activity.packageManager.queryIntentActivities(i, 0)

            for (ri in activities) {
                val target = Intent(source)
                target.setPackage(ri.activityInfo.packageName)
                intents.add(target)
            }

            if (!intents.isEmpty()) {
                val chooserIntent = Intent.createChooser(intents.removeAt(0), chooserTitle)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
                return chooserIntent
            } else {
                return Intent.createChooser(source, chooserTitle)
            }
        }
    }
}
