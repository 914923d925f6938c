// Stand-in for the quaberia ugpay SDK's com.quaberia.ugpay.utils.json.JsonUtils: hands on to fastjson.
package com.quaberia.ugpay.utils.json;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
