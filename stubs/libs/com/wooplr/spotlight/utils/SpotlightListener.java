// Stand-in for the unserved library Spotlight: told when the user closes a spotlight.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
