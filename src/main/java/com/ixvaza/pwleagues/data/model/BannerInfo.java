/*
 * A model result holding one string, set through setAdNetwork or the public field.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * The ad network named by the banner service.
 */
public class BannerInfo extends ModelResult {

	public String adNetwork;

	public void setAdNetwork(String adNetwork) {
		this.adNetwork = adNetwork;
	}
}
