/*
 * Dagger module that provides one DataBaseHelper under the PerApplication scope. It obtains the
 * settings and user DAOs from that same helper instance.
 */
package com.norneno.domain.di.module

import android.content.Context

import com.norneno.data.db.DataBaseHelper
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.db.dao.UserDao
import com.norneno.domain.di.scope.PerApplication

import dagger.Module
import dagger.Provides

@Module
class DataBaseDaggerModule {

    @PerApplication
    @Provides
    fun providerDataBaseHelper(context: Context): DataBaseHelper = DataBaseHelper(context)

    @PerApplication
    @Provides
    fun providerSettingsDao(dataBaseHelper: DataBaseHelper): SettingsDao = dataBaseHelper.getSettingsDao()

    @PerApplication
    @Provides
    fun providerUserDao(dataBaseHelper: DataBaseHelper): UserDao = dataBaseHelper.getUserDao()
}
