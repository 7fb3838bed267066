/*
 * Runs the login endpoint in a Jersey test container built from ApplicationConfig and checks its
 * JSON answers against the 133Test MySQL database. setUp inserts a test-alice row into t_user for
 * each test, and tearDown deletes it by key through one shared JDBC connection. The tests cover
 * right and wrong passwords, an unknown name, a missing table and a locked account. The last two
 * alter the database and undo the change in finally blocks.
 */
package rest;

import at.favre.lib.crypto.bcrypt.BCrypt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.ws.rs.core.Application;

import org.glassfish.jersey.test.JerseyTest;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Needs the database that src/main/sql/start-db.sh starts
 */
public class LoginResourceTest extends JerseyTest {

    /**
     * The test's own connection, separate from any the resource opens; closed in tearDown.
     */
    private Connection connection;

    /**
     * Generated key of the row from setUp, deleted in tearDown and compared with the pk in the
     * answer.
     */
    private int pk;

    @Override
    protected Application configure() {
        return new ApplicationConfig();
    }

    @BeforeEach
    @Override
    public void setUp() throws Exception {
        super.setUp();
        connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/133Test", "root", "");
        PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO t_user (name, Password, AvatarPath) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        insert.setString(1, "test-alice");
        // Cost 4 keeps hashing fast; because only the BCrypt hash is stored, the resource must
        // verify passwords with BCrypt.
        insert.setString(2, BCrypt.withDefaults().hashToString(4, "secret".toCharArray()));
        insert.setString(3, "img/alice.png");
        insert.executeUpdate();
        ResultSet keys = insert.getGeneratedKeys();
        keys.next();
        pk = keys.getInt(1);
    }

    @AfterEach
    @Override
    public void tearDown() throws Exception {
        PreparedStatement delete = connection.prepareStatement("DELETE FROM t_user WHERE PK_User = ?");
        delete.setInt(1, pk);
        delete.executeUpdate();
        connection.close();
        super.tearDown();
    }

    private String checkUser(String username, String password) {
        return target("login/checkUser").queryParam("username", username).queryParam("password", password)
                .request().get(String.class);
    }

    @Test
    public void userLogsInWithRightPasswordOnly() {
        JSONObject user = new JSONObject(checkUser("test-alice", "secret"));
        assertEquals("test-alice", user.getString("username"));
        assertEquals(pk, user.getInt("pk"));
        assertEquals("img/alice.png", user.getString("image"));
        // A wrong password yields the JSON literal null, which arrives as the four-character
        // string "null".
        assertEquals("null", checkUser("test-alice", "wrong"));
    }

    @Test
    public void unknownNameAnswersNull() {
        assertEquals("null", checkUser("test-nobody", "secret"));
    }

    private int threadsConnected() throws Exception {
        // Threads_connected counts open client connections, including this test's own.
        ResultSet status = connection.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
        status.next();
        return status.getInt(2);
    }

    @Test
    public void sqlErrorAnswersErrorObjectAndClosesTheConnection() throws Exception {
        int before = threadsConnected();
        Statement statement = connection.createStatement();
        // With the table renamed, the resource's query fails, and its error text names t_user.
        statement.execute("RENAME TABLE t_user TO t_user_away");
        try {
            assertTrue(new JSONObject(checkUser("test-alice", "secret")).getString("error").contains("t_user"));
        } finally {
            statement.execute("RENAME TABLE t_user_away TO t_user");
        }
        // Polls for up to five seconds (50 tries of 100 ms) until the resource's connection is
        // gone.
        for (int i = 0; i < 50 && threadsConnected() > before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before, threadsConnected());
    }

    @Test
    public void refusedConnectionAnswersErrorObject() throws Exception {
        Statement statement = connection.createStatement();
        // Locking the shared root account refuses the resource's new connection, while this
        // already open connection can still unlock it.
        statement.execute("ALTER USER CURRENT_USER() ACCOUNT LOCK");
        try {
            assertTrue(new JSONObject(checkUser("test-alice", "secret")).has("error"));
        } finally {
            statement.execute("ALTER USER CURRENT_USER() ACCOUNT UNLOCK");
        }
    }
}
