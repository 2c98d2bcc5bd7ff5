// Stand-in for the IM SDK (com.im.imsdk): records the enterprise applications of each tenant and
// the IM group their notices arrive in (one record per tenant and application type).
package com.im.imsdk.appExt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationApplicationManager {
    private static final Map<String, String> imGroupIdByTenantAndType = new ConcurrentHashMap<>();

    private NotificationApplicationManager() {}

    public static void addApplication(int tenantId, int applicationType, String imGroupID) {
        imGroupIdByTenantAndType.put(tenantId + ":" + applicationType, imGroupID == null ? "" : imGroupID);
    }
}
