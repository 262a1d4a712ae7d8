/*
 * Sets the settings DAO and version-change manager fields on an existing Globals object.
 * injectMembers asks each provider once per call and passes the result to a static setter that
 * assigns the field directly, with no null check.
 */
package com.norneno.domain;

import com.norneno.data.db.dao.SettingsDao;
import com.norneno.domain.managers.ChangeVersionAppManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Globals_MembersInjector implements MembersInjector<Globals> {
  private final Provider<SettingsDao> settingsDaoProvider;

  private final Provider<ChangeVersionAppManager> changeVersionManagerProvider;

  public Globals_MembersInjector(Provider<SettingsDao> settingsDaoProvider,
      Provider<ChangeVersionAppManager> changeVersionManagerProvider) {
    this.settingsDaoProvider = settingsDaoProvider;
    this.changeVersionManagerProvider = changeVersionManagerProvider;
  }

  public static MembersInjector<Globals> create(Provider<SettingsDao> settingsDaoProvider,
      Provider<ChangeVersionAppManager> changeVersionManagerProvider) {
    return new Globals_MembersInjector(settingsDaoProvider, changeVersionManagerProvider);
  }

  @Override
  public void injectMembers(Globals instance) {
    // The settings DAO is fetched and assigned first, so a failure in the second provider leaves
    // only this field set.
    injectSettingsDao(instance, settingsDaoProvider.get());
    injectChangeVersionManager(instance, changeVersionManagerProvider.get());
  }

  /**
   * Usable without a provider instance, and it overwrites any earlier value.
   */
  public static void injectSettingsDao(Globals instance, SettingsDao settingsDao) {
    instance.settingsDao = settingsDao;
  }

  public static void injectChangeVersionManager(Globals instance,
      ChangeVersionAppManager changeVersionManager) {
    instance.changeVersionManager = changeVersionManager;
  }
}
