package app.click;

import android.view.View;

/**
 * Binds a fixed source id at construction, so one callback can tell which bound view was clicked.
 */
public final class ItemClickListener implements View.OnClickListener {
    final ClickCallback callback;
    final int sourceId;

    public ItemClickListener(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClicked(this.sourceId, view);
    }

    public interface ClickCallback {
        void onItemClicked(int sourceId, View view);
    }

}
