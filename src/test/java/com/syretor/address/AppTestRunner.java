package com.syretor.address;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stand-ins of stubs/com/syretor/address/standin loaded once for
 * the whole JVM, outside the sandboxes, so that every test reaches the same running stand-ins.
 * org.json (plain Java) is shared too, so that a test can hand the stand-ins' Store JSON rows.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.syretor.address.standin")
                .doNotAcquirePackage("org.json")
                .build();
    }
}
