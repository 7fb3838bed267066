package rest;

import beans.Db;
import beans.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.SQLException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import org.json.JSONObject;

/**
 * REST Web Service
 *
 */
@Path("login")
public class LoginResource {

    @Context
    private UriInfo context;

    /**
     * Checks the given credentials against the database
     * @param username The name of the user
     * @param password The plain password of the user
     *
     * @return the user as JSON, or a JSON object with the error message
     */
    @Path("checkUser")
    @GET
    @Produces("application/json")
    public String checkUser(@QueryParam("username") String username, @QueryParam("password") String password) {
        Gson gson = new GsonBuilder().create();

        String result;
        Db db = new Db();
        try {
            if (!db.connectDB("jdbc:mysql://localhost:3306/133Test?serverTimezone=UTC", "root", "")) {
                throw new SQLException("Cannot connect to the database");
            }
            User user = db.getUser(username, password);
            // Gson writes a null user as the JSON literal null, so a failed login returns null
            // rather than an error object.
            result = gson.toJson(user);
        } catch (SQLException e) {
            // Only SQL errors are turned into an object with an "error" key holding the exception
            // message.
            JSONObject json = new JSONObject();
            json.put("error", e.getMessage());
            result = json.toString();
        } finally {
            db.disconnectDB();
        }
        return result;
    }
}
