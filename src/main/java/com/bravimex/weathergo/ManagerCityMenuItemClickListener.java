/*
 * Handles the select-all popup item in multi-select mode: it disables the selection button and
 * toggles between selecting every city and clearing the selection.
 */
package com.bravimex.weathergo;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ManagerCityMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ManagerCityActivity.MultiSelectCallback selectMenu;

    ManagerCityMenuItemClickListener(ManagerCityActivity.MultiSelectCallback menu) {
        selectMenu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (selectMenu.selectionButton != null) {
            selectMenu.selectionButton.setEnabled(false);
        }
        // When the selected count equals the adapter count every city is already selected, so the
        // toggle clears; otherwise it selects all.
        if (selectMenu.activity.mAdapter.getCount() == selectMenu.activity.mAdapter.getSelectedIds().size()) {
            selectMenu.selectAll(selectMenu.activity.mActionMode, false);
        } else {
            selectMenu.selectAll(selectMenu.activity.mActionMode, true);
        }
        return false;
    }
}
