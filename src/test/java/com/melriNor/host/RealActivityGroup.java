/** The host's part: Lets the platform's own ActivityGroup code run. */
package com.melriNor.host;

import org.robolectric.annotation.Implements;

@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {
}
