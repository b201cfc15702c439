package com.talmetec.teleyare;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.ProxySelector;

/**
 * The platform's Apache HttpClient (Android's own copy, which the app's uploads use) routes through the system's
 * proxy settings; the Maven copy in its place does not. This gives it the platform's route planner, so the uploads
 * reach the backend. Registered for all tests in robolectric.properties.
 */
@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class PlatformHttpClient {
    @RealObject
    AbstractHttpClient real;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
    }
}
