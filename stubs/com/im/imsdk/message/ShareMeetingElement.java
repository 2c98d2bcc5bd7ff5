// Stand-in for the IM SDK (com.im.imsdk): what a shared meeting message carries: its host and
// attendees are Attendees.
package com.im.imsdk.message;

import java.io.Serializable;

public class ShareMeetingElement {
    public static class Attendee implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
