/*
 * Supplies a CheckVersionAppCommand built from a Context, and each get call constructs a new
 * command from whatever the Context provider returns at that moment.
 */
package com.norneno.domain.command;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckVersionAppCommand_Factory implements Factory<CheckVersionAppCommand> {
  private final Provider<Context> contextProvider;

  public CheckVersionAppCommand_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CheckVersionAppCommand get() {
    return new CheckVersionAppCommand(contextProvider.get());
  }

  /**
   * Only wraps the provider, so no Context is read here.
   */
  public static CheckVersionAppCommand_Factory create(Provider<Context> contextProvider) {
    return new CheckVersionAppCommand_Factory(contextProvider);
  }
}
