package com.syralor.moneybox;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that talk to the server stand-in: a fresh one before each test (JUnit runs this
 * before a subclass's own @Before), stopped after it.
 */
public abstract class ServerTest {
    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** The same, with the demo merchant signed in before each test. */
    public abstract static class SignedIn extends ServerTest {
        @Before
        public void signIn() {
            TestSupport.signIn();
        }
    }
}
