/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.samsung.android.sdk.b2b.samples.appcontrol;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.samsung.android.sdk.b2b.samples.appcontrol.permission.C2D_MESSAGE";
    }
}
