/*
 * Holds three strings set by the constructor. The time stays text rather than a parsed number, and
 * iconType is kept as given.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * One narration entry: its time text, the comment and the event type that picks its icon.
 */
public class Live {

	public String time;
	public String narration;
	public String iconType;

	public Live(String time, String narration, String iconType) {
		this.time = time;
		this.narration = narration;
		this.iconType = iconType;
	}
}
