/*
 * Shows a dialog with first-name, last-name and personal-ID fields. Its Search button packs the
 * three texts into a MemberSearchForm and passes it to the registered Callbacks. Cancel, back or
 * an outside touch closes the dialog without notifying anyone. The callbacks are held only through
 * a WeakReference set by setCallbacks, so the listener has to be kept reachable elsewhere.
 */
package com.lorvadex.attendance.bus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.models.members.MemberSearchForm;
import com.lorvadex.utilities.References;

import java.lang.ref.WeakReference;

public class MemberSearchDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "MemberSearchDialogFragment";

    /**
     * This is null until setCallbacks is called, and because it is not stored in the arguments, a
     * recreated dialog has no callbacks until setCallbacks runs again.
     */
    private WeakReference<Callbacks> _callbacksReference;

    public MemberSearchDialogFragment() {
        // The style is set in the constructor so it applies before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialogs_Alert);
    }

    public static MemberSearchDialogFragment instantiate() {
        MemberSearchDialogFragment fragment = new MemberSearchDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setCallbacks(Callbacks callbacks) {
        _callbacksReference = new WeakReference<Callbacks>(callbacks);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with no parent because AlertDialog.Builder.setView places it in the
        // dialog's own container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_member_search_dialog, (ViewGroup) null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialogs_Alert)
                .setView(view)
                .setTitle(getResources().getString(R.string.dialog_title_search))
                .setPositiveButton(App.getResourceString(R.string.action_search), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read at click time; an empty field yields an empty
                        // string, not null.
                        String firstName = ((TextView) view.findViewById(R.id.firstName)).getText().toString();
                        String lastName = ((TextView) view.findViewById(R.id.lastName)).getText().toString();
                        String personalId = ((TextView) view.findViewById(R.id.personalId)).getText().toString();
                        // When no callbacks object is available, the search is dropped, but the
                        // dialog is still dismissed.
                        Callbacks callbacks = References.safeGetValue(_callbacksReference);
                        if (callbacks != null) callbacks.onSearchClicked(new MemberSearchForm(firstName, lastName, personalId));
                        getDialog().dismiss();
                    }
                })
                .setNegativeButton(App.getResourceString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .create();
        // Cancelable means back or outside touches close the dialog without a search callback.
        setCancelable(true);
        return dialog;
    }

    public interface Callbacks {
        void onSearchClicked(MemberSearchForm searchForm);
    }
}
