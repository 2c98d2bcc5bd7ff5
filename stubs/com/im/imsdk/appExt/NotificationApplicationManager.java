// Stand-in for the IM SDK (com.im.imsdk): records the enterprise applications of each tenant and
// the IM group their notices arrive in (one record per tenant and application type). The notice
// groups of one application, in all the user's tenants, are one chat: its NotificationApplicationType
// name, of tenant 0.
package com.im.imsdk.appExt;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationApplicationManager {
    private static final Map<String, String> imGroupIdByTenantAndType = new ConcurrentHashMap<>();

    private NotificationApplicationManager() {}

    public static void addApplication(int tenantId, int applicationType, String imGroupID) {
        imGroupIdByTenantAndType.put(tenantId + ":" + applicationType, imGroupID == null ? "" : imGroupID);
    }

    /** The notice groups, by tenant, of the application named appName; empty for other names. */
    public static Map<Integer, String> getImGroupIds(String appName) {
        Map<Integer, String> groups = new TreeMap<>();
        for (NotificationApplicationType t : NotificationApplicationType.values()) {
            if (!t.name().equals(appName)) continue;
            for (Map.Entry<String, String> e : imGroupIdByTenantAndType.entrySet()) {
                String[] key = e.getKey().split(":");
                if (Integer.parseInt(key[1]) == t.type) groups.put(Integer.parseInt(key[0]), e.getValue());
            }
        }
        return groups;
    }

    /** The NotificationApplicationType name of the application whose notices come in the tenant's group, or null. */
    public static String getAppName(String imGroupID, int tenantId) {
        for (Map.Entry<String, String> e : imGroupIdByTenantAndType.entrySet()) {
            String[] key = e.getKey().split(":");
            if (e.getValue().equals(imGroupID) && Integer.parseInt(key[0]) == tenantId) {
                NotificationApplicationType t = NotificationApplicationType.fromType(Integer.parseInt(key[1]));
                return t == null ? null : t.name();
            }
        }
        return null;
    }
}
