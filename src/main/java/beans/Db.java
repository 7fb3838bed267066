package beans;

import at.favre.lib.crypto.bcrypt.BCrypt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds at most one open connection; connectDB must succeed before getUser is called, since
 * getUser uses the field directly.
 */
public class Db {

    private Connection connection;

    /**
     * Looks up a user by name and checks the password against the stored bcrypt hash
     *
     * @param username The name of the user
     * @param password The plain password to check
     * @return the user if the password matches, otherwise null
     */
    public User getUser(String username, String password) throws SQLException {
        User result = null;
        PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM t_user where name = ?;");
        preparedStatement.setString(1, username);
        ResultSet resultSet = preparedStatement.executeQuery();
        // Only the first row with this name is checked; any further rows with the same name are
        // ignored.
        if (resultSet.next()) {
            // The stored hash carries its own salt and cost, so only the plain password is passed
            // in. A null password throws NullPointerException, not SQLException.
            BCrypt.Result passResult = BCrypt.verifyer().verify(password.toCharArray(), resultSet.getString("Password").toCharArray());
            // A wrong password and an unknown name both return null, so callers cannot tell them
            // apart.
            if(passResult.verified){
                result = new User(resultSet.getString("AvatarPath"), resultSet.getInt("PK_User"), resultSet.getString("name"));
            }
        }
        resultSet.close();
        preparedStatement.close();
        return result;
    }

    /**
     * Connect with database
     *
     * @param url The url to connect with the database
     * @param user The user name for the database
     * @param passwd The password of the database
     * @return true: if connection is successful, false: if is not
     */
    public boolean connectDB(String url, String user, String passwd) {
        boolean ok = false;
        try {
            // When already connected, this returns false and keeps the existing connection.
            if (connection == null) {
                Class.forName("com.mysql.jdbc.Driver");
                connection = DriverManager.getConnection(url, user, passwd);
                ok = true;
            }
        } catch (SQLException e) {
            Logger.getLogger(Db.class.getName()).log(Level.SEVERE, null, e);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Db.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ok;
    }

    /**
     * Closes database connection
     * @return true: if connection is closed, false: if was not opened or closing failed
     */
    public boolean disconnectDB() {
        boolean ok = false;
        if (connection != null) {
            try {
                connection.close();
                // Clearing the field lets connectDB open a new connection later; if close throws,
                // the field stays set.
                connection = null;
                ok = true;
            } catch (SQLException ex) {
                Logger.getLogger(Db.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return ok;
    }

}
