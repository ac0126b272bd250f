package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Api (play-services-base, not on the class path):
 * names an API a GoogleApiClient is built with, and the type of its options.
 */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
