package com.app.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 超时时间
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Timeout {

    /**
     * 连接超时 建立连接的时间
     */
    int connectTimeout() default 0;

    /**
     * 读超时 服务器接收到客户端请求，接收数据，发送到应用处理的时间
     */
    int readTimeout() default 0;

    /**
     * 写超时 客户端向服务器发送数据的时间
     */
    int writeTimeout() default 0;
}
