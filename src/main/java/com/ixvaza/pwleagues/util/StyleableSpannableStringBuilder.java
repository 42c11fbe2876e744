/*
 * SpannableStringBuilder whose appends return the builder, so styled and plain pieces can be
 * chained into one Spannable.
 */
package com.ixvaza.pwleagues.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * SpannableStringBuilder with chainable appends, optionally styled.
 */
public class StyleableSpannableStringBuilder extends SpannableStringBuilder {

	public StyleableSpannableStringBuilder appendWithStyle(CharacterStyle style, CharSequence text) {
		// Taken before append, so the span covers exactly the new text. For example, "ab" followed
		// by styled "cd" spans 2 to 4.
		final int start = length();
		append(text);
		// Exclusive at both ends, so text appended later does not take on this style.
		setSpan(style, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public StyleableSpannableStringBuilder appendText(CharSequence text) {
		append(text);
		return this;
	}
}
