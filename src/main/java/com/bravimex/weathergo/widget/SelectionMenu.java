/*
 * Ties a PopupMenu to an anchor view: show builds a SelectionMenuItem that inflates the menu and
 * takes over the anchor's click listener, and a click first lets the SelectionListener refresh the
 * items, then shows the popup. The item-click listener from setSelectionListener is shared state,
 * applied to each new item and to the current one.
 */
package com.bravimex.weathergo.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A drop-down menu behind a button of the action bar, such as "select all" in multi-select.
 * show binds a PopupMenu to the anchor, which pops up when the anchor is clicked; it is called on
 * every prepare of the action mode, and each call replaces the previous binding.
 */
public class SelectionMenu {
    private final Context context;
    private PopupMenu.OnMenuItemClickListener itemClickListener;
    private SelectionMenuItem current;

    public SelectionMenu(Context context) {
        this.context = context;
    }

    public SelectionMenuItem show(View anchor, int menuRes, SelectionListener listener) {
        // The earlier item is not reset here; only current moves to the new one.
        current = new SelectionMenuItem(anchor, menuRes, listener);
        return current;
    }

    /**
     * Kept for the menus of later show calls as well.
     */
    public void setSelectionListener(PopupMenu.OnMenuItemClickListener listener) {
        itemClickListener = listener;
        if (current != null) {
            current.popup.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Told right before the menu pops up, so its items can be brought up to date.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    public class SelectionMenuItem implements View.OnClickListener {
        private final View anchor;
        private final PopupMenu popup;
        private final SelectionListener listener;

        SelectionMenuItem(View anchor, int menuRes, SelectionListener listener) {
            this.anchor = anchor;
            this.listener = listener;
            popup = new PopupMenu(context, anchor);
            popup.getMenuInflater().inflate(menuRes, popup.getMenu());
            // May still be null when setSelectionListener has not been called yet; a later call
            // sets it on current.
            popup.setOnMenuItemClickListener(itemClickListener);
            anchor.setOnClickListener(this);
        }

        /**
         * Menu.findItem gives null for an id not in the inflated menu.
         */
        public MenuItem findItem(int id) {
            return popup.getMenu().findItem(id);
        }

        /**
         * Closes the menu and unbinds it from the anchor.
         */
        public void reset() {
            popup.dismiss();
            anchor.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; the popup opens either way.
            if (listener != null) {
                listener.onSelectionChanged();
            }
            popup.show();
        }
    }
}
