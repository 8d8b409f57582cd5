/*
 * Searches users by name by giving UserListOperator a search URL that carries the username query.
 */
package cn.com.milera.huawo.internet;

public class SearchOperator extends UserListOperator{
    public static final String NEW_USER_URL = "http://api.sketchservice.example/users/search";

    public SearchOperator(String userName, String token) {
        super(NEW_USER_URL + "?username=" + userName, token);
    }
}
