/*
 * Supplies a primary host, a backup host and an app key to the client configuration.
 */
package com.app.http;

public interface HostConfig {
    String getHost();

    String getBackupHost();

    String getAppKey();
}
