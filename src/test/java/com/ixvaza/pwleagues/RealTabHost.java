package com.ixvaza.pwleagues;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own TabHost shadow fakes addTab; this empty shadow lets the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost {
}
