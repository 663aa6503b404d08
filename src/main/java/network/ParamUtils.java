package network;

import com.torrora.android.sdk.SDKImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamUtils
{
    /** The request's fields with the product code added and null values dropped. */
    public static Map<String, String> build(Map<String, ?> params)
    {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("productCode", SDKImpl.getInstance().getProductCode());
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) out.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return out;
    }
}
