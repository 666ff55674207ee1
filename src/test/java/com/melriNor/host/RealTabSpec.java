/** The host's part: lets the platform's own TabSpec code run (its content intents reach ShadowLocalActivityManager). */
package com.melriNor.host;

import org.robolectric.annotation.Implements;

@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
