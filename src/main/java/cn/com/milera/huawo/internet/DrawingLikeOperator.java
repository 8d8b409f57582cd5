/*
 * Likes a drawing by id. The token goes to ResponseBaseOperator, and only getUrl is overridden,
 * giving e.g. /drawings/5/like with the base class's method.
 */
package cn.com.milera.huawo.internet;

public class DrawingLikeOperator extends ResponseBaseOperator {
	public static final String DRAWING_URL = "http://api.sketchapp.example/drawings";
	int drawingId;

	public DrawingLikeOperator(int drawingId, String token) {
		super(token);
		this.drawingId = drawingId;
	}

	@Override
	protected String getUrl() {
		return DRAWING_URL + "/" + drawingId + "/like";
	}
}
