/*
 * Holds both values as strings; the minute is not parsed into a number.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * A scorer and the minute of the goal.
 */
public class Goal {

	public String name;
	public String minutes;

	public Goal(String name, String minutes) {
		this.name = name;
		this.minutes = minutes;
	}
}
