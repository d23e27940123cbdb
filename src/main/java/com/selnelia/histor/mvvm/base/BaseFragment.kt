/*
 * Gives each fragment a ViewModel of the class its subclass names in vmClass. The ViewModel is
 * fetched in onViewCreated, so viewModel can't be read before that call's super runs.
 */
package com.selnelia.histor.mvvm.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    lateinit var viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(vmClass())
    }

    abstract fun vmClass(): Class<VM>
}
