package com.ixdadex.busapp;

import com.ixdadex.busapp.stubs.BookingServiceStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Each test runs against a fresh booking and payment service stand-in. */
public abstract class ServiceStubTest {
    protected BookingServiceStub stub;
    protected MainApplication app;

    @Before
    public void startStub() throws Exception {
        stub = TestSupport.startStub();
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStub() {
        stub.stop();
    }
}
