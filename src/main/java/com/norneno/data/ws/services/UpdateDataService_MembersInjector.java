/*
 * Sets the controller and database-helper fields on an UpdateDataService that already exists
 * instead of constructing one. Each injectMembers call asks each stored provider once and hands
 * the value to a static setter that writes the field directly.
 */
package com.norneno.data.ws.services;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.domain.controller.NorneNoController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateDataService_MembersInjector implements MembersInjector<UpdateDataService> {
  private final Provider<NorneNoController> norneNoControllerProvider;

  private final Provider<DataBaseHelper> dataBaseHelperProvider;

  public UpdateDataService_MembersInjector(
      Provider<NorneNoController> norneNoControllerProvider,
      Provider<DataBaseHelper> dataBaseHelperProvider) {
    this.norneNoControllerProvider = norneNoControllerProvider;
    this.dataBaseHelperProvider = dataBaseHelperProvider;
  }

  public static MembersInjector<UpdateDataService> create(
      Provider<NorneNoController> norneNoControllerProvider,
      Provider<DataBaseHelper> dataBaseHelperProvider) {
    return new UpdateDataService_MembersInjector(norneNoControllerProvider, dataBaseHelperProvider);
  }

  @Override
  public void injectMembers(UpdateDataService instance) {
    // The controller is fetched and assigned before the helper, so if the second provider throws,
    // the controller field is already set.
    injectNorneNoController(instance, norneNoControllerProvider.get());
    injectDataBaseHelper(instance, dataBaseHelperProvider.get());
  }

  /**
   * Static setters let a caller with ready values set the fields without going through the
   * providers.
   */
  public static void injectNorneNoController(UpdateDataService instance,
      NorneNoController norneNoController) {
    instance.norneNoController = norneNoController;
  }

  public static void injectDataBaseHelper(UpdateDataService instance,
      DataBaseHelper dataBaseHelper) {
    instance.dataBaseHelper = dataBaseHelper;
  }
}
