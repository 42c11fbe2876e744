/*
 * Builds AlertDialogs whose title, icon and message sit in layouts inflated by the app instead of
 * the platform's default views. Each constructor inflates the title layout once and installs it as
 * the custom title, and the title and icon setters then write into those views. The message view
 * is inflated only on the first setMessage call and becomes the dialog's content view, so a dialog
 * without a message gets no body view. Every setter returns this, typed as the subclass, so calls
 * can be chained.
 */
package com.ixvaza.pwleagues.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.germanyleague.R;

public class CustomAlertBuilder extends AlertDialog.Builder {
	private TextView title = null;
	private TextView message = null;
	private ImageView icon = null;

	public CustomAlertBuilder(Context context) {
		super(context);
		init(context);
	}

	public CustomAlertBuilder(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public static CustomAlertBuilder createCompatibleInstance(Context context,
			int theme) {
		CustomAlertBuilder builder;

		// The Builder constructor that takes a theme exists only from API 11 on, so older devices
		// get the theme by wrapping the context instead.
		if (Build.VERSION.SDK_INT < 11) {
			context = new ContextThemeWrapper(context, theme);
			builder = new CustomAlertBuilder(context);
		} else {
			builder = new CustomAlertBuilder(context, theme);
		}
		return builder;
	}

	private void init(Context context) {
		View customTitle = View.inflate(context, R.layout.dialog_title, null);

		title = (TextView) customTitle.findViewById(R.id.alertTitle);
		icon = (ImageView) customTitle.findViewById(R.id.icon);

		setCustomTitle(customTitle);
	}

	@Override
	public CustomAlertBuilder setTitle(int titleId) {
		title.setText(titleId);
		return this;
	}

	@Override
	public CustomAlertBuilder setTitle(CharSequence title) {
		this.title.setText(title);
		return this;
	}

	@Override
	public CustomAlertBuilder setMessage(int messageId) {
		if (message == null) {
			inflateMessage();
		}

		message.setText(messageId);
		return this;
	}

	@Override
	public CustomAlertBuilder setMessage(CharSequence message) {
		if (this.message == null) {
			inflateMessage();
		}

		this.message.setText(message);
		return this;
	}

	@Override
	public CustomAlertBuilder setIcon(int iconId) {
		// Visibility is forced to VISIBLE on each call, so the icon shows whatever visibility the
		// inflated layout gave it.
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(iconId);
		return this;
	}

	@Override
	public CustomAlertBuilder setIcon(Drawable icon) {
		this.icon.setVisibility(View.VISIBLE);
		this.icon.setImageDrawable(icon);
		return this;
	}

	private void inflateMessage() {
		// The title view's context is the one passed to init, which may be the themed wrapper, so
		// the message is inflated with the same theme.
		View customMessage = View.inflate(title.getContext(),
				R.layout.dialog_message, null);

		message = (TextView) customMessage.findViewById(R.id.message);
		// Because message is non-null after this, the view is inflated and set at most once per
		// builder, even when setMessage is called again.
		setView(customMessage);
	}
}
