package com.velvenex.ecuador.modules.splash

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.modules.base.BaseActivity
import com.velvenex.ecuador.modules.main.MainActivity

/**
 * Declared at top level, so every file in this package shares it.
 */
const val TAG: String = "SplashActivity"

/**
 * Loads the initial data, iSpot's client data and direct ads and the first news page, then opens
 * MainActivity with this intent's extras (a push message's data arrives on them).
 */
class SplashActivity : BaseActivity() {

    private val viewModel: SplashViewModel by lazy {
        ViewModelProviders.of(this).get(SplashViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requests = listOf(viewModel.initialDataLiveData, viewModel.clientDataLiveData,
                viewModel.directAdsLiveData, viewModel.newsLiveData)
        // Main screen opens once every request has ended, whether it succeeded or failed.
        val finished = Observer<Resource<*>> {
            if (!isFinishing && requests.all { it.value != null && it.value?.status != Resource.Status.LOADING }) {
                startActivity(Intent(this, MainActivity::class.java).putExtras(intent.extras ?: Bundle()))
                finish()
            }
        }
        requests.forEach { it.observe(this, finished) }
        viewModel.initialData()
        viewModel.iSpotClientData()
        viewModel.iSpotDirectAds()
        viewModel.news()
    }
}
