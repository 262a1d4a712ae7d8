/*
 * Yields a UserDao from the module's providerUserDao method, fed with a DataBaseHelper, and
 * refuses a null result. Both get and the static proxy apply the same non-null check and differ
 * only in where the module and helper come from.
 */
package com.norneno.domain.di.module;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.db.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataBaseDaggerModule_ProviderUserDaoFactory implements Factory<UserDao> {
  private final DataBaseDaggerModule module;

  private final Provider<DataBaseHelper> dataBaseHelperProvider;

  public DataBaseDaggerModule_ProviderUserDaoFactory(DataBaseDaggerModule module,
      Provider<DataBaseHelper> dataBaseHelperProvider) {
    this.module = module;
    this.dataBaseHelperProvider = dataBaseHelperProvider;
  }

  @Override
  public UserDao get() {
    // The helper is requested from its provider before the module method runs, so a failure in the
    // helper provider stops the DAO lookup.
    return Preconditions.checkNotNull(module.providerUserDao(dataBaseHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataBaseDaggerModule_ProviderUserDaoFactory create(DataBaseDaggerModule module,
      Provider<DataBaseHelper> dataBaseHelperProvider) {
    return new DataBaseDaggerModule_ProviderUserDaoFactory(module, dataBaseHelperProvider);
  }

  public static UserDao proxyProviderUserDao(DataBaseDaggerModule instance,
      DataBaseHelper dataBaseHelper) {
    return Preconditions.checkNotNull(instance.providerUserDao(dataBaseHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
