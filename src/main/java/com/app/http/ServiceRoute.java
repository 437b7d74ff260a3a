/*
 * Runtime-retained type annotation that describes a service route: a required name plus optional
 * host, path, group, timeout and enabled flag.
 */
package com.app.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceRoute {
    String name();

    String host() default "";

    String path() default "";

    String group() default "";

    int timeout() default -1;

    boolean enabled() default true;
}
