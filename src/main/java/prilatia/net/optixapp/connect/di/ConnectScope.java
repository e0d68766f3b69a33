/*
 * Runtime-retained Dagger scope annotation applied to ConnectComponent.
 */
package prilatia.net.optixapp.connect.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConnectScope {
}
