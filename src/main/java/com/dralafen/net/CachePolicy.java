/*
 * Runtime method annotation read by CacheCall and CacheInterceptor; the default maxAge of
 * Integer.MAX_VALUE milliseconds is about 24.8 days.
 */
package com.dralafen.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 缓存策略注释
 * <p>
 * 设置strategy，有效时间maxAge，单位为timeUnit（默认为毫秒）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CachePolicy {

    /**
     * 1: CACHE_ELSE_NETWORK，2: CACHE_THEN_NETWORK，8: NETWORK_ELSE_CACHE，小于等于0时直接请求网络
     */
    int strategy();

    long maxAge() default Integer.MAX_VALUE;

    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;


}
