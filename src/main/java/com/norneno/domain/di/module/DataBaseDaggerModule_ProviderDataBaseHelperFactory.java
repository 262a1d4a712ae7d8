/*
 * Obtains a DataBaseHelper by calling the module's providerDataBaseHelper method with a Context
 * and rejects a null result. get takes the Context from the stored provider, while the static
 * proxy method takes both the module and the Context directly.
 */
package com.norneno.domain.di.module;

import android.content.Context;

import com.norneno.data.db.DataBaseHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataBaseDaggerModule_ProviderDataBaseHelperFactory implements Factory<DataBaseHelper> {
  private final DataBaseDaggerModule module;

  private final Provider<Context> contextProvider;

  public DataBaseDaggerModule_ProviderDataBaseHelperFactory(DataBaseDaggerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataBaseHelper get() {
    // A null from the module throws NullPointerException with this message instead of handing a
    // null to whatever injects the helper.
    return Preconditions.checkNotNull(module.providerDataBaseHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataBaseDaggerModule_ProviderDataBaseHelperFactory create(
      DataBaseDaggerModule module, Provider<Context> contextProvider) {
    return new DataBaseDaggerModule_ProviderDataBaseHelperFactory(module, contextProvider);
  }

  /**
   * Applies the same check without a provider, for callers that already hold a Context.
   */
  public static DataBaseHelper proxyProviderDataBaseHelper(DataBaseDaggerModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.providerDataBaseHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
