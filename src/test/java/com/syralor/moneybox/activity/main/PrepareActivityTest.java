package com.syralor.moneybox.activity.main;

import static org.junit.Assert.assertEquals;

import com.syralor.moneybox.TestSupport;
import com.syralor.moneybox.activity.account.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void freshInstallOpensLogin() {
        PrepareActivity prepare = TestSupport.launch(PrepareActivity.class);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(prepare).getComponent().getClassName());
    }
}
