/*
 * Dagger factory that builds a new AddressSearchViewModel on every get(), passing in the
 * application object from its provider; create wraps a provider in such a factory.
 */
package prilatia.net.optixapp.activities.invoicing;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class AddressSearchViewModel_Factory implements Factory<AddressSearchViewModel> {
  private final Provider<PrilatiaApplication> appProvider;

  public AddressSearchViewModel_Factory(Provider<PrilatiaApplication> appProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public AddressSearchViewModel get() {
    // Nothing is cached: each call returns a separate view model instance.
    return new AddressSearchViewModel(appProvider.get());
  }

  public static Factory<AddressSearchViewModel> create(Provider<PrilatiaApplication> appProvider) {
    return new AddressSearchViewModel_Factory(appProvider);
  }
}
