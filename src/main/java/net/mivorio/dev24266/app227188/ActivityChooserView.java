/*
 * A horizontal LinearLayout holding two image buttons that share one ActivityChooserModel and
 * report dialog visibility to a ShareActionProvider. The model and provider must be set before a
 * setup method runs or a button is clicked, because both fields are used without null checks.
 * Every launch goes through launch, which records the choice in the model and refreshes the
 * default button.
 */
package net.mivorio.dev24266.app227188;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Action view of ShareActionProvider: an expand button that lists every activity of the model,
 * and a button with the most used one, which hands the intent to it at once.
 */
public class ActivityChooserView extends LinearLayout {

	private ActivityChooserModel model;
	private ShareActionProvider provider;
	final ImageButton expandButton;
	final ImageButton defaultButton;

	public ActivityChooserView(Context context) {
		super(context);
		// Both buttons take the action-button style attribute, so they match other action items.
		// The expand button is added first and comes before the default button.
		expandButton = new ImageButton(context, null, R.attr.actionButtonStyle);
		defaultButton = new ImageButton(context, null, R.attr.actionButtonStyle);
		addView(expandButton);
		addView(defaultButton);
	}

	public void setActivityChooserModel(ActivityChooserModel model) {
		this.model = model;
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		expandButton.setImageDrawable(drawable);
	}

	public void setProvider(ShareActionProvider provider) {
		this.provider = provider;
	}

	/**
	 * Shows the most used activity, or hides the button while the model has none.
	 */
	public void setupDefaultActionButton() {
		if (model.getActivityCount() == 0) {
			defaultButton.setVisibility(View.GONE);
			return;
		}
		defaultButton.setVisibility(View.VISIBLE);
		// Position 0 is the most-picked activity, because the model keeps its list sorted by pick
		// count.
		defaultButton.setImageDrawable(model.getActivity(0).loadIcon(getContext().getPackageManager()));
		defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launch(0);
			}
		});
	}

	/**
	 * A click lists every activity of the model in a dialog; picking one hands the intent to it.
	 */
	public void setupExpandButton() {
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager packageManager = getContext().getPackageManager();
				// Labels are rebuilt on every click, so the dialog shows the model's order at that
				// moment. The which value in the item callback is a position in that same order.
				CharSequence[] labels = new CharSequence[model.getActivityCount()];
				for (int i = 0; i < labels.length; i++) {
					labels[i] = model.getActivity(i).loadLabel(packageManager);
				}
				AlertDialog dialog = new AlertDialog.Builder(getContext())
						.setItems(labels, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								launch(which);
							}
						}).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						provider.subUiVisibilityChanged(false);
					}
				});
				// Visibility is reported as true before show, and as false from the dismiss
				// listener, which fires both after an item is picked and after the dialog is
				// cancelled.
				provider.subUiVisibilityChanged(true);
				dialog.show();
			}
		});
	}

	private void launch(int index) {
		// The model returns null when it has no intent or its listener took the choice, and in
		// that case nothing is started here.
		Intent intent = model.chooseActivity(index);
		if (intent != null) {
			getContext().startActivity(intent);
		}
		// The choice may have made another activity the most used one.
		setupDefaultActionButton();
	}
}
