// Stand-in for Umeng social SDK 4.x's SocializeEntity (vendor SDK, not served): the per-descriptor state a service reports.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public boolean mInitialized;
}
