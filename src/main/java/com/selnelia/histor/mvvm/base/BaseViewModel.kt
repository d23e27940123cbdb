/*
 * ViewModel that can also be registered as a lifecycle observer.
 */
package com.selnelia.histor.mvvm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel(), LifecycleObserver {
}
