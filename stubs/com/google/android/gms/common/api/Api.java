// Stand-in for Google Play services' API key (com.google.android.gms.common.api.Api): names a service
// (sign-in, games) that a client is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
