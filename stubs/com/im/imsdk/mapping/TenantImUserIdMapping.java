// Stand-in for the IM SDK (com.im.imsdk): which IM user id the signed-in user has in each tenant
// (filled by the app; the SDK reads it to tell which tenant an IM event is for).
package com.im.imsdk.mapping;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TenantImUserIdMapping {
    public static final Map<Integer, String> tenantIdImUserIdMap = Collections.synchronizedMap(new HashMap<>());

    private TenantImUserIdMapping() {}

    /** The tenant in which the signed-in user has imUserId; 0 when none. */
    public static int getTenantIdByImUserId(String imUserId) {
        synchronized (tenantIdImUserIdMap) {
            for (Map.Entry<Integer, String> e : tenantIdImUserIdMap.entrySet()) {
                if (e.getValue() != null && e.getValue().equals(imUserId)) return e.getKey();
            }
        }
        return 0;
    }

    /** The signed-in user is in the tenant. */
    public static boolean containsKey(int tenantId) {
        return tenantIdImUserIdMap.containsKey(tenantId);
    }
}
