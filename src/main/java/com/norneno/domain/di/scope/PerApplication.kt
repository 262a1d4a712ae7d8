/*
 * Scope for bindings held once per AppComponent instance.
 */
package com.norneno.domain.di.scope

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerApplication
