package com.lorvadex.attendance.bus.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.utilities.Strings;

@SuppressWarnings("WeakerAccess")
public class SimpleMessageDialogFragment extends DialogFragment {
	public static final String TAG = "SimpleMessageDialogFragment";

	private static final String ARG_BACKGROUND_RESOURCE_ID = "backgroundResource";
	private static final String ARG_CANCELABLE = "cancelable";
	private static final String ARG_DIM_AMOUNT = "dimAmount";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_NEGATIVE_BUTTON_TEXT = "negativeButtonText";
	private static final String ARG_NEUTRAL_BUTTON_TEXT = "neutralButtonText";
	private static final String ARG_POSITIVE_BUTTON_TEXT = "positiveButtonText";
	private static final String ARG_THEME_RESOURCE_ID = "themeResource";
	private static final String ARG_TITLE = "title";

	/**
	 * The <code>_cancelable</code> variable is used to hold the nullable value that
	 * gets assigned to the cancelable property of the dialog as well as being
	 * persisted to the state bundle. Using a Boolean allows the existence of the
	 * value to be checked for, marking an object as having been initialized and
	 * holding a persisted state value.
	 */
	private Boolean _cancelable;

	/**
	 * The <code>_dimAmount</code> variable is used to hold the nullable value that
	 * gets assigned to the dimAmount attribute of the LayoutParams object for the
	 * window of the dialog. Using a Float allows the existence of the value to be
	 * checked for, marking an object as having been initialized and holding a
	 * persisted state value. The value is restored from the state bundle. It will
	 * not be applied to the dialog if the value < 0.
	 */
	private Float _dimAmount;

	/**
	 * The <code>_backgroundResourceId</code> variable is used to hold the nullable value
	 * that gets assigned as a background resource to the dialog window. Using an
	 * Integer allows the existence of the value to be checked for, marking an
	 * object as having been initialized and holding a persisted state value. The
	 * value is restored from the state bundle. It will not be applied to the
	 * dialog if the value is <= 0.
	 */
	private Integer _backgroundResourceId;

	/**
	 * The <code>_themeResourceId</code> variable is used to hold the nullable value that
	 * gets used as the theme of the dialog builder. Using an Integer
	 * allows the existence of the value to be checked for, marking an object as
	 * having been initialized and holding a persisted state value. The value is
	 * restored from the state bundle. It will be created with the default theme if
	 * the value is <= 0.
	 */
	private Integer _themeResourceId;

	private int _argTypes;
	private String _message;
	private Callbacks _callbacks;
	private String _title;
	private String _positiveButtonText;
	private String _negativeButtonText;
	private String _neutralButtonText;

	//region Creation
	public static SimpleMessageDialogFragment instantiate(String title, String message, boolean cancelable, String positiveButtonText, String negativeButtonText, String neutralButtonText, Callbacks callback ) {
		// Both factories keep the callback only as a field, never in the arguments bundle, so
		// after the fragment is recreated by the system no callbacks fire until attach is called
		// again.
		SimpleMessageDialogFragment fragment = new SimpleMessageDialogFragment();

		// The values go into the arguments bundle rather than fields because restoreInstanceState
		// reads them from there when there is no saved state.
		Bundle arguments = new Bundle();
		arguments.putString( ARG_TITLE, title );
		arguments.putString( ARG_MESSAGE, message );
		arguments.putBoolean( ARG_CANCELABLE, cancelable );

		arguments.putString( ARG_POSITIVE_BUTTON_TEXT, positiveButtonText );
		arguments.putString( ARG_NEGATIVE_BUTTON_TEXT, negativeButtonText );
		arguments.putString( ARG_NEUTRAL_BUTTON_TEXT, neutralButtonText );

		fragment.setArguments( arguments );
		fragment.attach( callback );
		return fragment;
	}

	public static SimpleMessageDialogFragment instantiate(@Nullable @StringRes Integer titleResourceId, @Nullable @StringRes Integer messageResourceId, boolean cancelable, @Nullable @StringRes Integer positiveButtonResourceId, @Nullable @StringRes Integer negativeButtonResourceId, @Nullable @StringRes Integer neutralButtonResourceId, Callbacks callback) {
		SimpleMessageDialogFragment fragment = new SimpleMessageDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean(ARG_CANCELABLE, cancelable);

		// Resource ids are resolved to strings here, once, with the application context, so the
		// bundle and saved state only ever hold text and a null id simply leaves its key absent.
		Resources resources = App.getContext().getResources();

		if (titleResourceId != null) {
			arguments.putString(ARG_TITLE, resources.getString( titleResourceId ));
		}

		if (messageResourceId != null) {
			arguments.putString(ARG_MESSAGE, resources.getString( messageResourceId ));
		}

		if (positiveButtonResourceId != null) {
			arguments.putString(ARG_POSITIVE_BUTTON_TEXT, resources.getString(positiveButtonResourceId));
		}

		if (negativeButtonResourceId != null) {
			arguments.putString(ARG_NEGATIVE_BUTTON_TEXT, resources.getString(negativeButtonResourceId));
		}

		if (neutralButtonResourceId != null) {
			arguments.putString(ARG_NEUTRAL_BUTTON_TEXT, resources.getString(neutralButtonResourceId));
		}

		fragment.setArguments(arguments);
		fragment.attach(callback);
		return fragment;
	}

	/**
	 * Replaces any earlier callback; passing null has the same effect as detach.
	 */
	public void attach(Callbacks callback ) { _callbacks = callback; }
	public void detach() { _callbacks = null; }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This insures the state is populated either from the savedInstanceState if not null
		// (which implies an orientation change, or a swap and reswap of the fragment into and
		// out of the layout) or from the arguments (which implies use of the fragment as a
		// dialog, fragments used as modal dialogs cannot take advantage of retaining
		// instances).
		restoreInstanceState(savedInstanceState == null ? getArguments() : savedInstanceState);
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);

		if (null != _callbacks) {
			_callbacks.onDismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);

		if (null != _callbacks) {
			_callbacks.onDismiss();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This insures the state is populated either from the savedInstanceState if not null
		// (which implies an orientation change, or a swap and reswap of the fragment into and
		// out of the layout) or from the arguments (which implies use of the fragment as a
		// dialog, fragments used as modal dialogs cannot take advantage of retaining
		// instances).
		restoreInstanceState(savedInstanceState == null ? getArguments(): savedInstanceState);
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This insures the state is populated either from the savedInstanceState if not null
		// (which implies an orientation change, or a swap and reswap of the fragment into and
		// out of the layout) or from the arguments (which implies use of the fragment as a
		// dialog, fragments used as modal dialogs cannot take advantage of retaining
		// instances).
		restoreInstanceState(savedInstanceState == null ? getArguments(): savedInstanceState);

		AlertDialog.Builder builder;
		// A missing, zero or negative theme falls back to the app's alert dialog style, so
		// setThemeResource(0) means "default".
		if (null == _themeResourceId || 0 >= _themeResourceId){
			builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialogs_Alert);
		} else {
			builder = new AlertDialog.Builder(getActivity(), _themeResourceId);
		}

		builder.setTitle(_title).setMessage(_message);

		// setCancelable acts on the fragment, not the builder; when the value was never set the
		// fragment keeps its current cancelable setting.
		if (null != _cancelable) {
			setCancelable(_cancelable);
		}

		// A button is added only for text that is not null or whitespace, so passing null or " "
		// leaves that button off the dialog.
		if(Strings.isNotNullOrWhitespace(_positiveButtonText)) {
			builder.setPositiveButton(_positiveButtonText, new Dialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != _callbacks) {
						_callbacks.onPositiveButtonClick();
					}
				}
			});
		}

		if(Strings.isNotNullOrWhitespace(_negativeButtonText)) {
			builder.setNegativeButton(_negativeButtonText, new Dialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != _callbacks) {
						_callbacks.onNegativeButtonClick();
					}
				}
			});
		}

		if(Strings.isNotNullOrWhitespace(_neutralButtonText)) {
			builder.setNeutralButton(_neutralButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != _callbacks) {
						_callbacks.onNeutralButtonClick();
					}
				}
			});
		}

		// A button click also dismisses the dialog, so onDismiss normally follows the button
		// callback; the fragment replaces this listener with its own onDismiss, and a cancel
		// can reach onDismiss both from there and from onCancel.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != _callbacks) {
					_callbacks.onDismiss();
				}
			}
		});

		final Dialog dialog = builder.create();

		// Dim amount and background are applied once the dialog is shown, on its window; a
		// negative dim amount and a background id of zero or less are skipped.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Window window = dialog.getWindow();

				if (window != null) {
					if (null != _dimAmount && 0 <= _dimAmount) {
						window.setDimAmount(_dimAmount);
					}

					if (null != _backgroundResourceId && 0 < _backgroundResourceId){
						window.setBackgroundDrawableResource(_backgroundResourceId);
					}
				}
			}
		});

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outArgs) {
		super.onSaveInstanceState(outArgs);

		outArgs.putString( ARG_MESSAGE, _message );
		outArgs.putString( ARG_NEGATIVE_BUTTON_TEXT, _negativeButtonText );
		outArgs.putString( ARG_NEUTRAL_BUTTON_TEXT, _neutralButtonText );
		outArgs.putString( ARG_POSITIVE_BUTTON_TEXT, _positiveButtonText );
		outArgs.putString( ARG_TITLE, _title );

		if (null != _backgroundResourceId) {
			outArgs.putInt(ARG_BACKGROUND_RESOURCE_ID, _backgroundResourceId);
		}

		if (null != _cancelable) {
			outArgs.putBoolean(ARG_CANCELABLE, _cancelable);
		}

		if (null != _dimAmount) {
			outArgs.putFloat(ARG_DIM_AMOUNT, _dimAmount);
		}

		if (null != _themeResourceId) {
			outArgs.putInt(ARG_THEME_RESOURCE_ID, _themeResourceId);
		}
	}

	/**
	 * With a null bundle nothing changes. The strings are overwritten every time, including with
	 * null when a key is missing, while the boxed values keep their previous value when their key
	 * is absent.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		// This is called from onCreate, onActivityCreated and onCreateDialog, and each time it
		// overwrites fields with bundle values, so any field changed in between is reset to what
		// the bundle holds.
		if(null != savedInstanceState) {

			_title = savedInstanceState.getString(ARG_TITLE);
			_message = savedInstanceState.getString(ARG_MESSAGE);

			_positiveButtonText = savedInstanceState.getString(ARG_POSITIVE_BUTTON_TEXT);
			_negativeButtonText = savedInstanceState.getString(ARG_NEGATIVE_BUTTON_TEXT);
			_neutralButtonText = savedInstanceState.getString(ARG_NEUTRAL_BUTTON_TEXT);

			if(savedInstanceState.containsKey(ARG_CANCELABLE)) {
				_cancelable = savedInstanceState.getBoolean(ARG_CANCELABLE);
			}

			if(savedInstanceState.containsKey(ARG_BACKGROUND_RESOURCE_ID)) {
				_backgroundResourceId = savedInstanceState.getInt(ARG_BACKGROUND_RESOURCE_ID);
			}

			if(savedInstanceState.containsKey(ARG_DIM_AMOUNT)) {
				_dimAmount = savedInstanceState.getFloat(ARG_DIM_AMOUNT);
			}

			if(savedInstanceState.containsKey(ARG_THEME_RESOURCE_ID)) {
				_themeResourceId = savedInstanceState.getInt(ARG_THEME_RESOURCE_ID);
			}
		}
	}
	//endregion

	//region Properties
	public void setDimAmount(float dimAmount) {
		_dimAmount = dimAmount;
	}

	/**
	 * Values of zero or less are kept and saved but never applied to the window.
	 */
	public void setBackgroundResource(@DrawableRes int backgroundResource) {
		_backgroundResourceId = backgroundResource;
	}

	/**
	 * Values of zero or less make onCreateDialog use the default alert dialog style.
	 */
	public void setThemeResource(@StyleRes int themeResource) {
		_themeResourceId = themeResource;
	}
	//endregion

	//region Events
	public interface Callbacks {
		void onDismiss();

		void onNegativeButtonClick();

		void onNeutralButtonClick();

		void onPositiveButtonClick();
	}
	//endregion
}
