// Stand-in for the IM SDK (com.im.imsdk): a group as the IM server answers it to
// GET "<imUserId>/group/<groupId>" (for a meeting group, groupName is the meeting number).
package com.im.imsdk.group;

public class GroupInfo {
    public String groupName;
}
