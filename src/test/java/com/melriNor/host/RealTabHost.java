/** The host's part: Lets the platform's own TabHost code run instead of Robolectric's simplified one. */
package com.melriNor.host;

import org.robolectric.annotation.Implements;

@Implements(android.widget.TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
