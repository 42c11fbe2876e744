// Stand-in for the Smart AdServer SDK (no registry serves it here).
// SASAdElement: an empty ad description; no ad is ever loaded, so none is ever handed out.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
