/*
 * Fetches news and the latest videos through the shared RestRepository instance and publishes each
 * outcome on its own LiveData, which the home screen observes. Each call wraps the callback result
 * as a success or an error Resource. Only latestYoutubeVideos posts a loading state before its
 * request starts.
 */
package com.velvenex.ecuador.modules.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Video
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class HomeViewModel : ViewModel() {

    val newsLiveData = MutableLiveData<Resource<List<New>>>()
    val latestYoutubeVideos = MutableLiveData<Resource<List<Video>>>()

    /**
     * With shouldClear true, the repository's stored news is cleared before the request. The
     * default false skips that step.
     */
    fun news(shouldClear: Boolean = false) {
        if (shouldClear) RestRepository.getInstance().clearNews()
        RestRepository.getInstance().news(0, object : RestApiCallback<List<New>> {
            override fun onSuccess(response: List<New>) {
                newsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // Uses localizedMessage unless it is null or empty, otherwise toString, which
                // gives at least the exception class name, so the error Resource always carries
                // some text.
                val appException = AppException(throwable.localizedMessage.takeIf {
                    !it.isNullOrEmpty()
                } ?: throwable.toString())
                newsLiveData.value = Resource.error(appException)
            }
        },
        true
        )
    }

    fun latestYoutubeVideos() {
        latestYoutubeVideos.value = Resource.loading()
        RestRepository.getInstance().latestsVideos(object : RestApiCallback<List<Video>> {
            override fun onSuccess(response: List<Video>) {
                latestYoutubeVideos.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                val appException = AppException(throwable.localizedMessage.takeIf {
                    !it.isNullOrEmpty()
                } ?: throwable.toString())
                latestYoutubeVideos.value = Resource.error(appException)
            }
        })
    }
}
