/*
 * Scope for the SDK component: scoped bindings are created once per component.
 */
package com.estimote.scanning_sdk.dagger

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class EstimoteScanningSdkScope
