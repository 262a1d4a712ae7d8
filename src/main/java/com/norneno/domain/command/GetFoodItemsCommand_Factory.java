/*
 * Builds a fresh GetFoodItemsCommand on every get call, reading a Context and a SettingsDao from
 * the stored providers and passing them to the constructor in that order.
 */
package com.norneno.domain.command;

import android.content.Context;

import com.norneno.data.db.dao.SettingsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetFoodItemsCommand_Factory implements Factory<GetFoodItemsCommand> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsDao> settingsDaoProvider;

  public GetFoodItemsCommand_Factory(Provider<Context> contextProvider,
      Provider<SettingsDao> settingsDaoProvider) {
    this.contextProvider = contextProvider;
    this.settingsDaoProvider = settingsDaoProvider;
  }

  @Override
  public GetFoodItemsCommand get() {
    // The Context provider is queried before the settings provider, so a failure in the first
    // means the second is never asked.
    return new GetFoodItemsCommand(contextProvider.get(), settingsDaoProvider.get());
  }

  public static GetFoodItemsCommand_Factory create(Provider<Context> contextProvider,
      Provider<SettingsDao> settingsDaoProvider) {
    return new GetFoodItemsCommand_Factory(contextProvider, settingsDaoProvider);
  }
}
