/*
 * Builds and wires the application's object graph. The Builder collects the two modules, and the
 * private constructor runs initialize once to chain the providers. After that, each inject method
 * fills one target's fields from those providers. Providers are created in dependency order:
 * Context, then DataBaseHelper from Context, then SettingsDao from DataBaseHelper, and last the
 * controller and command factories that read the earlier ones. Targets keep only the values the
 * providers returned at injection time, never a provider.
 */
package com.norneno.domain.di.component;

import android.content.Context;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;
import com.norneno.data.ws.services.UpdateDataService;
import com.norneno.data.ws.services.UpdateDataService_MembersInjector;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.Globals_MembersInjector;
import com.norneno.domain.command.CheckVersionAppCommand;
import com.norneno.domain.command.CheckVersionAppCommand_Factory;
import com.norneno.domain.command.GetFoodItemsCommand;
import com.norneno.domain.command.GetFoodItemsCommand_Factory;
import com.norneno.domain.command.GetSettingsCommand;
import com.norneno.domain.command.GetSettingsCommand_Factory;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.domain.controller.NorneNoController_Factory;
import com.norneno.domain.di.module.AppModule;
import com.norneno.domain.di.module.DataBaseDaggerModule;
import com.norneno.domain.di.module.DataBaseDaggerModule_ProviderDataBaseHelperFactory;
import com.norneno.domain.di.module.DataBaseDaggerModule_ProviderSettingsDaoFactory;
import com.norneno.domain.managers.ChangeVersionAppManager;
import com.norneno.presentation.feature.about.fragment.AboutFragment;
import com.norneno.presentation.feature.basket.fragment.BasketFragment;
import com.norneno.presentation.feature.chat.ChatMainFragment;
import com.norneno.presentation.feature.feedback.activity.SendFeedBackActivity;
import com.norneno.presentation.feature.feedback.fragment.FeedBackListFragment;
import com.norneno.presentation.feature.feedback.fragment.SendFeedBackFragment;
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity;
import com.norneno.presentation.feature.history.fragment.HistoryListFragment;
import com.norneno.presentation.feature.history.fragment.HistoryOrderDetailsFragment;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.locations.fragment.CitiesFragment;
import com.norneno.presentation.feature.locations.fragment.CountriesFragment;
import com.norneno.presentation.feature.locations.fragment.DistrictsFragment;
import com.norneno.presentation.feature.main.activity.MainActivity;
import com.norneno.presentation.feature.main.fragment.EmptyFragment;
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity;
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity;
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment;
import com.norneno.presentation.feature.menu.fragment.FoodMenuFragment;
import com.norneno.presentation.feature.menu.fragment.ParentCategoriesMenuFragment;
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity;
import com.norneno.presentation.feature.notification.fragment.NotificationListFragment;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;
import com.norneno.presentation.feature.personalinfo.fragment.PersonalInfoFragment;
import com.norneno.presentation.feature.personalinfo.view.AbsPersonalInfoView;
import com.norneno.presentation.feature.personalinfo.view.PreOrderView;
import com.norneno.presentation.feature.sale.fragment.SalesFragment;
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Not generated, as the build runs no Dagger annotation processor: it follows the shape Dagger
 * generates for AppComponent, using the factories and members injectors beside their classes.
 * Context, Basket, DataBaseHelper and SettingsDao are one instance per component; the controller
 * and the commands are built anew for every injection.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck in initialize, so the first get() calls AppModule.provideContext and
   * every later get() returns that same result.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Cached like the Context, so every screen given a Basket receives this one object. That
   * includes the Basket inside each NorneNoController, so a clear through any controller empties
   * it for all screens.
   */
  private Provider<Basket> provideBasketProvider;

  /**
   * Built from the Context provider, so initialize must assign it after provideContextProvider.
   */
  private Provider<DataBaseHelper> providerDataBaseHelperProvider;

  /**
   * Built from the cached DataBaseHelper; every target and every command receives the same DAO.
   */
  private Provider<SettingsDao> providerSettingsDaoProvider;

  /**
   * Unscoped, so each get() builds a new controller, and with it a new spice manager that only the
   * receiving screen starts and stops through attach and detach.
   */
  private Provider<NorneNoController> norneNoControllerProvider;

  /**
   * Unscoped factory; each command it builds gets the shared Context and SettingsDao.
   */
  private Provider<GetFoodItemsCommand> getFoodItemsCommandProvider;

  private Provider<GetSettingsCommand> getSettingsCommandProvider;

  /**
   * Depends on the Context provider alone.
   */
  private Provider<CheckVersionAppCommand> checkVersionAppCommandProvider;

  /**
   * Reached only from Builder.build, after its module checks have passed.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * A caller must set appModule on the returned Builder before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a ChangeVersionAppManager by its constructor rather than through a stored provider, so
   * each call gets a new one over the cached Context.
   */
  private ChangeVersionAppManager getChangeVersionAppManager() {
    return new ChangeVersionAppManager(provideContextProvider.get());
  }

  /**
   * Order matters here. Each factory receives the provider fields as they stand at that moment, so
   * a provider assigned further down would be handed over as null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck makes the first get() compute the value and every later get() return it, with
    // locking so two threads cannot create two instances.
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.provideBasketProvider =
        DoubleCheck.provider(AppModule_ProvideBasketFactory.create(builder.appModule));
    // Uses the Context provider assigned just above; the helper is then cached like the Context.
    this.providerDataBaseHelperProvider =
        DoubleCheck.provider(
            DataBaseDaggerModule_ProviderDataBaseHelperFactory.create(
                builder.dataBaseDaggerModule, provideContextProvider));
    // Needs the DataBaseHelper provider, which is why it follows it.
    this.providerSettingsDaoProvider =
        DoubleCheck.provider(
            DataBaseDaggerModule_ProviderSettingsDaoFactory.create(
                builder.dataBaseDaggerModule, providerDataBaseHelperProvider));
    // Left unwrapped, so every injected screen or service owns its own controller. The Context,
    // DataBaseHelper and Basket inside it are still the shared cached ones.
    this.norneNoControllerProvider =
        NorneNoController_Factory.create(
            provideContextProvider, providerDataBaseHelperProvider, provideBasketProvider);
    this.getFoodItemsCommandProvider =
        GetFoodItemsCommand_Factory.create(provideContextProvider, providerSettingsDaoProvider);
    this.getSettingsCommandProvider =
        GetSettingsCommand_Factory.create(provideContextProvider, providerSettingsDaoProvider);
    // The last factory assigned; nothing in initialize reads it.
    this.checkVersionAppCommandProvider =
        CheckVersionAppCommand_Factory.create(provideContextProvider);
  }

  /**
   * Each public inject hands off to a private method that returns the instance; that return value
   * is not used here.
   */
  @Override
  public void inject(Globals app) {
    injectGlobals(app);
  }

  @Override
  public void inject(UpdateDataService service) {
    injectUpdateDataService(service);
  }

  @Override
  public void inject(LocationActivity activity) {
    injectLocationActivity(activity);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(CategoriesMenuActivity activity) {
    injectCategoriesMenuActivity(activity);
  }

  @Override
  public void inject(FoodsMenuActivity activity) {
    injectFoodsMenuActivity(activity);
  }

  @Override
  public void inject(ModifiersActivity activity) {
    injectModifiersActivity(activity);
  }

  @Override
  public void inject(PersonalInfoActivity activity) {
    injectPersonalInfoActivity(activity);
  }

  @Override
  public void inject(WebPaymentActivity activity) {
    injectWebPaymentActivity(activity);
  }

  @Override
  public void inject(HistoryOrderDetailsActivity activity) {
    injectHistoryOrderDetailsActivity(activity);
  }

  @Override
  public void inject(SendFeedBackActivity activity) {
    injectSendFeedBackActivity(activity);
  }

  @Override
  public void inject(CountriesFragment fragment) {
    injectCountriesFragment(fragment);
  }

  @Override
  public void inject(CitiesFragment fragment) {
    injectCitiesFragment(fragment);
  }

  @Override
  public void inject(DistrictsFragment fragment) {
    injectDistrictsFragment(fragment);
  }

  @Override
  public void inject(ParentCategoriesMenuFragment fragment) {
    injectParentCategoriesMenuFragment(fragment);
  }

  @Override
  public void inject(CategoriesMenuFragment fragment) {
    injectCategoriesMenuFragment(fragment);
  }

  @Override
  public void inject(FoodMenuFragment fragment) {
    injectFoodMenuFragment(fragment);
  }

  @Override
  public void inject(BasketFragment fragment) {
    injectBasketFragment(fragment);
  }

  @Override
  public void inject(PersonalInfoFragment fragment) {
    injectPersonalInfoFragment(fragment);
  }

  @Override
  public void inject(SalesFragment fragment) {
    injectSalesFragment(fragment);
  }

  @Override
  public void inject(HistoryListFragment fragment) {
    injectHistoryListFragment(fragment);
  }

  @Override
  public void inject(HistoryOrderDetailsFragment fragment) {
    injectHistoryOrderDetailsFragment(fragment);
  }

  @Override
  public void inject(FeedBackListFragment fragment) {
    injectFeedBackListFragment(fragment);
  }

  @Override
  public void inject(SendFeedBackFragment fragment) {
    injectSendFeedBackFragment(fragment);
  }

  @Override
  public void inject(NotificationListFragment fragment) {
    injectNotificationListFragment(fragment);
  }

  @Override
  public void inject(AboutFragment fragment) {
    injectAboutFragment(fragment);
  }

  @Override
  public void inject(ChatMainFragment fragment) {
    injectChatMainFragment(fragment);
  }

  @Override
  public void inject(EmptyFragment fragment) {
    injectEmptyFragment(fragment);
  }

  @Override
  public void inject(AbsPersonalInfoView view) {
    injectAbsPersonalInfoView(view);
  }

  @Override
  public void inject(PreOrderView view) {
    injectPreOrderView(view);
  }

  /**
   * Globals is filled through its members injector instead of by direct field assignment. The
   * version manager is new on each call, while the DAO is the cached one.
   */
  private Globals injectGlobals(Globals instance) {
    Globals_MembersInjector.injectSettingsDao(instance, providerSettingsDaoProvider.get());
    Globals_MembersInjector.injectChangeVersionManager(instance, getChangeVersionAppManager());
    return instance;
  }

  /**
   * One of the two targets, with AbsPersonalInfoView, handed the DataBaseHelper itself rather than
   * only the DAO.
   */
  private UpdateDataService injectUpdateDataService(UpdateDataService instance) {
    UpdateDataService_MembersInjector.injectNorneNoController(
        instance, norneNoControllerProvider.get());
    UpdateDataService_MembersInjector.injectDataBaseHelper(
        instance, providerDataBaseHelperProvider.get());
    return instance;
  }

  /**
   * Fields are assigned directly from another package, which compiles only while they stay public
   * on LocationActivity.
   */
  private LocationActivity injectLocationActivity(LocationActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  /**
   * MainActivity receives the most: the shared Basket and SettingsDao, a new controller, and one
   * new instance of each of the three commands per injection.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    instance.basket = provideBasketProvider.get();
    instance.getFoodItemsCommand = getFoodItemsCommandProvider.get();
    instance.getSettingsCommand = getSettingsCommandProvider.get();
    instance.checkVersionAppCommand = checkVersionAppCommandProvider.get();
    return instance;
  }

  /**
   * Only the controller is set; no other field of this activity is touched.
   */
  private CategoriesMenuActivity injectCategoriesMenuActivity(CategoriesMenuActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private FoodsMenuActivity injectFoodsMenuActivity(FoodsMenuActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private ModifiersActivity injectModifiersActivity(ModifiersActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    instance.basket = provideBasketProvider.get();
    return instance;
  }

  private PersonalInfoActivity injectPersonalInfoActivity(PersonalInfoActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private WebPaymentActivity injectWebPaymentActivity(WebPaymentActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private HistoryOrderDetailsActivity injectHistoryOrderDetailsActivity(HistoryOrderDetailsActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private SendFeedBackActivity injectSendFeedBackActivity(SendFeedBackActivity instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  /**
   * For example, injecting CountriesFragment and then CitiesFragment gives both the same Basket
   * but two different controllers, each with its own spice manager.
   */
  private CountriesFragment injectCountriesFragment(CountriesFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private CitiesFragment injectCitiesFragment(CitiesFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private DistrictsFragment injectDistrictsFragment(DistrictsFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private ParentCategoriesMenuFragment injectParentCategoriesMenuFragment(ParentCategoriesMenuFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private CategoriesMenuFragment injectCategoriesMenuFragment(CategoriesMenuFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private FoodMenuFragment injectFoodMenuFragment(FoodMenuFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private BasketFragment injectBasketFragment(BasketFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private PersonalInfoFragment injectPersonalInfoFragment(PersonalInfoFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private SalesFragment injectSalesFragment(SalesFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private HistoryListFragment injectHistoryListFragment(HistoryListFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  /**
   * The only fragment given a command. Its GetFoodItemsCommand is a different object from
   * MainActivity's, though both share the one SettingsDao.
   */
  private HistoryOrderDetailsFragment injectHistoryOrderDetailsFragment(HistoryOrderDetailsFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.getFoodItemsCommand = getFoodItemsCommandProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private FeedBackListFragment injectFeedBackListFragment(FeedBackListFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private SendFeedBackFragment injectSendFeedBackFragment(SendFeedBackFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private NotificationListFragment injectNotificationListFragment(NotificationListFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  private AboutFragment injectAboutFragment(AboutFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private ChatMainFragment injectChatMainFragment(ChatMainFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private EmptyFragment injectEmptyFragment(EmptyFragment instance) {
    instance.basket = provideBasketProvider.get();
    instance.norneNoController = norneNoControllerProvider.get();
    return instance;
  }

  /**
   * This overload runs only when the argument's declared type is AbsPersonalInfoView; a
   * PreOrderView argument goes to injectPreOrderView.
   */
  private AbsPersonalInfoView injectAbsPersonalInfoView(AbsPersonalInfoView instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    instance.dataBaseHelper = providerDataBaseHelperProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  private PreOrderView injectPreOrderView(PreOrderView instance) {
    instance.norneNoController = norneNoControllerProvider.get();
    instance.settingsDao = providerSettingsDaoProvider.get();
    return instance;
  }

  /**
   * Collects the modules before building. Each setter rejects null at once and returns the builder
   * for chaining.
   */
  public static final class Builder {
    private AppModule appModule;

    private DataBaseDaggerModule dataBaseDaggerModule;

    private Builder() {}

    /**
     * AppModule wraps the Application and Basket given to its constructor and has no default, so
     * build throws IllegalStateException without it. DataBaseDaggerModule falls back to a new
     * no-argument instance.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (dataBaseDaggerModule == null) {
        this.dataBaseDaggerModule = new DataBaseDaggerModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module fails
      // here instead of slipping through to build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder dataBaseDaggerModule(DataBaseDaggerModule dataBaseDaggerModule) {
      this.dataBaseDaggerModule = Preconditions.checkNotNull(dataBaseDaggerModule);
      return this;
    }
  }

  /**
   * Stands for the AppModule_ProvideContextFactory Dagger would generate for the module method.
   */
  private static final class AppModule_ProvideContextFactory implements Factory<Context> {
    /**
     * The module whose provideContext runs on each get(). Caching comes from the DoubleCheck
     * wrapping in initialize, not from this class.
     */
    private final AppModule module;

    private AppModule_ProvideContextFactory(AppModule module) {
      this.module = module;
    }

    @Override
    public Context get() {
      // checkNotNull turns a null from the module into a NullPointerException with this message,
      // instead of handing null to targets.
      return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static create matches the other factories, so initialize builds every provider the same way.
     */
    static AppModule_ProvideContextFactory create(AppModule module) {
      return new AppModule_ProvideContextFactory(module);
    }
  }

  /**
   * Stands for the AppModule_ProvideBasketFactory Dagger would generate for the module method.
   */
  private static final class AppModule_ProvideBasketFactory implements Factory<Basket> {
    private final AppModule module;

    private AppModule_ProvideBasketFactory(AppModule module) {
      this.module = module;
    }

    @Override
    public Basket get() {
      // Returns the Basket that AppModule holds. Behind the DoubleCheck wrapper, the module is
      // asked only once per component.
      return Preconditions.checkNotNull(module.provideBasket(), "Cannot return null from a non-@Nullable @Provides method");
    }

    static AppModule_ProvideBasketFactory create(AppModule module) {
      return new AppModule_ProvideBasketFactory(module);
    }
  }
}
