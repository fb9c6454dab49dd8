// Stand-in for the BadgeView library's factory (not served): creates an unbound badge.
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {
    public static BadgeView create(Context context) {
        return new BadgeView(context);
    }
}
