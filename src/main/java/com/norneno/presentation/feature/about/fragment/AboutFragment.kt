/*
 * Shows the regional "about" text as HTML in the inflated layout. It reads the regional settings
 * from the injected DAO once the view exists. If the settings, their info or the about text are
 * missing, it logs a throwable to Crashlytics and leaves the text view as the layout defines it.
 */
package com.norneno.presentation.feature.about.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norneno.R
import com.norneno.data.db.dao.SettingsDao
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.presentation.base.fragment.BaseMainFragment

import javax.inject.Inject

class AboutFragment : BaseMainFragment() {

    companion object {
        fun newInstance(): AboutFragment = AboutFragment()
    }

    /**
     * Filled through injectDi, and it must be set before onViewCreated runs, because reading an
     * uninitialized lateinit property throws.
     */
    @Inject
    lateinit var settingsDao: SettingsDao

    override fun injectDi(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val regionalSettings = settingsDao.getRegionalSettings()
        val regionalSettingsInfo = regionalSettings?.info
        //Чтобы узнать о таких ситуациях используем crashlytics
        when {
            regionalSettingsInfo == null -> CrashlyticsManager.logThrowable(IllegalArgumentException("Regional Settings == null"))

            regionalSettingsInfo.about.isNullOrEmpty() -> CrashlyticsManager.logThrowable(IllegalArgumentException("About text in empty"))

            else -> {
                val aboutText = view.findViewById<TextView>(R.id.about_text)
                // The Html.fromHtml overload with a mode flag exists only from API 24 (N), so
                // older devices fall back to the deprecated single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    aboutText.text = Html.fromHtml(regionalSettingsInfo.about, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION") aboutText.text = Html.fromHtml(regionalSettingsInfo.about)
                }
            }
        }

    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_about
    }

}
