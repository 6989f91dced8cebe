/*
 * Runs Robolectric tests in a sandbox that leaves org.apache.http to the ordinary test classpath
 * instead of instrumenting android-all's copy. Tests whose login goes over TLS through the app's
 * HttpClient pick it with @RunWith. Everything else comes from the parent configuration.
 */
package com.dorrarex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host for HTTPS through the app's HttpClient: the sandbox takes org.apache.http from the client
 * library the app is built with, not from android-all, whose leftover SSLSocketFactory that library
 * cannot use (a device's HttpClient brings its own).
 */
public class HttpsHostRunner extends RobolectricTestRunner {

    public HttpsHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Starts from the parent's configuration for this method, so its other exclusions and settings
     * are kept. It then adds a package exclusion and the one class exclusion on top of them.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // the class named too, because sandboxes are shared by configurations equal but for packages
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
