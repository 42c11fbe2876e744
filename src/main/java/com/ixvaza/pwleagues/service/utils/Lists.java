/*
 * Static factory for an empty ArrayList whose element type is inferred from the assignment.
 */
package com.ixvaza.pwleagues.service.utils;

import java.util.ArrayList;

public class Lists {

	private Lists() {
	}

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
