/*
 * Loads the disk list from AllRepository in viewModelScope and publishes it with a matching
 * FileUIState: LOADING first, then EMPTY or FINISH, or FAIL when anything throws.
 */
package com.selnelia.histor.mvvm.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.mvvm.base.BaseViewModel
import com.selnelia.histor.mvvm.base.FileUIState
import com.selnelia.histor.mvvm.repository.AllRepository
import kotlinx.coroutines.launch

class DiskViewModel : BaseViewModel() {
    var uiState = MutableLiveData<FileUIState>()
    var diskList = MutableLiveData<HSH100DiskList>()
    var selectPos = -1


    fun getDiskList_2() {
        selectPos = -1
        viewModelScope.launch {
            try {
                uiState.value = FileUIState.LOADING
                diskList.value = AllRepository.getDiskList()
                // A null result throws at the !! and ends in FAIL through the catch.
                if (diskList.value!!.disk_list.size == 0) {
                    uiState.value = FileUIState.EMPTY
                } else {
                    uiState.value = FileUIState.FINISH
                }
            } catch (e: Exception) {
                uiState.value = FileUIState.FAIL
            }
        }
    }
}
