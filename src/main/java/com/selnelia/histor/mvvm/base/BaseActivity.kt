/*
 * Open base activity with no behaviour of its own.
 */
package com.selnelia.histor.mvvm.base

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity()
