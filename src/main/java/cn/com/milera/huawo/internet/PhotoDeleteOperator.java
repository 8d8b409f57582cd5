/*
 * Deletes one photo by id; it supplies only the URL and the DELETE verb, and
 * ResponseBaseOperator.doRequest does the call and parsing.
 */
package cn.com.milera.huawo.internet;

public class PhotoDeleteOperator extends ResponseBaseOperator{
    public static final String PHOTO_URL = "http://api.sketchservice.example/photos";
    int drawingId;

    public PhotoDeleteOperator(int drawingId, String token) {
        super(token);
        this.drawingId = drawingId;
    }

    @Override
    protected String getUrl() {
        return PHOTO_URL + "/" + drawingId;
    }

    @Override
    protected String getMethod() {
        return "DELETE";
    }
}
