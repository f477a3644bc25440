package co.brivalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.brivalix.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest
{
    @Test
    public void init() throws Exception
    {
        TestHost.unityActivity();
        assertEquals("OnSuccess", TestHost.init(TestHost.APP_ID));
        TestHost.waitFor(() -> TestHost.backend().messages.size() > 0);
        System.out.println(TestHost.backend().messages);
    }
}
