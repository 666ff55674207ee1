/** The host's part: Lets the platform's own TabActivity code run. */
package com.melriNor.host;

import org.robolectric.annotation.Implements;

@Implements(android.app.TabActivity.class)
public class RealTabActivity extends org.robolectric.shadows.ShadowActivity {
}
