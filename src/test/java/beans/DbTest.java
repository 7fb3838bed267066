/*
 * Checks that Db answers false when disconnecting while unconnected, connecting to an unreachable
 * port or connecting a second time; needs MySQL on localhost:3306.
 */
package beans;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class DbTest {

    @Test
    public void connectAndDisconnectAnswerFalseWhenTheyCannot() {
        String url = "jdbc:mysql://localhost:3306/133Test";
        Db db = new Db();
        assertFalse(db.disconnectDB());
        assertFalse(db.connectDB("jdbc:mysql://localhost:1/133Test", "root", ""));
        assertTrue(db.connectDB(url, "root", ""));
        // The second connect fails because the first is still open.
        assertFalse(db.connectDB(url, "root", ""));
        assertTrue(db.disconnectDB());
    }
}
