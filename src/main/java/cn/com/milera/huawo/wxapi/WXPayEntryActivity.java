package cn.com.milera.huawo.wxapi;

import com.ixtenor.acommon.lang.CommonLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat starts this screen with the result of a pay request. It keeps the result for the pay
 * screen, which reads it when it resumes, and closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * The last WeChat pay result, true when paid. Reading it clears it, so a result is acted on
     * once.
     */
    public static class BadPayResult {

        private static Boolean sResult;

        private static synchronized void setBadPayResult(Boolean result) {
            sResult = result;
        }

        public static synchronized Boolean getBadPayResult() {
            Boolean result = sResult;
            sResult = null;
            return result;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        CommonLog.d(TAG + " onResp type " + baseResp.getType() + ", errCode " + baseResp.errCode);
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            BadPayResult.setBadPayResult(baseResp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        finish();
    }
}
