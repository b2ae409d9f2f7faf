/*
 * Builds a full-screen custom dialog from the confirm_dialog layout, with a title, an optional
 * tip, a message and up to three buttons. Each setter fills a view inside the inflated layout and
 * returns the builder, so calls can be chained before show. show hides the dividers next to
 * missing buttons and animates the background and button bar in. dismiss animates them out and
 * closes the dialog only after the slide-out finishes. Setters never close the dialog themselves,
 * so button listeners must call dismiss.
 */
package cc.fuze.forksoverknives.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cc.fuze.common.view.OpenSansTextView;
import cc.fuze.forksoverknives.R;

public class ConfirmDialog {

	public static class Builder {

		private Dialog dialog;
		private View rootView;
		private View background;
		private View buttons;

		public Builder(Context context) {
			dialog = new Dialog(context, R.style.dialog);
			// The layout is inflated without a parent, and the window is then stretched to fill
			// the screen so the background view can cover everything.
			rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.confirm_dialog, null);
			dialog.setContentView(rootView);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// By default, a tap on the root view that no child consumes closes the dialog through
			// the animated dismiss.
			setCancelable(true);
			background = rootView.findViewById(R.id.dialog_background);
			buttons = rootView.findViewById(R.id.dialog_buttons);
		}

		/**
		 * Replaces the root click listener; with false it is removed, so only the buttons can
		 * close the dialog. This method does not return the builder, so it cannot be chained.
		 */
		public void setCancelable(boolean cancelable) {
			if (cancelable) {
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Builder.this.dismiss();
					}
				});
			} else {
				rootView.setOnClickListener(null);
			}
		}

		public Builder setTitle(String title) {
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			return this;
		}

		public Builder setTitle(int ressId) {
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(ressId);
			return this;
		}

		/**
		 * The tip is made visible only here, so a dialog without a tip keeps whatever visibility
		 * the layout gives it.
		 */
		public Builder setTip(String tip) {
			((TextView) dialog.findViewById(R.id.dialog_tip)).setText(tip);
			dialog.findViewById(R.id.dialog_tip).setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setTip(int ressId) {
			((TextView) dialog.findViewById(R.id.dialog_tip)).setText(ressId);
			dialog.findViewById(R.id.dialog_tip).setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setMessage(String message) {
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			return this;
		}

		public Builder setMessage(int ressId) {
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(ressId);
			return this;
		}

		/**
		 * Each button setter sets the label from a string resource, attaches the listener and
		 * makes the button visible. A button that is never set keeps its layout visibility, and
		 * show compares that visibility against GONE.
		 */
		public Builder setNegativeButton(int ressId, View.OnClickListener listener) {
			OpenSansTextView button = ((OpenSansTextView) dialog.findViewById(R.id.dialog_negative_button));
			button.setText(ressId);
			button.setOnClickListener(listener);
			button.setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setNeutralButton(int ressId, View.OnClickListener listener) {
			OpenSansTextView button = ((OpenSansTextView) dialog.findViewById(R.id.dialog_neutral_button));
			button.setText(ressId);
			button.setOnClickListener(listener);
			button.setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setPositiveButton(int ressId, View.OnClickListener listener) {
			OpenSansTextView button = ((OpenSansTextView) dialog.findViewById(R.id.dialog_positive_button));
			button.setText(ressId);
			button.setOnClickListener(listener);
			button.setVisibility(View.VISIBLE);
			return this;
		}

		/**
		 * Both views are set INVISIBLE right after their animations start, so they stay hidden
		 * once the animation ends. The real dialog.dismiss is posted for the slide-out's duration
		 * so the window is not removed mid-animation.
		 */
		public void dismiss() {
			Animation fadeOut = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.abc_fade_out);
			Animation slideOut = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.abc_slide_out_bottom);
			background.startAnimation(fadeOut);
			background.setVisibility(View.INVISIBLE);
			buttons.startAnimation(slideOut);
			buttons.setVisibility(View.INVISIBLE);
			buttons.postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
				}
			}, slideOut.getDuration());
		}

		public void show() {
			View negative = buttons.findViewById(R.id.dialog_negative_button);
			View neutral = buttons.findViewById(R.id.dialog_neutral_button);
			View positive = buttons.findViewById(R.id.dialog_positive_button);
			boolean hides_negative = (negative.getVisibility() == View.GONE) ? true : false;
			boolean hides_neutral = (neutral.getVisibility() == View.GONE) ? true : false;
			boolean hides_positive = (positive.getVisibility() == View.GONE) ? true : false;
			// Divider 1 goes when the positive button is missing, or when both other buttons are.
			// Divider 2 goes when either the neutral or the negative button is missing. Example:
			// with only negative and positive set, hides_neutral is true, so divider 2 goes and
			// divider 1 stays between the two buttons.
			if (hides_positive || (hides_neutral && hides_negative))
				buttons.findViewById(R.id.dialog_divider_1).setVisibility(View.GONE);
			if (hides_neutral || hides_negative)
				buttons.findViewById(R.id.dialog_divider_2).setVisibility(View.GONE);
			// The enter animations are started before dialog.show, so they play as the window
			// first appears.
			Animation fadeIn = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.abc_fade_in);
			Animation slideIn = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.abc_slide_in_bottom);
			background.startAnimation(fadeIn);
			background.setVisibility(View.VISIBLE);
			buttons.startAnimation(slideIn);
			buttons.setVisibility(View.VISIBLE);
			dialog.show();
		}
	}

}
