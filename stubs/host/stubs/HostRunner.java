// The Android host for tests and the start: Robolectric's runner, except that the Apache HTTP
// client classes come whole from httpclient (on a phone the platform's own client), not partly
// from android-all, whose framework keeps an old org.apache.http.conn.ssl.SSLSocketFactory that
// breaks HTTPS through DefaultHttpClient.
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
