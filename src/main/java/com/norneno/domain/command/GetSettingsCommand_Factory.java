/*
 * Creates a new GetSettingsCommand each time get is called, using the Context and SettingsDao that
 * its two providers return at that call.
 */
package com.norneno.domain.command;

import android.content.Context;

import com.norneno.data.db.dao.SettingsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSettingsCommand_Factory implements Factory<GetSettingsCommand> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsDao> settingsDaoProvider;

  public GetSettingsCommand_Factory(Provider<Context> contextProvider,
      Provider<SettingsDao> settingsDaoProvider) {
    this.contextProvider = contextProvider;
    this.settingsDaoProvider = settingsDaoProvider;
  }

  @Override
  public GetSettingsCommand get() {
    return new GetSettingsCommand(contextProvider.get(), settingsDaoProvider.get());
  }

  /**
   * Holds the providers unchanged, and nothing is fetched from them until get runs.
   */
  public static GetSettingsCommand_Factory create(Provider<Context> contextProvider,
      Provider<SettingsDao> settingsDaoProvider) {
    return new GetSettingsCommand_Factory(contextProvider, settingsDaoProvider);
  }
}
