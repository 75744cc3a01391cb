/*
 * Builds simple dialogs: a static one-button message and an instance-based search form whose
 * result goes to the searchListener field. The listener is read at click time, so it can be set
 * before or after showSearchDialog returns.
 */
package app.api;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import freshbytes.salvatoreitalianrestaurant.R;

public class DialogHelper {

    /**
     * Receives the fields of a location search; all empty means "search near me".
     */
    public interface SearchListener {
        void onSearch(String street, String city, String state);
    }

    public SearchListener searchListener;

    /**
     * With cancelable false, back-press and outside touches cannot close it, so only Ok does.
     */
    public static void showMessageDialog(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Shows a dialog asking for street, or city and state. Search closes it and passes the trimmed
     * fields to searchListener.
     */
    public Dialog showSearchDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_search);
        final EditText street = (EditText) dialog.findViewById(R.id.edtStreet);
        final EditText city = (EditText) dialog.findViewById(R.id.edtCity);
        final EditText state = (EditText) dialog.findViewById(R.id.edtState);
        dialog.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener is set.
                dialog.dismiss();
                if (searchListener != null) {
                    searchListener.onSearch(street.getText().toString().trim(),
                            city.getText().toString().trim(), state.getText().toString().trim());
                }
            }
        });
        dialog.show();
        // Returned so the caller can dismiss it itself.
        return dialog;
    }
}
