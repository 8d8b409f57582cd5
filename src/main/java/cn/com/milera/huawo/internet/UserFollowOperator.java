/*
 * Follows a user by id: ResponseBaseOperator POSTs an empty body to USER_URL/{id}/follow with the
 * token.
 */
package cn.com.milera.huawo.internet;

public class UserFollowOperator extends ResponseBaseOperator {
    public static final String USER_URL = "http://api.sketchservice.example/user";
    int userId;

    public UserFollowOperator(int userId, String token) {
        super(token);
        this.userId = userId;
    }

    @Override
    protected String getUrl() {
        return USER_URL + "/" + userId + "/follow";
    }

}
