import org.junit.After;

/** A test of the running game: it ends the game it started, and fails if the game printed a fault. */
public abstract class GameTest {
    protected Phone p;

    @After
    public void end() throws Exception {
        // p is null when Phone.start threw in a @Before, and then there is nothing to stop.
        if (this.p != null) {
            this.p.stop();
        }
    }
}
