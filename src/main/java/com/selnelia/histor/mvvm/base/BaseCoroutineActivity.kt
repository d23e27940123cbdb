/*
 * Makes each activity a coroutine scope on the main dispatcher, tied to a Job created in onCreate
 * and cancelled in onDestroy. Coroutines launched from it are cancelled when the activity is
 * destroyed. Reading coroutineContext before onCreate throws, because job is lateinit.
 */
package com.selnelia.histor.mvvm.base

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

@SuppressLint("Registered")
open class BaseCoroutineActivity : AppCompatActivity(), CoroutineScope {
    private lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        // Cancelled before super so child coroutines stop first.
        job.cancel()
        super.onDestroy()
    }
}
