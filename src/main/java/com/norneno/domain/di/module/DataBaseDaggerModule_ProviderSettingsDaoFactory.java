/*
 * Produces the SettingsDao by passing a DataBaseHelper to the module's providerSettingsDao method,
 * so the DAO depends on the helper binding. get pulls the helper from its provider on each call,
 * and the static proxy accepts a helper already in hand.
 */
package com.norneno.domain.di.module;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.SettingsDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataBaseDaggerModule_ProviderSettingsDaoFactory implements Factory<SettingsDao> {
  private final DataBaseDaggerModule module;

  private final Provider<DataBaseHelper> dataBaseHelperProvider;

  public DataBaseDaggerModule_ProviderSettingsDaoFactory(DataBaseDaggerModule module,
      Provider<DataBaseHelper> dataBaseHelperProvider) {
    this.module = module;
    this.dataBaseHelperProvider = dataBaseHelperProvider;
  }

  @Override
  public SettingsDao get() {
    // Whether the same helper is reused depends on the helper provider. A null DAO fails here with
    // NullPointerException.
    return Preconditions.checkNotNull(module.providerSettingsDao(dataBaseHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataBaseDaggerModule_ProviderSettingsDaoFactory create(
      DataBaseDaggerModule module, Provider<DataBaseHelper> dataBaseHelperProvider) {
    return new DataBaseDaggerModule_ProviderSettingsDaoFactory(module, dataBaseHelperProvider);
  }

  /**
   * Performs the identical null check.
   */
  public static SettingsDao proxyProviderSettingsDao(DataBaseDaggerModule instance,
      DataBaseHelper dataBaseHelper) {
    return Preconditions.checkNotNull(instance.providerSettingsDao(dataBaseHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
