package com.sytatro.pos

import android.app.Application
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.data.worker.LicenseValidationWorker
import java.util.concurrent.TimeUnit

/**
 * Application root. Holds the [AppContainer] (manual DI graph) for the whole process
 * and schedules the hourly [LicenseValidationWorker].
 */
open class SytaTroApplication : Application(), Configuration.Provider {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Must run before anything reads container; activities and workers start only after
        // Application.onCreate returns.
        container = AppContainer(this)
        scheduleLicenseRevalidation()
    }

    /**
     * WorkManager starts itself from the manifest's start-up provider; where no provider has run
     * before onCreate (the Robolectric host), WorkManager.getInstance builds it from this.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** Enqueue the hourly revalidation job, updating it if it is already scheduled. */
    private fun scheduleLicenseRevalidation() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val request = PeriodicWorkRequestBuilder<LicenseValidationWorker>(1, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()
        // The unique name keeps repeated launches from stacking jobs, and UPDATE swaps in the new
        // request while keeping the existing schedule. Work runs only while a network is
        // connected.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            LicenseValidationWorker.UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }
}
