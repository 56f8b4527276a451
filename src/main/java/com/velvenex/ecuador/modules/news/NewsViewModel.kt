package com.velvenex.ecuador.modules.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class NewsViewModel : ViewModel() {

    val newsLiveData: MutableLiveData<Resource<List<New>>> = MutableLiveData()

    /**
     * Changes only through loadMore and refresh. news() requests whatever page currently holds.
     */
    var page = 0

    /**
     * Each success carries only that page's items, so merging them with earlier pages is up to the
     * observer.
     */
    fun news() {
        newsLiveData.value = Resource.loading()

        RestRepository.getInstance().news(page, object : RestApiCallback<List<New>> {
            override fun onSuccess(response: List<New>) {
                newsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                val appException = AppException(
                    if (throwable.localizedMessage.isNullOrEmpty()) {
                        throwable.toString()
                    } else {
                        throwable.localizedMessage
                    }
                )
                newsLiveData.value = Resource.error(appException)
            }
        })
    }

    /**
     * The page advances before the request and is not rolled back on failure, so calling loadMore
     * again asks for the next one. Pages count from 1 (page 0 is the first page too, served from
     * the splash's copy), so after page 0 the next one is 2.
     */
    fun loadMore() {
        page = maxOf(page, 1) + 1
        news()
    }

    /**
     * Resets to page 1, while a new model's first news() requests page 0.
     */
    fun refresh() {
        page = 1
        news()
    }

}
