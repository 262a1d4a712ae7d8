package com.norneno.domain.di.module

import android.app.Application
import android.content.Context

import com.norneno.domain.Basket
import com.norneno.domain.di.scope.PerApplication

import dagger.Module
import dagger.Provides

/**
 * Supplies the application as the Context and the one Basket shared by every screen.
 */
@Module
class AppModule(private val application: Application, private val basket: Basket) {

    @PerApplication
    @Provides
    fun provideContext(): Context = application

    @PerApplication
    @Provides
    fun provideBasket(): Basket = basket
}
