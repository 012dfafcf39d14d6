package it.mahd.taxidriver.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DDApplicationTest {

    @Test
    public void settingsSurviveANewApplicationInstance() {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        app.Token.setValue("abc");
        DDApplication again = new DDApplication();
        again.attachBaseContext(app.getBaseContext());
        assertEquals("abc", again.Token.getValue());
    }
}
