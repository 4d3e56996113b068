package com.torroto.model;

/**
 * The version check result: 1 = up to date, 2 = optional update, 3 = forced update.
 */
public class AppVersion {

    private final int status;

    public AppVersion(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
