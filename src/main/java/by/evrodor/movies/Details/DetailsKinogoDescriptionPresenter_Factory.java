/*
 * Supplies DetailsKinogoDescriptionPresenter for dependency injection. Each get() asks the stored
 * Context provider for a context and builds a new presenter from it, so no instance is cached.
 */
package by.evrodor.movies.Details;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailsKinogoDescriptionPresenter_Factory
        implements Factory<DetailsKinogoDescriptionPresenter> {
  private final Provider<Context> contextProvider;

  public DetailsKinogoDescriptionPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DetailsKinogoDescriptionPresenter get() {
    return new DetailsKinogoDescriptionPresenter(contextProvider.get());
  }

  public static DetailsKinogoDescriptionPresenter_Factory create(
      Provider<Context> contextProvider) {
    return new DetailsKinogoDescriptionPresenter_Factory(contextProvider);
  }
}
