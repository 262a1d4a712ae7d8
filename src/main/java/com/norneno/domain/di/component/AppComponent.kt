/*
 * Declares the Dagger component for the whole app: the two modules it draws on and every class
 * that may receive field injection from it. Each inject method takes one concrete type, and the
 * overload is chosen by the argument's declared type. A class passed through a supertype's method
 * gets only that supertype's fields filled. DaggerAppComponent implements each method here, so
 * adding a target needs a method here and a matching one there.
 */
package com.norneno.domain.di.component

import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.Globals
import com.norneno.domain.di.module.AppModule
import com.norneno.domain.di.module.DataBaseDaggerModule
import com.norneno.domain.di.scope.PerApplication
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.chat.ChatMainFragment
import com.norneno.presentation.feature.feedback.activity.SendFeedBackActivity
import com.norneno.presentation.feature.feedback.fragment.FeedBackListFragment
import com.norneno.presentation.feature.feedback.fragment.SendFeedBackFragment
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import com.norneno.presentation.feature.history.fragment.HistoryListFragment
import com.norneno.presentation.feature.history.fragment.HistoryOrderDetailsFragment
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.fragment.CitiesFragment
import com.norneno.presentation.feature.locations.fragment.CountriesFragment
import com.norneno.presentation.feature.locations.fragment.DistrictsFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.fragment.EmptyFragment
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment
import com.norneno.presentation.feature.menu.fragment.FoodMenuFragment
import com.norneno.presentation.feature.menu.fragment.ParentCategoriesMenuFragment
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.notification.fragment.NotificationListFragment
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.personalinfo.fragment.PersonalInfoFragment
import com.norneno.presentation.feature.personalinfo.view.AbsPersonalInfoView
import com.norneno.presentation.feature.personalinfo.view.PreOrderView
import com.norneno.presentation.feature.sale.fragment.SalesFragment
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity

import dagger.Component

/**
 * The scope lets AppModule's Context and Basket be held once per component. The modules listed
 * here are the same two that DaggerAppComponent.Builder accepts.
 */
@PerApplication
@Component(modules = [AppModule::class, DataBaseDaggerModule::class])
interface AppComponent {

    /**
     * In DaggerAppComponent, Globals gets the shared SettingsDao and a new
     * ChangeVersionAppManager.
     */
    fun inject(app: Globals)

    /**
     * The service gets a new controller and the shared DataBaseHelper.
     */
    fun inject(service: UpdateDataService)

    fun inject(activity: LocationActivity)

    fun inject(activity: MainActivity)

    fun inject(activity: CategoriesMenuActivity)

    fun inject(activity: FoodsMenuActivity)

    fun inject(activity: ModifiersActivity)

    fun inject(activity: PersonalInfoActivity)

    fun inject(activity: WebPaymentActivity)

    fun inject(activity: HistoryOrderDetailsActivity)

    fun inject(activity: SendFeedBackActivity)

    fun inject(fragment: CountriesFragment)

    fun inject(fragment: CitiesFragment)

    fun inject(fragment: DistrictsFragment)

    fun inject(fragment: ParentCategoriesMenuFragment)

    fun inject(fragment: CategoriesMenuFragment)

    fun inject(fragment: FoodMenuFragment)

    fun inject(fragment: BasketFragment)

    fun inject(fragment: PersonalInfoFragment)

    fun inject(fragment: SalesFragment)

    fun inject(fragment: HistoryListFragment)

    fun inject(fragment: HistoryOrderDetailsFragment)

    fun inject(fragment: FeedBackListFragment)

    fun inject(fragment: SendFeedBackFragment)

    fun inject(fragment: NotificationListFragment)

    fun inject(fragment: AboutFragment)

    fun inject(fragment: ChatMainFragment)

    fun inject(fragment: EmptyFragment)

    /**
     * Both view methods set norneNoController and settingsDao; only the AbsPersonalInfoView
     * overload also sets dataBaseHelper.
     */
    fun inject(view: AbsPersonalInfoView)

    fun inject(view: PreOrderView)
}
