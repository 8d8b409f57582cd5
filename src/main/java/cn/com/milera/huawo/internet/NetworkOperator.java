/*
 * Base for one-shot API requests. Subclasses implement doRequest, call InternetUtil, and then
 * apply the two checkError overloads: first to the raw response, then to the parsed envelope.
 */
package cn.com.milera.huawo.internet;

import cn.com.milera.huawo.model.HttpResponse;

public abstract class NetworkOperator<T> {
    public abstract T doRequest() throws RequestFailException;

    /**
     * Prefixes baseUrl unless url already contains it anywhere: "/users/7" becomes baseUrl +
     * "/users/7", while a full URL is kept.
     */
    protected static String fixUrl(String baseUrl, String url) {
        if (!url.contains(baseUrl)) {
            return baseUrl + url;
        }
        return url;
    }

    /**
     * Only status 200 passes; a null response throws without an attached response.
     */
    protected void checkError(InternetUtil.InternetResponse ret) throws RequestFailException {
        if (ret == null) {
            throw new RequestFailException();
        } else {
            if (ret.getResponseCode() != 200){
                throw new RequestFailException(ret);
            }
        }

    }

    protected void checkError(HttpResponse<? extends Object> obj) throws RequestFailException {
        if (obj == null) {
            throw new RequestFailException(new InternetUtil.InternetResponse(500, "unknown error"));
        }
    }
}
