/*
 * Background WorkManager job that casts the application context to reach the application's
 * container and runs license revalidation, returning success whenever revalidate returns.
 */
package com.sytatro.pos.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.sytatro.pos.SytaTroApplication

/**
 * Revalida la licencia en segundo plano mediante
 * [com.sytatro.pos.domain.usecase.LicenseUseCases.revalidate].
 */
class LicenseValidationWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        (applicationContext as SytaTroApplication).container.licenseUseCases.revalidate()
        return Result.success()
    }

    companion object {
        /**
         * Name under which this work is identified as unique work.
         */
        const val UNIQUE_WORK_NAME = "sytatro_license_revalidation"
    }
}
