/*
 * Sets up process-wide services at application start: crash reporting, dependency injection,
 * fonts, image loading and analytics. It then runs a version-change step and resets pre-order
 * mode. onCreate fixes the order, because the injected fields can be used only after
 * appComponent.inject(this), and both analytics setup and the migration check read them. The
 * Dagger component is built lazily by the appComponent getter and kept for the life of the
 * process, so later injections reuse the same module instance.
 */
package com.norneno.domain

import android.app.Application
import android.support.v7.app.AppCompatDelegate

import com.crashlytics.android.Crashlytics
import com.norneno.R
import com.norneno.analytics.AnalyticsTracker
import com.norneno.data.SettingsPrefs
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dao.SettingsDao
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.di.component.DaggerAppComponent
import com.norneno.domain.di.module.AppModule
import com.norneno.domain.managers.ChangeVersionAppManager
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.domain.utility.DomainUtils
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.utils.StorageUtils

import io.fabric.sdk.android.Fabric

import javax.inject.Inject

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * Divisor applied to the runtime's maximum heap to size the image memory cache, so 5 gives one
 * fifth of the heap.
 */
private const val PART_FREE_MEMORY = 5

class Globals : Application() {

    /**
     * Injected in onCreate and read by checkMigrate, which therefore must not run before
     * injection.
     */
    @Inject lateinit var changeVersionManager: ChangeVersionAppManager
    @Inject lateinit var settingsDao: SettingsDao

    /**
     * Backing field for appComponent, which stays null until its first access.
     */
    private var diComponent: AppComponent? = null

    override fun onCreate() {
        super.onCreate()
        initStrictMode()
        initFabric()
        Thread.setDefaultUncaughtExceptionHandler(CustomUncaughtExceptionHandler(this))
        // Fills the @Inject fields, so it must come before analytics init and checkMigrate, which
        // use settingsDao and changeVersionManager.
        appComponent.inject(this)
        initCalligraphy()
        initUniversalImageLoader()

        //configuring analytics master tracker
        val analyticsTracker = AnalyticsTracker.instanceTracker
        analyticsTracker.init(this, settingsDao)

        checkMigrate()
        // Pre-order mode does not survive a restart, because it is cleared on every process start.
        SettingsPrefs.setIsPreOrderMode(this, false)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun initStrictMode() {}

    private fun initFabric() {
        val fabricBuilder = Fabric.Builder(this)
        fabricBuilder.kits(Crashlytics())
        // Only the demo package reports under its own identifier; every other package name reports
        // as com.norneno.application.
        if (packageName != "com.norneno.test.demo")
            fabricBuilder.appIdentifier("com.norneno.application")
        else
            fabricBuilder.appIdentifier("com.norneno.test.demo")
        Fabric.with(fabricBuilder.build())

        // The app name and zone string from resources are attached to crash reports.
        val appName = resources.getString(R.string.app_name)
        val zoneId = resources.getString(R.string.point_zone)
        CrashlyticsManager.setAppName(appName, zoneId)

        val userId = SharedPrefUtil.getUserId(this)
        // A stored user id of 0 is reported as Unknown, and any other value is sent as its decimal
        // string.
        if (userId == 0) {
            CrashlyticsManager.setUserId("Unknown")
        } else {
            CrashlyticsManager.setUserId(userId.toString())
        }
    }

    val appComponent: AppComponent
        get() {
            // Built on first read; after that the same component, with one AppModule and one
            // Basket, is returned every time.
            if (diComponent == null) {
                diComponent = DaggerAppComponent.builder()
                        .appModule(AppModule(this, Basket()))
                        .build()
            }
            return diComponent!!
        }

    private fun initCalligraphy() {
        val calligraphyConfig = CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/roboto_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        CalligraphyConfig.initDefault(calligraphyConfig)
    }

    private fun initUniversalImageLoader() {
        val defaultOptions = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .build()
        val config = ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(UsingFreqLimitedMemoryCache(Runtime.getRuntime().maxMemory().toInt() / PART_FREE_MEMORY))
                .diskCache(UnlimitedDiskCache(StorageUtils.getIndividualCacheDirectory(this)))
                .build()
        ImageLoader.getInstance().init(config)
    }

    /**
     * Runs the version-change handling once per new version code. If the saved code is 41 and the
     * current one is 42, run(41) is called and 42 is saved, so the next start on 42 skips it.
     */
    private fun checkMigrate() {
        val currentVersionApp = DomainUtils.getCurrentAppVersionCode(this)
        val oldVersionApp = SharedPrefUtil.getSavedAppVersion(this)
        if (currentVersionApp != oldVersionApp) {
            changeVersionManager.run(oldVersionApp)
            // The new version is saved only after run returns, so if run throws, the old version
            // stays saved and the check repeats on the next launch.
            SharedPrefUtil.updateVersionApp(this, currentVersionApp)
        }
    }
}
