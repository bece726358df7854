package hu.ralnovik.activities;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the screen tests: each test starts and ends without the app's singletons
 * (OptionsTestSupport.resetSingletons). A subclass's @Before runs after this one's, its @After before.
 */
public abstract class FreshAppTest {

    @Before
    public void startWithoutSingletons() {
        OptionsTestSupport.resetSingletons();
    }

    @After
    public void endWithoutSingletons() {
        OptionsTestSupport.resetSingletons();
    }
}
