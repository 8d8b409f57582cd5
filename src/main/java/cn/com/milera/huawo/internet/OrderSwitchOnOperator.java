/*
 * Supplies the GET method and the URL for turning the order switch on, and passes the token to
 * ResponseBaseOperator.
 */
package cn.com.milera.huawo.internet;

public class OrderSwitchOnOperator extends ResponseBaseOperator {
    public static final String DRAWING_URL = "http://api.hw.milera.com.cn/setting";

    @Deprecated
    public OrderSwitchOnOperator(int userId, String token) {
        super(token);
    }

    public OrderSwitchOnOperator(String token){
        super(token);
    }

    @Override
    protected String getMethod() {
        return InternetUtil.GET;
    }


    @Override
    protected String getUrl() {
        return "http://api.hw.milera.com.cn/setting/onOrderswitch";
    }


}
