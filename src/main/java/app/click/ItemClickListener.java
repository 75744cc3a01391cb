package app.click;

import android.view.View;

/**
 * Binds a fixed row position at construction, so a listener built for one row keeps reporting that
 * position even if the list later shifts.
 */
public final class ItemClickListener implements View.OnClickListener {
    final ClickCallback callback;
    final int position;

    public ItemClickListener(ClickCallback cb, int position) {
        this.callback = cb;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClicked(this.position, view);
    }

    public interface ClickCallback {
        void onItemClicked(int position, View view);
    }

}
