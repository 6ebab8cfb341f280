/*
 * Kept at runtime and allowed only on types, so a module's listed interfaces can be read by
 * reflection.
 */
package com.kwai.sdk.init.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module class with the interfaces it provides.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleProvider {

    Class<?>[] interfaceClass();
}
