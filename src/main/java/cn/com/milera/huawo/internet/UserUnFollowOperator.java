/*
 * Supplies the unfollow URL for one user to ResponseBaseOperator, which holds the token from the
 * constructor. For example, id 7 gives USER_URL + "/7/unfollow".
 */
package cn.com.milera.huawo.internet;

public class UserUnFollowOperator extends ResponseBaseOperator {
	public static final String USER_URL = "http://api.service.example/user";
	int userId;
	public UserUnFollowOperator(int userId, String token) {
		super(token);
		this.userId = userId;
	}
	@Override
	protected String getUrl() {
		return USER_URL + "/" + userId + "/unfollow";
	}
}
