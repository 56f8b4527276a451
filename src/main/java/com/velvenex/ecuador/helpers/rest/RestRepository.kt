/*
 * Provides the app's single gateway to its remote services. One OkHttpClient built in init backs
 * five endpoint services, and every request goes through call, which runs the Observable on the io
 * scheduler and hands its result or error to a RestApiCallback on the Android main thread. Each
 * public method first disposes the Disposable kept for its own kind of request, so a newer call of
 * that kind stops an older one from delivering. Most data methods answer from an in-memory cache
 * keyed by group id, match day, season or entity id when they can; otherwise they fetch, check
 * response.isOK, store the result and forward it. initialData fills the season and competition
 * state that competitions reads, and weather parses an XML forecast with Jsoup into a temperature
 * text and an icon.
 */
package com.velvenex.ecuador.helpers.rest

import android.os.Build
import android.os.Handler
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.AdmonitionsResponse
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.entities.CalendarsResponse
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.entities.ClassificationResponse
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.entities.CompetitionsResponse
import com.velvenex.ecuador.entities.CrucesResponse
import com.velvenex.ecuador.entities.FairPlayResponse
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.GoalkeepersResponse
import com.velvenex.ecuador.entities.ISpotClientDataResponse
import com.velvenex.ecuador.entities.ISpotNotification
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.IsquadLogin
import com.velvenex.ecuador.entities.IsquadYoutubeVideoResponse
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.MatchPreviewResponse
import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.entities.MatchRecordResponse
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.NewsResponse
import com.velvenex.ecuador.entities.PlayerDetails
import com.velvenex.ecuador.entities.PlayerDetailsResponse
import com.velvenex.ecuador.entities.ResultsResponse
import com.velvenex.ecuador.entities.Ronda
import com.velvenex.ecuador.entities.Sanction
import com.velvenex.ecuador.entities.SanctionsResponse
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.entities.ScorersResponse
import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.entities.Stadium
import com.velvenex.ecuador.entities.StadiumDetailsResponse
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.entities.TeamResponse
import com.velvenex.ecuador.entities.Video
import com.velvenex.ecuador.entities.WannaSeeMatch
import com.velvenex.ecuador.helpers.ConstantsHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.WeatherHelper
import com.velvenex.ecuador.helpers.encryptDecrypt
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.endpoints.AemetApiEndPoint
import com.velvenex.ecuador.helpers.rest.endpoints.FootballApiEndpoint
import com.velvenex.ecuador.helpers.rest.endpoints.ISpotApiEndpoint
import com.velvenex.ecuador.helpers.rest.endpoints.NewsApiEndPoint
import com.velvenex.ecuador.helpers.rest.endpoints.YoutubeApiEndPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import org.jsoup.Jsoup
import org.jsoup.helper.StringUtil
import org.jsoup.nodes.Element

class RestRepository : RestBaseRepository() {

  /**
   * Internal rather than private, so other code in the same module can call the football endpoint
   * directly. Like the other four services, it is assigned only in init, and reading it earlier
   * throws UninitializedPropertyAccessException.
   */
  internal lateinit var footballService: FootballApiEndpoint
  private lateinit var iSpotService: ISpotApiEndpoint
  private lateinit var newsService: NewsApiEndPoint
  private lateinit var youtubeService: YoutubeApiEndPoint
  private lateinit var aemetService: AemetApiEndPoint

  /**
   * First page of news kept for the splash screen. It is written only when news runs with splash =
   * true, served for any splash or page-0 request while non-null, and reset by clearNews.
   */
  var splashNews: List<New>? = null

  /**
   * Cached channel videos. init sets this to an empty list, and latestsVideos treats any non-empty
   * value as a cache hit.
   */
  var videos: List<Video>

  companion object {

    // Single shared instance, created by the first getInstance call.
    private var mInstance: RestRepository? = null

    // Creates the instance lazily without locking and returns the same object on every later call.
    fun getInstance(): RestRepository {
      if (mInstance == null)
        mInstance = RestRepository()

      return mInstance!!
    }

    // Builds the identifier sent as the first argument of most football requests from the last
    // character of the app's version name. Example: version "2.3.4" gives rnd = 4, so the list
    // from randomizeUA(4) is rotated right by 4, joined with no separator and prefixed with "4". A
    // version ending in 0 yields the fixed string "0misquadUA".
    fun ua(): String {
      val app = Application.getInstance()
      val packageManager = app.packageManager

      // Read from the package manager on every call; the value is not kept between calls.
      val versionName = packageManager.getPackageInfo(app.packageName, 0).versionName

      // The version name must end in a digit; any other last character makes toInt throw
      // NumberFormatException.
      val rnd = versionName.substring(versionName.length - 1).toInt()

      return if (rnd == 0) {
        "" + rnd + "misquadUA"
      } else {
        val ua = ConstantsHelper.randomizeUA(rnd)
        // Collections.rotate moves elements in place, so randomizeUA must return a mutable list.
        // Rotating [a, b, c, d, e] by 2 gives [d, e, a, b, c].
        Collections.rotate(ua, rnd)
        "" + rnd + StringUtil.join(ua, "")
      }
    }
  }

  /**
   * Builds one OkHttpClient that all five endpoint services share, and starts the video cache
   * empty.
   */
  init {

    var okHttpClient: OkHttpClient? = null

    try {

      // Below API 22, the client gets a TLS context wrapped in TLSSocketFactory plus the platform
      // trust manager. This branch sets no timeouts, so OkHttp's defaults apply instead of the 15
      // seconds used in every other branch.
      if (Build.VERSION.SDK_INT < 22) {
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers, trust managers and random source make SSLContext use the platform
        // defaults.
        sslContext.init(null, null, null)
        val sslSocketFactory = TLSSocketFactory(sslContext.socketFactory)
        val trustManager = provideX509TrustManager()

        // OkHttp's sslSocketFactory overload takes the socket factory together with its trust
        // manager. When no trust manager can be obtained, the client is built with default TLS
        // settings instead.
        if (trustManager != null)
          okHttpClient = OkHttpClient.Builder()
              .sslSocketFactory(sslSocketFactory, trustManager)
              .build()

        else
          okHttpClient = OkHttpClient.Builder()
              .build()

      } else okHttpClient = OkHttpClient.Builder()
          .readTimeout(15, TimeUnit.SECONDS)
          .writeTimeout(15, TimeUnit.SECONDS)
          .connectTimeout(15, TimeUnit.SECONDS)
          .build()

    } catch (e: NoSuchAlgorithmException) {

      // If the TLS setup throws either checked exception, the client is built exactly as on API 22
      // and above, so a client exists whenever this block completes.
      okHttpClient = OkHttpClient.Builder()
          .readTimeout(15, TimeUnit.SECONDS)
          .writeTimeout(15, TimeUnit.SECONDS)
          .connectTimeout(15, TimeUnit.SECONDS)
          .build()

    } catch (e: KeyManagementException) {

      okHttpClient = OkHttpClient.Builder()
          .readTimeout(15, TimeUnit.SECONDS)
          .writeTimeout(15, TimeUnit.SECONDS)
          .connectTimeout(15, TimeUnit.SECONDS)
          .build()

    }

    // Every branch above assigns the client, so this check passes whenever init gets this far, and
    // all five services are created from the same client.
    if (okHttpClient != null) {
      footballService = FootballApiEndpoint.Factory.create(okHttpClient)
      iSpotService = ISpotApiEndpoint.Factory.create(okHttpClient)
      newsService = NewsApiEndPoint.Factory.create(okHttpClient)
      youtubeService = YoutubeApiEndPoint.Factory.create(okHttpClient)
      aemetService = AemetApiEndPoint.Factory.create(okHttpClient)
    }

    videos = ArrayList<Video>()
  }

  /**
   * Returns the platform's default X509 trust manager. Initialising the factory with a null
   * KeyStore loads the system trust store, and the first manager the factory offers is cast to
   * X509TrustManager. When the algorithm or key store is unavailable, it logs the error and
   * returns null.
   */
  private fun provideX509TrustManager(): X509TrustManager? {
    try {
      val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      trustManagerFactory.init(null as KeyStore?)
      return trustManagerFactory.trustManagers[0] as X509TrustManager
    } catch (e: NoSuchAlgorithmException) {
      Log.e(javaClass.simpleName, "not trust manager available", e)
    } catch (e: KeyStoreException) {
      Log.e(javaClass.simpleName, "not trust manager available", e)
    }

    return null
  }

  /**
   * Runs observable on the io scheduler and delivers the result or error to apiCallback on the
   * main thread, so callbacks may touch views. Null arguments throw IllegalArgumentException
   * before anything is subscribed. The returned Disposable is what each method stores; disposing
   * it stops any further callback for that request.
   */
  fun <T> call(observable: Observable<T>?, apiCallback: RestApiCallback<T>?): Disposable {
    if (observable == null) {
      throw IllegalArgumentException("Observable must not be null.")
    }
    if (apiCallback == null) {
      throw IllegalArgumentException("Callback must not be null.")
    }

    return observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          apiCallback.onSuccess(response)
        }, { throwable ->
          apiCallback.onFailure(throwable)
        })
  }

  /**
   * Registers this device token with the iSpot service for the Android platform. A pending addUser
   * request is disposed first, so only the latest one reaches AddUserCallback.
   */
  fun addUser(callback: NoParametersRestApiCallback, token: String) {
    addUserDisposable?.dispose()
    addUserDisposable = call(iSpotService.addUser("YOUR_ISPOT_CLIENT_ID", "android", token), AddUserCallback(callback))
  }

  /**
   * Stores the response in iSpotClientData only when isOK is true. A response that is not OK is
   * turned into an Error carrying ErrorHelper.iSpotClientDataError, so callers see it as a
   * failure.
   */
  fun clientData(callback: RestApiCallback<ISpotClientDataResponse>) {
    clientDataDisposable?.dispose()
    clientDataDisposable = call(iSpotService.clientData("YOUR_ISPOT_CLIENT_ID"), object : RestApiCallback<ISpotClientDataResponse> {
      override fun onSuccess(response: ISpotClientDataResponse) {
        if (response.isOK) {
          iSpotClientData = response
          callback.onSuccess(response)
        }

        else
          callback.onFailure(Error(ErrorHelper.iSpotClientDataError))
      }

      override fun onFailure(t: Throwable) {
        callback.onFailure(t)
      }
    })
  }

  /**
   * Like addUser, cancels a pending directAds request before starting a new one and hands the
   * result to DirectAdsCallback.
   */
  fun directAds(callback: NoParametersRestApiCallback) {
    directAdsDisposable?.dispose()
    directAdsDisposable = call(iSpotService.directAds("YOUR_ISPOT_CLIENT_ID"), DirectAdsCallback(callback))
  }

  /**
   * A newer notifications call cancels an older pending one; NotificationsCallback receives the
   * outcome and reports to callback.
   */
  fun notifications(callback: RestApiCallback<List<ISpotNotification>>) {
    notificationsDisposable?.dispose()
    notificationsDisposable = call(iSpotService.notifications("YOUR_ISPOT_CLIENT_ID"), NotificationsCallback(callback))
  }

  /**
   * Loads seasons, modalities and competitions. On success it replaces seasonCompetitions,
   * selectedSeason, modalities, seasons and initialDataResponse before calling the callback.
   */
  fun initialData(callback: RestApiCallback<InitialDataResponse>) {
    initialDataDisposable?.dispose()

    initialDataDisposable = call(footballService.initialData(ua(), encryptDecrypt(""), "1"), object : RestApiCallback<InitialDataResponse> {
      override fun onSuccess(response: InitialDataResponse) {
        if (response.isOK) {
          // A fresh map replaces the old one on each success, dropping competitions cached earlier
          // by competitions(seasonId).
          seasonCompetitions = HashMap<String, List<Competition>>()
          var i = 0
          if (response.seasons != null) {
            // selectedSeason becomes the index of the first active season; for seasons [inactive,
            // active, active] it is 1. If none is active, the loop finishes without assigning
            // anything and the previous index stays.
            for (season in response.seasons!!) {
              if (season.isActive) { selectedSeason = i; break }
              i++
            }

            // The response's competitions are stored under the first active season's identifier,
            // or under the last season's when none is active. With a null seasons list, nothing is
            // cached.
            if (response.competitions != null) seasonCompetitions?.put((response.seasons!!.firstOrNull { it.isActive } ?: response.seasons!!.last()).identifier, response.competitions!!)
          }
          // toMutableList builds new lists, so later edits to these fields leave the response's
          // own lists unchanged.
          modalities = response.modalities?.toMutableList()
          seasons = response.seasons?.toMutableList()
          initialDataResponse = response
          callback?.onSuccess(response)
        } else {
          // A response that is not OK becomes a failure whose message is built from
          // response.error.
          callback?.onFailure(Error(ErrorHelper.initialDataError(response.error)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  fun competitions(seasonId: String, callback: RestApiCallback<List<Competition>>) {
    // Only this season's own cached list counts; competitions(seasonId) would fall back to the
    // active season's.
    if (seasonCompetitions?.get(seasonId) != null) {
      callback?.onSuccess(seasonCompetitions!![seasonId]!!)
    } else {
      // Until initialData has succeeded, seasonCompetitions may be null. In that case the put
      // below is skipped, and the fetched list is delivered without being cached.
      competitionsDisposable?.dispose()

      competitionsDisposable = call(footballService.competitions(ua(), encryptDecrypt(""), "1", seasonId), object : RestApiCallback<CompetitionsResponse> {
        override fun onSuccess(response: CompetitionsResponse) {
          if (response.isOK) {
            // An OK response without competitions is reported with the same error as a response
            // that is not OK.
            if (response.competitions != null) {
              seasonCompetitions?.put(seasonId, response.competitions!!)
              callback?.onSuccess(response.competitions!!)
            } else {
              callback?.onFailure(Error(ErrorHelper.competitionsError(response.error, "" + seasonId + "")))
            }
          } else {
            callback?.onFailure(Error(ErrorHelper.competitionsError(response.error, "" + seasonId + "")))
          }
        }

        override fun onFailure(t: Throwable) {
          callback?.onFailure(t)
        }
      })
    }
  }

  /**
   * With register = true, asks Firebase for the instance id asynchronously and leaves the rest to
   * RegisterForPushListener. With false, unregisters the push id saved under PUSH_ID in
   * preferences; when none is saved, no request is made and the callback receives false.
   */
  fun registerForPush(register: Boolean, callback: RestApiCallback<Boolean>) {
    if (register) {
      val provider = FirebaseInstanceId.getInstance()
      val task = provider.getInstanceId()
      task.addOnCompleteListener (RegisterForPushListener<Any>(this, callback))

    } else {
      val pushId: String? = getPrefs(Application.getInstance()).getString("PUSH_ID", null)

      if (pushId != null) {
        unregisterDisposable?.dispose()

        unregisterDisposable = call(footballService.unregisterForPush(ua(), encryptDecrypt(""), pushId), UnregisterForPushCallback(pushId, this, callback))
      } else {
        callback?.onSuccess(false)
      }
    }
  }

  /**
   * Needs the push id from Application; without one, the call fails with
   * activateNotificationsError and nothing is sent. Subscribing and unsubscribing keep separate
   * disposables, so an unsubscribe does not cancel a pending subscribe. Both report through
   * SubscribeToEntityCallback with the subscribe flag.
   */
  fun subscribeToEntity(subscribe: Boolean, type: SubscribableEntity, id: String, callback: RestApiCallback<SubscribeToEntityResponse>) {
    val pushId: String? = Application.getInstance().pushId()

    if (pushId != null) {
      if (subscribe) {
        subscriptionDisposable?.dispose()
        subscriptionDisposable = call(footballService.subscribeToEntity(ua(), encryptDecrypt(""), type.value.toString(), id, pushId), SubscribeToEntityCallback(pushId, this, subscribe, type, id, callback))

      } else {
        unsubscriptionDisposable?.dispose()
        unsubscriptionDisposable = call(footballService.unsubscribeToEntity(ua(), encryptDecrypt(""), type.value.toString(), id, pushId), SubscribeToEntityCallback(pushId, this, subscribe, type, id, callback))
      }
    } else {
      callback?.onFailure(Error(ErrorHelper.activateNotificationsError))
    }
  }

  /**
   * Each search kind keeps its own disposable, so new text cancels only the pending search of that
   * kind. The entity type's value is sent as text alongside the query.
   */
  fun searchClubs(textToFind: String, callback: RestApiCallback<List<SearchClub>>) {
    clubsSearchDisposable?.dispose()

    clubsSearchDisposable = call(footballService.clubsSearch(ua(), encryptDecrypt(""), textToFind, SubscribableEntity.Club.value.toString(), "1"), SearchClubsCallback(callback))
  }

  fun searchTeams(textToFind: String, callback: RestApiCallback<List<SearchTeam>>) {
    teamsSearchDisposable?.dispose()

    teamsSearchDisposable = call(footballService.teamsSearch(ua(), encryptDecrypt(""), textToFind, SubscribableEntity.Team.value.toString(), "1"), SearchTeamsCallback(callback))
  }

  fun searchPlayers(textToFind: String, callback: RestApiCallback<List<SearchPlayer>>) {
    playersSearchDisposable?.dispose()

    playersSearchDisposable = call(footballService.playersSearch(ua(), encryptDecrypt(""), textToFind, SubscribableEntity.Player.value.toString(), "1"), SearchPlayersCallback(callback))
  }

  /**
   * Any pending news request is disposed even when the answer comes from splashNews. Example: with
   * splashNews set, news(0) and news(3, cb, true) both return it immediately, while news(2)
   * fetches page 2. A fetched page is cached only when splash is true, so a non-splash page-0
   * fetch is not kept.
   */
  fun news(page: Int, callback: RestApiCallback<List<New>>, splash: Boolean = false) {
    newsDisposable?.dispose()

    if (splashNews != null && (splash || page == 0)) {
      callback?.onSuccess(splashNews!!)
    } else {
      newsDisposable = call(newsService.news(page), object : RestApiCallback<NewsResponse> {
        override fun onSuccess(response: NewsResponse) {
          if (splash) splashNews = response.data
          callback?.onSuccess(response.data)
        }

        override fun onFailure(t: Throwable) {
          callback?.onFailure(t)
        }
      })
    }
  }

  /**
   * Forces the next splash or page-0 request to fetch again.
   */
  fun clearNews() {
    splashNews = null
  }

  /**
   * Sends only the text after the first "post/"; for "a/post/some-title" the id is "some-title".
   * Without "post/", indexOf returns -1 and the first four characters are dropped instead.
   */
  fun newDetails(url: String, callback: RestApiCallback<String>) {
    newDetailsDisposable?.dispose()

    newDetailsDisposable = call(newsService.newDetails(url.substring(url.indexOf("post/") + "post/".length)), NewDetailsCallback(callback))
  }

  /**
   * Unlike the other cached lookups, a cache hit here is delivered 500 ms later through a Handler
   * on the calling thread's Looper. This method must therefore be called from a thread that has a
   * Looper, such as the main thread.
   */
  fun competitionInformation(groupId: String, callback: RestApiCallback<CompetitionInformationResponse>) {
    // The one-argument competitionInformation(groupId) is the cache lookup consulted before any
    // request is made.
    if (competitionInformation(groupId) != null) {
      Handler().postDelayed(CompetitionInformationRunnable(competitionInformation(groupId)!!, callback), 500)
    } else {
      competitionInformationDisposable?.dispose()

      competitionInformationDisposable = call(footballService.competitionInformation(ua(), encryptDecrypt(""), groupId), object : RestApiCallback<CompetitionInformationResponse> {
        override fun onSuccess(response: CompetitionInformationResponse) {
          if (response.isOK) {
            // Cached by group id, so the next call for this group takes the delayed branch above.
            insert(groupId, response)
            callback?.onSuccess(response)
          } else {
            callback?.onFailure(Error(ErrorHelper.competitionError(response.error, groupId)))
          }
        }

        override fun onFailure(t: Throwable) {
          callback?.onFailure(t)
        }
      })
    }
  }

  /**
   * Cached per group and match day. After an OK response, the list is read back from the cache,
   * and the callback is called only if insert left an entry there.
   */
  fun results(groupId: String, matchDay: Int, callback: RestApiCallback<List<Match>>) {
    if (matches.get(groupId)?.get(matchDay) != null) {
      callback?.onSuccess(matches.get(groupId)!!.get(matchDay)!!)
      return
    }

    resultsDisposable?.dispose()

    resultsDisposable = call(footballService.results(ua(), encryptDecrypt(""), groupId, matchDay.toString()), object : RestApiCallback<ResultsResponse> {
      override fun onSuccess(response: ResultsResponse) {
        if (response.isOK) {
          insert(groupId, response.matches!!, matchDay)
          matches.get(groupId)?.get(matchDay)?.let { callback?.onSuccess(it) }
        } else {
          // The error key joins group and day without a separator: group "12" and day 3 give
          // "123".
          callback?.onFailure(Error(ErrorHelper.resultsError(response.error, "" + groupId + "" + matchDay)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Knockout rounds for a group. The response's getFasesForTournament result is cached by group
   * and, as in results, delivered only if the cache then holds it.
   */
  fun cruces(groupId: String, callback: RestApiCallback<List<Ronda>>) {
    if (cruces.get(groupId) != null) {
      callback?.onSuccess(cruces.get(groupId)!!)
    } else {
      crucesDisposable?.dispose()

      crucesDisposable = call(footballService.cruces(ua(), encryptDecrypt(""), groupId), object : RestApiCallback<CrucesResponse> {
        override fun onSuccess(response: CrucesResponse) {
          if (response.isOK) {
            insert(groupId, response.getFasesForTournament())
            cruces.get(groupId)?.let { callback?.onSuccess(it) }
          } else {
            callback?.onFailure(Error(ErrorHelper.resultsError(response.error, "" + groupId + "")))
          }
        }

        override fun onFailure(t: Throwable) {
          callback?.onFailure(t)
        }
      })
    }
  }

  /**
   * Looks for a preview on the cached match with this id, within the cached list for that group
   * and day. The return inside let leaves preview as soon as a cached preview is delivered.
   */
  fun preview(groupId: String, matchDay: Int, matchId: String, callback: RestApiCallback<MatchPreview>) {
    matches.get(groupId)?.get(matchDay)?.find { match -> match.identifier == matchId }?.preview?.let {
      callback?.onSuccess(it)

      return
    }

    previewDisposable?.dispose()

    previewDisposable = call(footballService.preview(ua(), encryptDecrypt(""), matchId), object : RestApiCallback<MatchPreviewResponse> {
      override fun onSuccess(response: MatchPreviewResponse) {
        if (response.isOK) {
          // Group, day and match id are handed to insert together with the preview; the callback
          // receives the response's preview directly.
          insert(groupId, response.preview!!, matchDay, matchId)
          callback?.onSuccess(response.preview)
        } else {
          callback?.onFailure(Error(ErrorHelper.previewError(response.error, "" + groupId + "" + matchDay + "" + matchId)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Calls the football endpoint's video action with the app identifier and no encryptDecrypt
   * argument. An empty cached list is not a hit, so it is fetched again on the next call.
   */
  fun latestsVideos(callback: RestApiCallback<List<Video>>) {
    if (videos.size > 0) {
      callback?.onSuccess(videos)
      return
    }

    videosDisposable?.dispose()

    videosDisposable = call(footballService.videosYoutube(ua(), "parsearCanalYoutube", ""), object : RestApiCallback<IsquadYoutubeVideoResponse> {
      override fun onSuccess(response: IsquadYoutubeVideoResponse) {
        if (response.isOK) {
          videos = response.videos
          callback?.onSuccess(response.videos!!)
        } else {
          // The error message is response.error as returned, without ErrorHelper formatting.
          callback?.onFailure(Error(response.error))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Always issues a request; no cache is checked first. Parses the XML forecast with Jsoup and
   * uses the first day whose fecha falls on the match's date. It turns that day's sky states and
   * temperatures into a display text and an icon, caches the pair for the match and delivers it.
   * If no day matches, the callback gets an empty text and the icon for an empty description with
   * a minimum of -999.
   */
  fun weather(aemetCode: String, match: Match, groupId: String, containsTime: Boolean, matchDay: Int, callback: RestApiCallback<Pair<String, Int>>) {
    weatherDisposable?.dispose()

    weatherDisposable = call(aemetService.weather(encryptDecrypt(if (aemetCode.length == 4) "" else "") + aemetCode), object : RestApiCallback<String> {
      override fun onSuccess(response: String) {
        val doc = Jsoup.parse(response)
        val days = doc.select("")
        var continueLoop = false
        for (day in days) {
          // Day dates are read as yyyy-MM-dd, using a new formatter for each day.
          val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day.attr("fecha"))
          if (date != null && match.isSameDayAs(date)) {
            val skies = ArrayList<Element>()
            val temps = ArrayList<Element>()

            // Splits each day's children into sky states (estado_cielo) and temperature blocks
            // (temperatura); the number of sky states picks a branch below.
            for (child in day.children()) {
              if (child.tagName() == "estado_cielo") skies.add(child)
              else if (child.tagName() == "temperatura") temps.add(child)
            }

            var description: String = ""
            var min: Int
            var max: Int = 0
            var state: String

            // With one sky state, its text is the description, and the first temperatura block
            // supplies minima and maxima. A block with no children leaves the temperature text
            // empty, while min stays 0 for the icon.
            when (skies.size) {
              1 -> {
                description = skies.first().text()
                min = 0
                max = 0

                if (temps.first().children().isEmpty()) {
                  state = ""
                } else {
                  for (child in temps.first().children()) {
                    if (child.tagName() == "maxima") {
                      max = child.text().toInt()
                    } else if (child.tagName() == "minima") {
                      min = child.text().toInt()
                    }
                  }
                  state = String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
                }
              }

              3 -> {
                // Sky states are keyed by their periodo attribute in document order. A repeated
                // period overwrites the text but keeps its first position.
                val skiesMap = LinkedHashMap<String, String>()

                for (sky in skies) {
                  skiesMap.put(sky.attr("periodo") ?: "", sky.text())
                }

                val periods = skiesMap.keys.toTypedArray()

                // With three periods and a known kickoff, a match before 12:00 uses the second
                // period and a later one uses the third; each falls back to the first. Example: a
                // 17:30 kickoff formats as "17", so periods[2] is chosen. Without a time, the
                // first period is used.
                description = if (containsTime) {
                  val SDF = SimpleDateFormat("HH", Locale.getDefault())
                  if (match.matchDate() != null) {
                    if (Integer.parseInt(SDF.format(match.matchDate()!!)) < 12) {
                      skiesMap.get(periods[1]) ?: (skiesMap.get(periods[0]) ?: "")
                    } else {
                      skiesMap.get(periods[2]) ?: (skiesMap.get(periods[0]) ?: "")
                    }
                  } else ""
                } else {
                  skiesMap.get(periods[0]) ?: ""
                }

                min = 0
                max = 0

                // When several temperatura blocks exist, the last maxima and minima read are the
                // ones kept.
                for (temp in temps) {
                  for (child in temp.children()) {
                    if (child.tagName() == "maxima") {
                      max = child.text().toInt()
                    } else if (child.tagName() == "minima") {
                      min = child.text().toInt()
                    }
                  }
                }

                state = String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
              }

              else -> {
                val skiesMap = LinkedHashMap<String, String>()
                for (sky in skies) {
                  skiesMap.put(sky.attr("periodo") ?: "", sky.text())
                }

                val periods = skiesMap.keys.toTypedArray()

                description =
                    if (containsTime) {
                      val SDF = SimpleDateFormat("HH", Locale.getDefault())
                      if (match.matchDate() != null) {
                        val hour = Integer.parseInt(SDF.format(match.matchDate()!!))

                        // HH yields 00 to 23. Hours 7–12 use periods[1], 13–18 use periods[5],
                        // 19–23 use periods[2], and 0–6 use the first period; each falls back to
                        // periods[0] when its entry is missing. Example: a 15:00 kickoff uses
                        // periods[5].
                        when (hour) {
                          in 7..12 -> skiesMap.get(periods[1]) ?: (skiesMap.get(periods[0]) ?: "")
                          in 13..18 -> skiesMap.get(periods[5]) ?: (skiesMap.get(periods[0]) ?: "")
                          in 19..24 -> skiesMap.get(periods[2]) ?: (skiesMap.get(periods[0]) ?: "")
                          else -> skiesMap.get(periods[0]) ?: ""
                        }
                      } else ""
                    } else {
                      skiesMap.get(periods[0]) ?: ""
                    }

                min = 0
                max = 0

                // Children other than maxima and minima are hourly readings, keyed by their hora
                // attribute in document order.
                val tempsMap = LinkedHashMap<String, String>()

                for (temp in temps) {
                  for (child in temp.children()) {
                    if (child.tagName() == "maxima") {
                        max = child.text().toInt()
                    } else if (child.tagName() == "minima") {
                      min = child.text().toInt()
                    } else {
                      val hour = child.attr("hora")
                      tempsMap.put(hour ?: "0", child.text())
                    }
                  }
                }

                if (containsTime) {
                  val SDF = SimpleDateFormat("HH", Locale.getDefault())
                  if (match.matchDate() != null) {
                    val hour = Integer.parseInt(SDF.format(match.matchDate()))
                    val validPeriods = tempsMap.keys.toTypedArray()

                    // The hourly range is shown only when exactly four hourly readings exist.
                    // Kickoff hours 4–9 pair readings 0 and 1, 10–15 pair readings 1 and 2, and
                    // 16–22 pair readings 2 and 3; any other hour shows the daily minimum and
                    // maximum. Example: a 12:00 kickoff shows readings 1 and 2 through
                    // min_max_temp_string.
                    if (validPeriods.size == 4) {
                      state =
                          when (hour) {
                            in 4..9 -> {
                              if (tempsMap.get(validPeriods[0]) != null && tempsMap.get(validPeriods[1]) != null) {
                                String.format(Application.getInstance().getString(R.string.min_max_temp_string), tempsMap.get(validPeriods[0]), tempsMap.get(validPeriods[1]))
                              } else {
                                String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
                              }
                            }
                            in 10..15 -> {
                              if (tempsMap.get(validPeriods[1]) != null && tempsMap.get(validPeriods[2]) != null) {
                                String.format(Application.getInstance().getString(R.string.min_max_temp_string), tempsMap.get(validPeriods[1]), tempsMap.get(validPeriods[2]))
                              } else {
                                String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
                              }
                            }
                            in 16..22 -> {
                              if (tempsMap.get(validPeriods[2]) != null && tempsMap.get(validPeriods[3]) != null) {
                                String.format(Application.getInstance().getString(R.string.min_max_temp_string), tempsMap.get(validPeriods[2]), tempsMap.get(validPeriods[3]))
                              } else {
                                String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
                              }
                            }

                            else -> String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
                          }
                    } else {
                      // Any other number of hourly readings leaves the temperature text empty.
                      state = ""
                    }


                  } else state = ""
                } else {
                  // Without a kickoff time, the daily minimum and maximum are shown.
                  state = String.format(Application.getInstance().getString(R.string.min_max_temp), min, max)
                }
              }
            }

            // The icon depends on the chosen description and the minimum temperature. The pair is
            // cached under group, day and match id, using an empty id when the match has none.
            insert(groupId, Pair(state, WeatherHelper.weatherIcon(description, min)), matchDay, match.identifier ?: "")
            callback?.onSuccess(Pair(state, WeatherHelper.weatherIcon(description, min)))

            // Marks the day as found, which stops the loop and skips the no-data fallback below.
            continueLoop = true
          }

          if (continueLoop) break
        }

        if (!continueLoop) {
          callback?.onSuccess(Pair("", WeatherHelper.weatherIcon("", -999)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Standings cached per group and match day. A cache hit is delivered synchronously, before any
   * request is disposed or started.
   */
  fun classification(groupId: String, matchDay: Int, callback: RestApiCallback<List<Classification>>) {
    if (classifications.get(groupId)?.get(matchDay) != null) {
      callback?.onSuccess(classifications.get(groupId)!!.get(matchDay)!!)
      return
    }

    classificationsDisposable?.dispose()

    classificationsDisposable = call(footballService.classification(ua(), encryptDecrypt(""), groupId, matchDay.toString()), object : RestApiCallback<ClassificationResponse> {
      override fun onSuccess(response: ClassificationResponse) {
        if (response.isOK) {
          // Stored through insertClassification, then delivered from the response itself rather
          // than read back from the cache.
          insertClassification(groupId, response.classifications!!, matchDay)
          callback?.onSuccess(response.classifications!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.classificationsError(response.error, "" + groupId + "" + matchDay)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Calendar of a group as a list of lists of items. After an OK response, the value handed to the
   * callback is read back from the calendars cache.
   */
  fun calendar(groupId: String, callback: RestApiCallback<List<List<CalendarItem>>>) {
    if (calendars.get(groupId) != null) {
      callback?.onSuccess(calendars.get(groupId)!!)
    } else {
      calendarDisposable?.dispose()

      calendarDisposable = call(footballService.calendar(ua(), encryptDecrypt(""), groupId), object : RestApiCallback<CalendarsResponse> {
        override fun onSuccess(response: CalendarsResponse) {
          if (response.isOK) {
            insertCalendar(groupId, response.calendars!!)
            callback?.onSuccess(calendars.get(groupId)!!)
          } else {
            callback?.onFailure(Error(ErrorHelper.calendarError(response.error, groupId)))
          }
        }

        override fun onFailure(t: Throwable) {
          callback?.onFailure(t)
        }
      })
    }
  }

  /**
   * Scorers per group and day, with the same cache-then-fetch flow as classification; responses
   * that are not OK go through ErrorHelper.scorersError.
   */
  fun scorers(groupId: String, matchDay: Int, callback: RestApiCallback<List<Scorer>>) {
    if (scorers.get(groupId)?.get(matchDay) != null) {
      callback?.onSuccess(scorers.get(groupId)!!.get(matchDay)!!)
      return
    }

    scorersDisposable?.dispose()

    scorersDisposable = call(footballService.scorers(ua(), encryptDecrypt(""), groupId, matchDay.toString()), object : RestApiCallback<ScorersResponse> {
      override fun onSuccess(response: ScorersResponse) {
        if (response.isOK) {
          insertScorers(groupId, response.scorers!!, matchDay)
          callback?.onSuccess(response.scorers!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.scorersError(response.error, "" + groupId + "" + matchDay)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  fun goalkeepers(groupId: String, matchDay: Int, callback: RestApiCallback<List<Goalkeeper>>) {
    if (goalkeepers.get(groupId)?.get(matchDay) != null) {
      callback?.onSuccess(goalkeepers.get(groupId)!!.get(matchDay)!!)
      return
    }

    goalkeepersDisposable?.dispose()

    // Also sends the active season id (an empty string when activeSeasonId() returns null) plus a
    // fixed "1". The season is not part of the cache key.
    goalkeepersDisposable = call(footballService.goalkeepers(ua(), encryptDecrypt(""), groupId, matchDay.toString(), activeSeasonId() ?: "", "1"), object : RestApiCallback<GoalkeepersResponse> {
      override fun onSuccess(response: GoalkeepersResponse) {
        if (response.isOK) {
          insertGoalkeepers(groupId, response.goalkeepers!!, matchDay)
          callback?.onSuccess(response.goalkeepers!!)
        } else {
          // Unlike the other errors in this class, goalkeepersError receives no group or day key.
          callback?.onFailure(Error(ErrorHelper.goalkeepersError(response.error)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  fun admonitions(groupId: String, matchDay: Int, callback: RestApiCallback<List<Admonition>>) {
    if (admonitions.get(groupId)?.get(matchDay) != null) {
      callback?.onSuccess(admonitions.get(groupId)!!.get(matchDay)!!)
      return
    }

    admonitionsDisposable?.dispose()

    // Like goalkeepers, passes the active season id with the request but leaves it out of the
    // cache key.
    admonitionsDisposable = call(footballService.admonitions(ua(), encryptDecrypt(""), groupId, matchDay.toString(), activeSeasonId() ?: ""), object : RestApiCallback<AdmonitionsResponse> {
      override fun onSuccess(response: AdmonitionsResponse) {
        if (response.isOK) {
          insertAdmonitions(groupId, response.admonitions!!, matchDay)
          callback?.onSuccess(response.admonitions!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.admonitionsError(response.error, "" + groupId + "" + matchDay)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  fun sanctions(groupId: String, matchDay: Int, callback: RestApiCallback<List<Sanction>>) {
    if (sanctions.get(groupId)?.get(matchDay) != null) {
      callback?.onSuccess(sanctions.get(groupId)!!.get(matchDay)!!)
      return
    }

    sanctionsDisposable?.dispose()

    // The sanctions scope comes from ConstantsHelper.sanctionsAmbitId(), and responses that are
    // not OK are reported through committeError.
    sanctionsDisposable = call(footballService.sanctions(ua(), encryptDecrypt(""), groupId, matchDay.toString(), ConstantsHelper.sanctionsAmbitId()), object : RestApiCallback<SanctionsResponse> {
      override fun onSuccess(response: SanctionsResponse) {
        if (response.isOK) {
          insertSanctions(groupId, response.sanctions!!, matchDay)
          callback?.onSuccess(response.sanctions!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.committeError(response.error, "" + groupId + "" + matchDay)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Fair-play table cached per group only, requested with the same scope id as sanctions.
   */
  fun fairPlay(groupId: String, callback: RestApiCallback<List<FairPlayTeam>>) {
    if (fairPlayTeams.get(groupId) != null) {
      callback?.onSuccess(fairPlayTeams.get(groupId)!!)
      return
    }

    fairPlayDisposable?.dispose()

    fairPlayDisposable = call(footballService.fairPlay(ua(), encryptDecrypt(""), groupId, ConstantsHelper.sanctionsAmbitId()), object : RestApiCallback<FairPlayResponse> {
      override fun onSuccess(response: FairPlayResponse) {
        if (response.isOK) {
          insertFairPlayTeams(groupId, response.teams!!)
          callback?.onSuccess(response.teams!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.fairPlayError(response.error, groupId)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Stadium details cached by stadium id. The stadiums map is written directly here rather than
   * through an insert helper.
   */
  fun stadium(stadiumId: String, callback: RestApiCallback<Stadium>) {
    if (stadiums.get(stadiumId) != null) {
      callback?.onSuccess(stadiums.get(stadiumId)!!)
      return
    }

    stadiumDisposable?.dispose()

    stadiumDisposable = call(footballService.stadium(ua(), encryptDecrypt(""), stadiumId), object : RestApiCallback<StadiumDetailsResponse> {
      override fun onSuccess(response: StadiumDetailsResponse) {
        if (response.isOK) {
          stadiums.put(stadiumId, response.stadium!!)
          callback?.onSuccess(response.stadium!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.stadiumError(response.error, stadiumId)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * The cache lookup uses seasonId as passed, null included. The request and insertPlayer instead
   * use seasonId or, when it is null, activeSeasonId() or an empty string.
   */
  fun player(playerId: String, seasonId: String? = null, callback: RestApiCallback<PlayerDetails>) {
    if (players.get(playerId)?.get(seasonId) != null) {
      callback?.onSuccess(players.get(playerId)!!.get(seasonId)!!)
      return
    }

    playerDisposable?.dispose()

    playerDisposable = call(footballService.player(ua(), encryptDecrypt(""), playerId, if (seasonId != null) seasonId else activeSeasonId() ?: "", "1"), object : RestApiCallback<PlayerDetailsResponse> {
      override fun onSuccess(response: PlayerDetailsResponse) {
        if (response.isOK) {
          insertPlayer(playerId, response.player!!, if (seasonId != null) seasonId else activeSeasonId() ?: "")
          callback?.onSuccess(response.player!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.playerError(response.error, playerId)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Match records are cached by match id only. process(localTeamId) runs on the record before it
   * is stored, and the callback receives the value read back from matchRecords.
   */
  fun matchRecord(matchId: String, groupId: String, localTeamId: String, callback: RestApiCallback<MatchRecord>) {
    if (matchRecords.get(matchId) != null) {
      callback?.onSuccess(matchRecords.get(matchId)!!)
      return
    }

    matchRecordDisposable?.dispose()

    matchRecordDisposable = call(footballService.record(ua(), encryptDecrypt(""), matchId, groupId), object : RestApiCallback<MatchRecordResponse> {
      override fun onSuccess(response: MatchRecordResponse) {
        if (response.isOK) {
          response.record?.process(localTeamId = localTeamId)
          insertRecord(matchId, response.record!!)
          callback?.onSuccess(matchRecords.get(matchId)!!)
        } else {
          // The error key joins local team, group and match ids without separators.
          callback?.onFailure(Error(ErrorHelper.matchRecordError(response.error, "" + localTeamId + "" + groupId + "" + matchId)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Both the cache key and the request use seasonId or, when it is null, activeSeasonId() or an
   * empty string. groupId goes only into the request (empty when null) and is not part of the key.
   */
  fun team(teamId: String, groupId: String? = null, seasonId: String? = null, callback: RestApiCallback<Team>) {
    if (teams.get(teamId)?.get(if (seasonId != null) seasonId else activeSeasonId() ?: "") != null) {
      callback?.onSuccess(teams.get(teamId)!!.get(if (seasonId != null) seasonId else activeSeasonId() ?: "")!!)
      return
    }

    teamDisposable?.dispose()

    teamDisposable = call(footballService.team(ua(), encryptDecrypt(""), teamId, groupId ?: "", if (seasonId != null) seasonId else activeSeasonId() ?: "", "1"), object : RestApiCallback<TeamResponse> {
      override fun onSuccess(response: TeamResponse) {
        if (response.isOK) {
          // processStats runs on the team before it is cached and delivered.
          response.team!!.processStats()
          insertTeam(if (seasonId != null) seasonId else activeSeasonId() ?: "", response.team!!)
          callback?.onSuccess(response.team!!)
        } else {
          callback?.onFailure(Error(ErrorHelper.teamError(response.error, teamId)))
        }
      }

      override fun onFailure(t: Throwable) {
        callback?.onFailure(t)
      }
    })
  }

  /**
   * Numbers are sent in their toString form; for example, latitude -0.18 is sent as "-0.18". This
   * method checks no cache, and a newer call cancels a pending one.
   */
  fun wannaSee(latitude: Double, longitude: Double, hours: Int, distancia: Int, callback: RestApiCallback<List<WannaSeeMatch>>) {
    wannaSeeDisposable?.dispose()

    wannaSeeDisposable = call(footballService.wannaSee(ua(), encryptDecrypt(""), latitude.toString(), longitude.toString(), hours.toString(), distancia.toString()), WannaSeeCallback(callback))
  }

  /**
   * Logs in through the football endpoint's iSquadLogin action with the given credentials. No
   * cache is consulted, and a newer login cancels a pending one.
   */
  fun loginIsquad(usuario: String, password: String, callback: RestApiCallback<IsquadLogin>) {
    iSquadLoginDisposable?.dispose()

    iSquadLoginDisposable = call(footballService.loginIsquad(Companion.ua(), "iSquadLogin", usuario, password), LoginIsquadCallback(callback))
  }
}
