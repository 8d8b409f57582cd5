/*
 * Accepts an order by POSTing the order id and user id to the fixed acceptOrder endpoint with the
 * caller's token, then parses the reply into an OrderResponse. The constructor only stores values.
 * doRequest builds the body, checks the raw response, decodes the HttpResponse envelope with the
 * shared SimpleGson instance, checks the envelope and returns its payload.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.OrderResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class AcceptOrderOperator extends NetworkOperator<OrderResponse> {
	
	public static final String ORDER_URL = "http://api.sketchapp.example/order/acceptOrder";
	String token;
	
	int orderId, userId;
	
	/**
	 * Request body. The SerializedName keys fix the JSON names orderId and userId when Gson writes
	 * it, so renaming the Java fields does not change the wire format.
	 */
	private class AOrder extends RequestBaseObj {
		@SerializedName("orderId")
		int orderId;
		
		@SerializedName("userId")
		int userId;
	}

	public AcceptOrderOperator(int orderId, int userId, String token) {
		this.token = token;
		this.orderId = orderId;
		this.userId = userId;
	}

	@Override
	public OrderResponse doRequest() throws RequestFailException {
		String url = ORDER_URL;
		AOrder payOrderId = new AOrder();
		payOrderId.orderId = orderId;
		payOrderId.userId = userId;
		
		InternetUtil.InternetResponse response = InternetUtil.performCall(url,
				payOrderId.toString(), token, "POST");
		checkError(response);
		Log.d("accepting", response.getResponseString());
		HttpResponse<OrderResponse> httpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<OrderResponse>>() {
				}.getType());
		checkError(httpResponse);
		Log.d("accepting", httpResponse.getResponse().toString());
		return httpResponse.getResponse();
	}

}
