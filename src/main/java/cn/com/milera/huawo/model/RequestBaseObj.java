package cn.com.milera.huawo.model;

import cn.com.milera.huawo.util.GsonUtil;

public class RequestBaseObj {
    @Override
    public String toString() {
        return GsonUtil.getGsonObject().toJson(this);
    }
}
