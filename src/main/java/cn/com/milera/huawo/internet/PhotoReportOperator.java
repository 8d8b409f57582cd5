/*
 * Reports a photo by id; getMethod is not overridden, so ResponseBaseOperator sends the report as
 * a POST with an empty body.
 */
package cn.com.milera.huawo.internet;

public class PhotoReportOperator extends ResponseBaseOperator {
    public static final String PHOTOS_REPORT_URL = "http://api.sketchservice.example/photos";
    int photoId;

    public PhotoReportOperator(int photoId, String token) {
        super(token);
        this.photoId = photoId;
    }


    @Override
    protected String getUrl() {
        return PHOTOS_REPORT_URL + "/" + photoId + "/report";
    }

}
