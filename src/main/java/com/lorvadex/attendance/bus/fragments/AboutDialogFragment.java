/*
 * Shows an about dialog with the application name, version, environment, registration ID and
 * support contacts. When the application state machine reports Initialized, it also shows a count
 * of uploads still pending. onCreateView fills the views and attaches click handlers.
 * onActivityCreated, which runs after onCreateView in the fragment lifecycle, then starts a cursor
 * loader, so the view fields are already set when the loader callbacks write the first column of
 * the first row into the pending count view. Five taps on the version text open a password prompt
 * that can turn on admin mode.
 */
package com.lorvadex.attendance.bus.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.databases.routines.PendingUploadsRoutines;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.DeviceCommon;
import com.lorvadex.utilities.Strings;

/**
 * Represents the dialog fragment which shows information about the application.
 */
public class AboutDialogFragment
    extends AppCompatDialogFragment
    implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Log tag passed to LogUtility when reading the package version fails.
     */
    public static final String TAG = "AboutDialogFragment";

    /**
     * The same ID starts the pending-uploads loader and picks its case in onCreateLoader and
     * onLoadFinished.
     */
    private static final int LOADER_ID_PENDING_UPLOADS = 0;

    private TextView _appEnvironmentView;
    private TextView _appNameView;
    private TextView _appVersionView;
    private ProgressBar _pendingUploadsProgressView;
    private TextView _pendingUploadsTitleView;
    private TextView _pendingUploadsView;
    private TextView _registrationIdView;
    private TextView _supportEmailView;
    private TextView _supportPhoneNumberView;
    /**
     * Counts taps on the version text; reaching five opens the admin password prompt and resets
     * the count to zero.
     */
    private int _versionClickCount = 0;

    /**
     * Initializes a new instance of the {@link AboutDialogFragment}.
     */
    public AboutDialogFragment()
    {
        // Called in the constructor so the style is in place before the dialog is built.
        setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialogs_Alert);
    }

    /**
     * Creates an instance of the {@link AboutDialogFragment}.
     *
     * @return The {@link AboutDialogFragment} instance.
     */
    public static AboutDialogFragment instantiate()
    {
        AboutDialogFragment fragment = new AboutDialogFragment();

        // An empty arguments bundle is attached; nothing in this class reads from it.
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Starts loading the pending upload count once the application has been initialized.
     *
     * @param savedInstanceState State information provided when recreating a fragment from a prior state.
     */
    @Override
    public void onActivityCreated(
        Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The loader is started only in the Initialized state; in any other state onCreateView has
        // hidden the pending count views and no count is queried.
        if (ApplicationStateMachine.getInstance().isInState(ApplicationStateMachine.States.Initialized))
        {
            getLoaderManager().initLoader(LOADER_ID_PENDING_UPLOADS, null, this);
        }
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState State information provided when recreating a fragment from a prior state.
     */
    @Override
    public void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the XML layout used by the fragment into a {@link View} and fills in the application, registration
     * and support information.
     *
     * @param inflater           The {@link LayoutInflater} instance which understands how to construct the UI from XML.
     * @param container          The {@link View} container for the fragment.
     * @param savedInstanceState Fragment state information provided when being recreated from a prior state.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about_dialog, container, false);

        _appEnvironmentView = (TextView) view.findViewById(R.id.app_environment);
        _appNameView = (TextView) view.findViewById(R.id.app_name);
        _appVersionView = (TextView) view.findViewById(R.id.app_version);
        _pendingUploadsProgressView = (ProgressBar) view.findViewById(R.id.pending_upload_progess);
        _pendingUploadsTitleView = (TextView) view.findViewById(R.id.pending_upload_count_title);
        _pendingUploadsView = (TextView) view.findViewById(R.id.pending_upload_count);
        _registrationIdView = (TextView) view.findViewById(R.id.registration_id);
        _supportEmailView = (TextView) view.findViewById(R.id.support_email);
        _supportPhoneNumberView = (TextView) view.findViewById(R.id.support_phone_number);

        _appNameView.setText(R.string.application_name);
        _appVersionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(
                View view)

            {
                _versionClickCount++;
                // The count resets to zero on reaching five, so every fifth tap opens a new
                // prompt.
                if (_versionClickCount >= 5)
                {
                    _versionClickCount = 0;
                    final EditText viewPassword = new EditText(getActivity());
                    // The password input type masks the typed characters.
                    viewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialogs_Alert)
                        .setView(viewPassword)
                        .setTitle(R.string.dialog_title_admin_mode)
                        .setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                DialogInterface dialogInterface,
                                int which)
                            {
                                CharSequence password = viewPassword.getText();
                                // The entered text is not stored; only its String.hashCode is
                                // compared with a fixed constant, and a mismatch closes the prompt
                                // with no message.
                                boolean enableAdminMode = password.toString().hashCode() == 513508713;

                                if (enableAdminMode == true)
                                {
                                    Preferences.Application.setAdminModeEnabled(true);
                                    Toast.makeText(getActivity(), getString(R.string.status_admin_mode_enabled), Toast.LENGTH_SHORT).show();
                                    // Makes the activity rebuild its options menu with the new
                                    // preference in effect.
                                    getActivity().invalidateOptionsMenu();
                                }
                            }
                        })
                        .create();
                    alertDialog.show();
                }
            }
        });

        final ApplicationStateMachine appStateMachine = ApplicationStateMachine.getInstance();

        String appVersionDisplay = null;
        // The version, environment, registration handler and pending count are set up only when
        // Initialized. Otherwise appVersionDisplay stays null, and the support email then formats
        // the version as "null".
        if (appStateMachine.isInState(ApplicationStateMachine.States.Initialized))
        {
            try
            {
                appVersionDisplay = DeviceCommon.getVersionName(getActivity()) + " (" + DeviceCommon.getVersionCode(getActivity()) + ")";
                _appVersionView.setText(appVersionDisplay);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // A missing package leaves the version text unset and appVersionDisplay null.
                LogUtility.logError(TAG, e);
            }

            StringBuilder environmentBuffer = new StringBuilder();
            String appEnvironment = Strings.safeTrim(appStateMachine.getAppEnvironment());
            String appEnvironmentModifier = Strings.safeTrim(appStateMachine.getAppEnvironmentModifier());

            // An empty or whitespace environment shows as prod. The modifier is appended with no
            // separator, so environment "qa" and modifier "-2" display as "qa-2".
            if (Strings.isNullOrWhitespace(appEnvironment) == true)
            {
                appEnvironment = "prod";
            }

            environmentBuffer.append(appEnvironment);
            environmentBuffer.append(appEnvironmentModifier);
            _appEnvironmentView.setText(environmentBuffer.toString());

            _registrationIdView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(
                    View view)
                {
                    // The ID is read at click time rather than when the view is built, so the
                    // dialog shows the current registration; a null or empty ID becomes the
                    // unregistered text.
                    String registrationId = getFormattedRegistrationId(appStateMachine.getWebServiceRegistrationId());

                    if (Strings.isNullOrWhitespace(registrationId) == true)
                    {
                        registrationId = getString(R.string.status_title_unregistered);
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialogs_Alert)
                        .setTitle(R.string.about_dialog_title_registration_id)
                        .setMessage(registrationId)
                        .setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                DialogInterface dialogInterface,
                                int which)
                            {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                    alertDialog.show();
                }
            });

            _pendingUploadsView.setVisibility(View.VISIBLE);
            _pendingUploadsTitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            _pendingUploadsView.setVisibility(View.GONE);
            _pendingUploadsTitleView.setVisibility(View.GONE);
        }

        TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // The number becomes an underlined, tappable link only when a SIM reports ready; otherwise
        // it shows as plain text with no click handler.
        boolean isTelephonyReady = telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        final String supportPhoneNumber = getString(R.string.support_phone_number);
        Spannable phoneNumberSpannable = new SpannableString(supportPhoneNumber);
        _supportPhoneNumberView.setText(phoneNumberSpannable);
        if (isTelephonyReady == true)
        {
            phoneNumberSpannable.setSpan(new UnderlineSpan(),
                0,
                supportPhoneNumber.length(),
                0);
            _supportPhoneNumberView.setTextColor(ContextCompat.getColor(getActivity(), R.color.lorvadex_linkified_text));
            _supportPhoneNumberView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(
                    View view)
                {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + getString(R.string.support_phone_number)));
                    startActivity(callIntent);
                }
            });
        }

        String supportEmail = getString(R.string.support_email);
        Spannable supportEmailSpannable = new SpannableString(supportEmail);
        supportEmailSpannable.setSpan(new UnderlineSpan(),
            0,
            supportEmail.length(),
            0);
        _supportEmailView.setText(supportEmailSpannable);

        // Copied into a final local so the anonymous click listener can read it.
        final String finalAppVersionDisplay = appVersionDisplay;
        _supportEmailView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(
                View view)
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.application_name) + getString(R.string.dialog_title_assistance));

                String username = "";
                String userFullName = "";
                String registrationId = "";

                // Add the current user information for reference.
                if (appStateMachine.isInState(ApplicationStateMachine.States.SignedIn) == true)
                {
                    // Username and full name are filled in only when SignedIn; otherwise they stay
                    // empty strings in the message body.
                    UserSession userSession = appStateMachine.getUserSession();
                    username = userSession.getUsername();
                    userFullName = userSession.getUser().getFullName();
                }

                if (appStateMachine.isInState(ApplicationStateMachine.States.Initialized) == true)
                {
                    // Unlike the registration dialog, the email body uses the raw registration ID
                    // without the four-character grouping.
                    registrationId = appStateMachine.getWebServiceRegistrationId();
                }

                // The body is prefilled with user, version and registration details, followed by
                // blank lines for the user's own text.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    String.format("User: %s\nUser Id: %s\nApp Version: %s\nRegistration ID: %s\n\n\n",
                        userFullName,
                        username,
                        finalAppVersionDisplay,
                        registrationId));
                startActivity(sendIntent);
            }
        });

        getDialog().setTitle(R.string.dialog_title_about);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(
        int id,
        Bundle args)
    {
        // Stays null for any ID other than LOADER_ID_PENDING_UPLOADS.
        Loader<Cursor> returnLoader = null;

        switch (id)
        {
            case LOADER_ID_PENDING_UPLOADS:
                // The URI, projection, selection, arguments and sort order all come from
                // PendingUploadsRoutines, so this class does not name the table or view it
                // queries.
                CursorArguments cursorArguments = PendingUploadsRoutines.getPendingUploadsCursorArguments();
                CursorLoader pendingUploadsLoader = new CursorLoader(getActivity(),
                    cursorArguments.getTableUri(),
                    cursorArguments.getProjection(),
                    cursorArguments.getWhereClause(),
                    cursorArguments.getWhereClauseArguments(),
                    cursorArguments.getOrderBy());

                returnLoader = pendingUploadsLoader;

                break;
        }

        return returnLoader;
    }

    @Override
    public void onLoadFinished(
        Loader<Cursor> loader,
        Cursor data)
    {
        switch (loader.getId())
        {
            case LOADER_ID_PENDING_UPLOADS:
                // A null or closed cursor, or one with no rows, shows 0.
                if (data != null && data.isClosed() == false)
                {
                    // moveToFirst returns false for an empty cursor, which selects the 0 branch.
                    boolean cursorHasRows = data.moveToFirst();

                    if (cursorHasRows == true)
                    {
                        // The progress bar is hidden only in this branch; in the two branches that
                        // show 0 it keeps its current visibility.
                        _pendingUploadsProgressView.setVisibility(View.GONE);

                        // The first column of the first row is the count.
                        _pendingUploadsView.setText(String.valueOf(data.getInt(0)));
                    }
                    else
                    {
                        _pendingUploadsView.setText("0");
                    }
                }
                else
                {
                    _pendingUploadsView.setText("0");
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(
        Loader<Cursor> loader)
    {
        // Shows the progress bar again when the loader's data is reset, leaving the last count
        // text in place.
        _pendingUploadsProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the registration ID into groups of four characters separated by spaces.
     */
    private String getFormattedRegistrationId(String registrationId)
    {
        // Null or empty input is returned unchanged, and the caller then shows the unregistered
        // text.
        if (registrationId == null || registrationId.isEmpty())
        {
            return registrationId;
        }

        int registrationIdLength = registrationId.length();
        // The initial capacity is the length plus one space per four characters, minus one.
        // Integer division means 12 characters give 12 + 3 - 1 = 14, exactly three groups and two
        // spaces. It is only a starting size, and the builder grows as needed.
        StringBuilder formattedRegistrationId = new StringBuilder(registrationIdLength + Math.round(registrationIdLength / 4) - 1);
        int groupCount = 0;

        for (int i = 0; i < registrationIdLength; i++)
        {
            // A space is added before a character only after four have been written, so no space
            // leads or trails: "ABCDEFGHIJ" becomes "ABCD EFGH IJ".
            if (groupCount == 4)
            {
                formattedRegistrationId.append(" ");
                groupCount = 0;
            }

            formattedRegistrationId.append(registrationId.charAt(i));
            groupCount++;
        }

        return formattedRegistrationId.toString();
    }
}
