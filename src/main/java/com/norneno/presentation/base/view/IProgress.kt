/*
 * Shows and hides a load indicator; ProgressView implements it through its visibility.
 */
package com.norneno.presentation.base.view

interface IProgress {
    fun showProgress()
    fun hideProgress()
}
