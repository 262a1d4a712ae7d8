/*
 * Supplies NorneNoController instances for dependency injection, taking each collaborator from its
 * own provider at the moment get is called rather than when the factory is created.
 */
package com.norneno.domain.controller;

import android.content.Context;

import com.norneno.data.db.DataBaseHelper;
import com.norneno.domain.Basket;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds NorneNoController from a Context, a DataBaseHelper and a Basket. The providers are
 * passed to the constructor in that same order.
 */
public final class NorneNoController_Factory implements Factory<NorneNoController> {
  private final Provider<Context> contextProvider;

  private final Provider<DataBaseHelper> dataBaseHelperProvider;

  private final Provider<Basket> basketProvider;

  public NorneNoController_Factory(Provider<Context> contextProvider,
      Provider<DataBaseHelper> dataBaseHelperProvider, Provider<Basket> basketProvider) {
    this.contextProvider = contextProvider;
    this.dataBaseHelperProvider = dataBaseHelperProvider;
    this.basketProvider = basketProvider;
  }

  @Override
  public NorneNoController get() {
    // Java evaluates the arguments left to right, so the context is fetched first, then the
    // database helper, then the basket. Each get call yields a new controller, though the
    // providers decide whether the helper and basket are shared.
    return new NorneNoController(contextProvider.get(), dataBaseHelperProvider.get(), basketProvider.get());
  }

  public static NorneNoController_Factory create(Provider<Context> contextProvider,
      Provider<DataBaseHelper> dataBaseHelperProvider, Provider<Basket> basketProvider) {
    return new NorneNoController_Factory(contextProvider, dataBaseHelperProvider, basketProvider);
  }
}
