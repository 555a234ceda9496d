package com.cmic.contactmanager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all still contains 22 legacy org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpParams,
 * params.HttpConnectionParams, conn.scheme.SocketFactory, ...). Inside the Robolectric sandbox those win over
 * httpclient 4.5.14 / httpcore 4.4.16, which breaks e.g. the https scheme of DefaultHttpClient
 * (IncompatibleClassChangeError). This runner makes the sandbox take org.apache.http.* from the test class path
 * instead (httpclient must come before android-all in the pom, so that its jars precede android-all there).
 */
public class HttpAwareTestRunner extends RobolectricTestRunner {
    public HttpAwareTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // the sandboxes are shared by configurations that are equal, and equality leaves out
                // the packages: a class, listed too, keeps this sandbox apart
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
