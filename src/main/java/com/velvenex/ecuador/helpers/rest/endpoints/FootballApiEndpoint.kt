/*
 * Describes the main JSON backend as form-encoded POST calls whose relative path is not fixed here
 * but passed by the caller as the second argument, after a per-request User-Agent header. The
 * Factory joins BuildConfig.SERVER_URL with the output of encryptDecrypt to form the base URL and
 * registers Gson. Gson then maps each reply onto the declared response class. Each call returns a
 * cold Observable, so nothing is sent until it is subscribed, and each new subscription sends the
 * request again. Callers must pair every method with the service path its response type expects,
 * since the interface itself cannot enforce that.
 */
package com.velvenex.ecuador.helpers.rest.endpoints

import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.entities.AdmonitionsResponse
import com.velvenex.ecuador.entities.CalendarsResponse
import com.velvenex.ecuador.entities.ClassificationResponse
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.entities.CompetitionsResponse
import com.velvenex.ecuador.entities.CrucesResponse
import com.velvenex.ecuador.entities.FairPlayResponse
import com.velvenex.ecuador.entities.GoalkeepersResponse
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.IsquadLoginResponse
import com.velvenex.ecuador.entities.IsquadYoutubeVideoResponse
import com.velvenex.ecuador.entities.MatchPreviewResponse
import com.velvenex.ecuador.entities.MatchRecordResponse
import com.velvenex.ecuador.entities.PlayerDetailsResponse
import com.velvenex.ecuador.entities.RegisterForPushResponse
import com.velvenex.ecuador.entities.ResultsResponse
import com.velvenex.ecuador.entities.SanctionsResponse
import com.velvenex.ecuador.entities.ScorersResponse
import com.velvenex.ecuador.entities.SearchClubsResponse
import com.velvenex.ecuador.entities.SearchPlayersResponse
import com.velvenex.ecuador.entities.SearchTeamsResponse
import com.velvenex.ecuador.entities.StadiumDetailsResponse
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.TeamResponse
import com.velvenex.ecuador.entities.UnregisterForPushResponse
import com.velvenex.ecuador.entities.WannaSeeMatchesResponse
import com.velvenex.ecuador.helpers.encryptDecrypt
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface FootballApiEndpoint {
	companion object Factory {
		/**
		 * Builds a new Retrofit instance on every call, so callers that want one shared client
		 * should keep the returned endpoint rather than calling create repeatedly.
		 */
		fun create(client: OkHttpClient): FootballApiEndpoint = Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(BuildConfig.SERVER_URL + "".encryptDecrypt())
				.client(client)
				.build()
				.create(FootballApiEndpoint::class.java)
	}

	/**
	 * The three search methods send identical fields and differ only in the class Gson
	 * deserializes into, so the entity type field and the chosen path must match the response type
	 * picked here.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun clubsSearch(@Header("User-Agent")ua: String, @Path("url") service0987: String, @Field("cadena") string: String, @Field("tipo_entidad") entityType: String, @Field("id_ambito") ambitId: String): Observable<SearchClubsResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun playersSearch(@Header("User-Agent")ua: String, @Path("url") service0987: String, @Field("cadena") string: String, @Field("tipo_entidad") entityType: String, @Field("id_ambito") ambitId: String): Observable<SearchPlayersResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun teamsSearch(@Header("User-Agent")ua: String, @Path("url") service0987: String, @Field("cadena") string: String, @Field("tipo_entidad") entityType: String, @Field("id_ambito") ambitId: String): Observable<SearchTeamsResponse>

	/**
	 * Sends the device push id, the os string and the Firebase token together, so all three must
	 * be known before registering.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun registerForPush(@Header("User-Agent")ua: String, @Path("url") service87: String, @Field("id_push") pushId: String, @Field("so") os: String, @Field("token_firebase") firebaseToken: String): Observable<RegisterForPushResponse>

	/**
	 * Takes only the push id, so the server is expected to identify the registration by that value
	 * alone.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun unregisterForPush(@Header("User-Agent")ua: String, @Path("url") service0988: String, @Field("id_push") pushId: String): Observable<UnregisterForPushResponse>

	/**
	 * Entity type and id name what to follow, and the push id ties the subscription to the device
	 * registered through registerForPush.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun subscribeToEntity(@Header("User-Agent")ua: String, @Path("url") service0989: String, @Field("tipo_entidad") entityType: String, @Field("id_entidad") entityId: String, @Field("id_push") pushId: String): Observable<SubscribeToEntityResponse>

	/**
	 * Shares SubscribeToEntityResponse with subscribeToEntity, so both replies are parsed by the
	 * same Gson model.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun unsubscribeToEntity(@Header("User-Agent")ua: String, @Path("url") service0981: String, @Field("tipo_entidad") entityType: String, @Field("id_entidad") entityId: String, @Field("id_push") pushId: String): Observable<SubscribeToEntityResponse>

	/**
	 * Only the ambit id is posted here, which the other ambit-scoped calls below take as well.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun initialData(@Header("User-Agent") ua: String, @Path("url") service987: String, @Field("id_ambito") ambitId: String): Observable<InitialDataResponse>


	/**
	 * Group-scoped calls like this one and cruces take only id_grupo, unlike the matchday-scoped
	 * statistics methods further down.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun calendar(@Header("User-Agent")ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String): Observable<CalendarsResponse>


	/**
	 * Competitions are filtered by both ambit and season, so both ids must come from the same
	 * context to get a coherent list.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun competitions(@Header("User-Agent")ua: String, @Path("url") service098: String, @Field("id_ambito") ambitId: String, @Field("id_temporada") seasonId: String): Observable<CompetitionsResponse>


	@FormUrlEncoded
	@POST("{url}")
	fun cruces(@Header("User-Agent")ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String): Observable<CrucesResponse>

	/**
	 * Scorers, results and classification share the same group plus jornada field pair, so the
	 * match day is always sent as a String even when numeric.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun scorers(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("jornada") matchDay: String): Observable<ScorersResponse>

	/**
	 * Goalkeepers additionally need season and ambit ids on top of group and match day.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun goalkeepers(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("jornada") matchDay: String, @Field("id_temporada") seasonId: String, @Field("id_ambito") ambitId: String): Observable<GoalkeepersResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun results(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("jornada") matchDay: String): Observable<ResultsResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun classification(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("jornada") matchDay: String): Observable<ClassificationResponse>

	/**
	 * Coordinates, hours and distance are all posted as Strings, so the caller fixes their number
	 * format; for example 40.4 goes out exactly as the text it is given.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun wannaSee(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("latitud") latitude: String, @Field("longitud") longitude: String, @Field("horas") hours: String, @Field("distancia") distancia: String): Observable<WannaSeeMatchesResponse>

	/**
	 * Preview and record both key on id_partido; record also sends the group id.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun preview(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_partido") matchId: String): Observable<MatchPreviewResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun competitionInformation(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String): Observable<CompetitionInformationResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun stadium(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_estadio") stadiumId: String): Observable<StadiumDetailsResponse>

	/**
	 * Player details are scoped by season and ambit, so the same player id can yield different
	 * data per season.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun player(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_jugador") playerId: String, @Field("id_temporada") seasonId: String, @Field("id_ambito") ambitId: String): Observable<PlayerDetailsResponse>

	/**
	 * Team lookup needs four ids together; sending a group from another season will not be
	 * reconciled here.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun team(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_equipo") teamId: String, @Field("id_grupo") groupId: String, @Field("id_temporada") seasonId: String, @Field("id_ambito") ambitId: String): Observable<TeamResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun record(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_partido") matchId: String, @Field("id_grupo") groupId: String): Observable<MatchRecordResponse>

	/**
	 * Admonitions, sanctions and fairPlay are group statistics that differ in which of jornada,
	 * season and ambit they also send.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun admonitions(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("jornada") matchDay: String, @Field("id_temporada") seasonId: String): Observable<AdmonitionsResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun sanctions(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("jornada") matchDay: String, @Field("id_ambito") ambitId: String): Observable<SanctionsResponse>

	@FormUrlEncoded
	@POST("{url}")
	fun fairPlay(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("id_grupo") groupId: String, @Field("id_ambito") ambitId: String): Observable<FairPlayResponse>

	/**
	 * Posts usuario and password as plain form fields in the request body.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun loginIsquad(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("usuario") usuario: String, @Field("password") password: String): Observable<IsquadLoginResponse>

	/**
	 * The Kotlin parameter idCanal is sent under the form key idChannel.
	 */
	@FormUrlEncoded
	@POST("{url}")
	fun videosYoutube(@Header("User-Agent") ua: String, @Path("url") service0987: String, @Field("idChannel") idCanal: String): Observable<IsquadYoutubeVideoResponse>
}
