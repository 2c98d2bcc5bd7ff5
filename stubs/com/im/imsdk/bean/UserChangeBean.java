// Stand-in for the IM SDK (com.im.imsdk): the data of a "userChange" event from the IM server
// (a user of a tenant changed or left the company).
package com.im.imsdk.bean;

public class UserChangeBean {
    public String userId;
    public String imUserId;
    public int tenantId;
    public int workStatus;
}
