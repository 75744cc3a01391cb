/*
 * Merges a wrapped BaseAdapter with an array of SectionHeader entries into one list. setItems
 * sorts the headers and stores each one's listPosition; every positional method then either finds
 * a header at that list position with headerAt or maps the position back to the wrapped adapter
 * with wrappedPosition. Change notices from the wrapped adapter are forwarded, but header list
 * positions are recomputed only in setItems. Header rows use one extra view type after the wrapped
 * adapter's types and are never enabled.
 */
package lib.sectioned;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and inserts a header row before the wrapped row at each section's
 * position. Header rows use headerLayout, with the title set into the TextView headerTextId.
 */
public class StickyHeaderAdapter extends BaseAdapter {

    /**
     * A header placed before the wrapped adapter's row at position.
     */
    public static class SectionHeader {
        final int position;
        final CharSequence title;
        /**
         * Written by setItems: the header's index in the combined list.
         */
        int listPosition;

        public SectionHeader(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }
    }

    private final LayoutInflater inflater;
    private final BaseAdapter adapter;
    private final int headerLayout;
    private final int headerTextId;
    /**
     * Empty until setItems is called, and while empty every row maps straight to the wrapped
     * adapter.
     */
    private SectionHeader[] headers = new SectionHeader[0];

    public StickyHeaderAdapter(Context context, BaseAdapter adapter, int headerLayout, int headerTextId) {
        this.inflater = LayoutInflater.from(context);
        this.adapter = adapter;
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        // Forwards the wrapped adapter's notices so a list bound to this wrapper redraws when the
        // wrapped data changes.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Headers are sorted by position; each one's list position counts the headers before it.
     */
    public void setItems(SectionHeader[] items) {
        // Cloned so sorting leaves the caller's array order alone; the SectionHeader objects are
        // shared and get their listPosition written.
        headers = items.clone();
        Arrays.sort(headers, new Comparator<SectionHeader>() {
            @Override
            public int compare(SectionHeader a, SectionHeader b) {
                return Integer.compare(a.position, b.position);
            }
        });
        for (int i = 0; i < headers.length; i++) {
            // Each earlier header pushes later rows down by one, e.g. headers at 0 and 3 get list
            // positions 0 and 4; two headers at the same position get consecutive list positions.
            headers[i].listPosition = headers[i].position + i;
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan; null means the position is a wrapped row.
     */
    private SectionHeader headerAt(int position) {
        for (SectionHeader header : headers) {
            if (header.listPosition == position) {
                return header;
            }
        }
        return null;
    }

    /**
     * Subtracts the number of headers at or before this list position; the early break relies on
     * setItems having sorted them. With headers at list 0 and 4, position 5 has two headers before
     * it and maps to wrapped row 3.
     */
    private int wrappedPosition(int position) {
        int offset = 0;
        for (SectionHeader header : headers) {
            if (header.listPosition > position) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + headers.length;
    }

    @Override
    public Object getItem(int position) {
        SectionHeader header = headerAt(position);
        return header != null ? header : adapter.getItem(wrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Header ids come from the top of the int range, e.g. list position 4 gives
        // Integer.MAX_VALUE - 4.
        return headerAt(position) != null ? Integer.MAX_VALUE - position : adapter.getItemId(wrappedPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // The last type index, this count minus 1, is reserved for headers.
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return headerAt(position) != null ? getViewTypeCount() - 1 : adapter.getItemViewType(wrappedPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return headerAt(position) == null && adapter.isEnabled(wrappedPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are never enabled, so not all items can be.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SectionHeader header = headerAt(position);
        if (header == null) {
            return adapter.getView(wrappedPosition(position), view, parent);
        }
        // A recycled view can be reused for a header because headers have their own view type, so
        // only header views come back here.
        if (view == null) {
            view = inflater.inflate(headerLayout, parent, false);
        }
        ((TextView) view.findViewById(headerTextId)).setText(header.title);
        return view;
    }
}
