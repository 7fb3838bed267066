/*
 * Holds a verified user's avatar path, key and name, which Gson serializes to JSON.
 */
package beans;

public class User {

    private String image;

    private int pk;

    private String username;

    public User(String image, int pk, String username){
        this.image = image;
        this.pk = pk;
        this.username = username;
    }
}
