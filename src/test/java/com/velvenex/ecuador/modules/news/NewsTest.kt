/*
 * Runs the news list and news details: paging and pull-to-refresh, the empty answer, reading and
 * marking a news item, sharing it, and the error shown when the server is unreachable. One test
 * swaps the repository's private newsService, reached by reflection, for a client pointed at an
 * unreachable address; the original is kept in liveNewsService. serverBack puts it back after
 * every test and is also called inside that test before the retry. newsList opens the list from
 * the left menu, and openFirstNew taps its first row to reach the details.
 */
package com.velvenex.ecuador.modules.news

import com.velvenex.ecuador.BuildConfig
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.helpers.rest.endpoints.NewsApiEndPoint
import com.velvenex.ecuador.modules.main.MainActivity
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class NewsTest {

    /**
     * newsService is private, so reflection is used to read and replace it on the repository
     * singleton.
     */
    private val newsServiceField = RestRepository::class.java.getDeclaredField("newsService").apply { isAccessible = true }
    /**
     * Stays null unless a test swaps the service, and then serverBack has nothing to restore.
     */
    private var liveNewsService: Any? = null

    @After
    fun serverBack() {
        // Restores the live service on the shared singleton, so later tests are not left with the
        // unreachable client.
        liveNewsService?.let { newsServiceField.set(RestRepository.getInstance(), it) }
    }

    private fun newsList(main: MainActivity): NewsFragment {
        // The third left menu item opens the news list.
        AppLauncher.perform(main, "leftItem:2")
        return main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewsFragment
    }

    /** Opens the news list and taps its first row. */
    private fun openFirstNew(main: MainActivity): NewDetailsFragment {
        val list = newsList(main)
        (list.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).findViewHolderForAdapterPosition(0) as FirstNewViewHolder)
                .newsContainerView.performClick()
        AppLauncher.settle()
        return main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewDetailsFragment
    }

    @Test
    fun theListLoadsPagesOnScrollAndRefreshReloadsTheFirstPage() {
        val main = AppLauncher.start()
        val list = newsList(main)
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView)
        // The list is shorter than the screen, so reaching its end asks for page 2 at once.
        AppLauncher.waitFor { list.adapter!!.news.size >= 10 }
        val all = list.adapter!!.news
        // Paging has gone past the first page by the time ten news are listed.
        assertTrue(list.viewModel.page >= 2)
        assertEquals(10, all.map { it.title }.distinct().size)
        // Paging must keep the news sorted newest first with no repeated titles.
        assertEquals(all.map { it.date!! }.sortedDescending(), all.map { it.date!! })
        assertTrue(AppLauncher.texts(recycler).contains(all[0].title))
        // The first six titles are kept for comparison after the refresh.
        val firstPage = all.take(6).map { it.title }

        val swipe = list.requireView().findViewById<SwipeRefreshLayout>(R.id.newsSwipeLayout)
        val pages = mutableListOf<Int>()
        // Records the page number at each successful load; clearing drops the value the observer
        // got when it was attached.
        list.viewModel.newsLiveData.observeForever { if (it.status == Resource.Status.SUCCESS) pages.add(list.viewModel.page) }
        pages.clear()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppLauncher.settle()
        assertEquals(firstPage, list.adapter!!.news.take(6).map { it.title })
        // The refresh spinner must stop once the first page has been reloaded.
        assertTrue(!swipe.isRefreshing)
        // Paging starts again after the refresh: page 2 follows the first page, in order.
        AppLauncher.waitFor { pages.size >= 2 }
        assertEquals(listOf(1, 2), pages.take(2))
        // After paging again the list must match the list from before the refresh, title by title.
        assertEquals(all.map { it.title }, list.adapter!!.news.map { it.title })
    }

    @Test
    fun anEmptyAnswerShowsTheEmptyState() {
        val main = AppLauncher.start()
        val list = newsList(main)
        // Setting the LiveData directly feeds the fragment an empty success without asking the
        // server.
        list.viewModel.newsLiveData.value = com.velvenex.ecuador.entities.Resource.success(emptyList())
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.emptyStateContainerView).visibility)
        // Here the list is GONE, not INVISIBLE as on the home screen.
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.newsRecyclerView).visibility)
        assertTrue(AppLauncher.texts(list.requireView()).contains(main.getString(R.string.no_news_title)))
    }

    @Test
    fun aNewsItemShowsItsContentAndIsMarkedRead() {
        val main = AppLauncher.start()
        val details = openFirstNew(main)
        val new = details.selectedNew!!
        val view = details.requireView()
        assertEquals(new.title, view.findViewById<TextView>(R.id.newDetailsTitleTextView).text.toString())
        // The date is shown in the form formattedDate(true) gives.
        assertEquals(new.formattedDate(true), view.findViewById<TextView>(R.id.newDetailsDateTextView).text.toString())
        val web = shadowOf(view.findViewById<WebView>(R.id.contentWebView))
        assertTrue(details.detailsLoaded)
        // The details page is loaded as HTML data that contains the item's extract.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains(new.extract!!))
        // Reading an item stores a true flag under its title, which the list uses to mark it as
        // read.
        assertTrue(getPrefs(main).getBoolean(new.title, false))

        // An image tap in the page reaches MainActivity, which shows the photo.
        (web.getJavascriptInterface("img") as ContentJsBridge).performClick("${BuildConfig.SERVER_URL}storage/posts/mobile/x.png")
        AppLauncher.settle(500)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        AppLauncher.perform(main, "back")
        val list = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewsFragment
        val row = list.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).findViewHolderForAdapterPosition(0) as FirstNewViewHolder
        // Back on the list, the read first row shows the tick and the unread second row shows the
        // dot.
        assertEquals(R.drawable.ic_tick, shadowOf(row.readOrNotReadImageView.drawable).createdFromResId)
        val unread = list.requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).findViewHolderForAdapterPosition(1) as NewsViewHolder
        assertEquals(R.drawable.ic_dot, shadowOf(unread.readOrNotReadImageView.drawable).createdFromResId)
    }

    @Test
    fun sharingANewsItemSendsItsTitleAndLink() {
        val main = AppLauncher.start()
        val new = openFirstNew(main).selectedNew!!
        val app = shadowOf(RuntimeEnvironment.getApplication())

        AppLauncher.perform(main, "click:shareView")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)
        assertEquals(main.getString(R.string.error_whatsapp_not_found), ShadowToast.getTextOfLatestToast())

        // Installing the package in the shadow package manager lets the same option start an
        // intent.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        AppLauncher.perform(main, "click:shareView")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)
        val sent = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.whatsapp", sent.`package`)
        // The shared text is the title, a space, then the item's url.
        assertEquals("${new.title} ${new.url}", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withTheServerDownTheListShowsTheErrorWithRetry() {
        val main = AppLauncher.start()
        liveNewsService = newsServiceField.get(RestRepository.getInstance())
        // Clearing the cached news makes opening the list call the swapped service.
        RestRepository.getInstance().clearNews()
        // The client targets a local address where the request fails, so the list gets an error
        // instead of news.
        newsServiceField.set(RestRepository.getInstance(), Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://127.0.0.1:1/").client(OkHttpClient()).build().create(NewsApiEndPoint::class.java))
        val list = newsList(main)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The error dialog's positive button offers a retry.
        assertEquals(main.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())

        // The live service is restored before the retry, so the retry reaches the server.
        serverBack()
        AppLauncher.perform(main, "dialog:positive")
        // The retry loads a first page of ten news.
        assertEquals(10, list.adapter!!.news.size)
    }
}
