// Stand-in for the IM SDK (com.im.imsdk): the enterprise applications whose notices come as an
// IM conversation of their own; a chat of such an app is opened under the enum's name.
package com.im.imsdk.appExt;

public enum NotificationApplicationType {
    APPROVAL(1), SCHEDULE(2), MEETING(3), CLOUD_DRIVE(4), MAIL(5);

    public final int type;

    NotificationApplicationType(int type) {
        this.type = type;
    }

    /** The entry of this application type, or null when the type has none. */
    public static NotificationApplicationType fromType(int type) {
        for (NotificationApplicationType t : values()) {
            if (t.type == type) return t;
        }
        return null;
    }
}
