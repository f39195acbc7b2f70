/*
 * Spaces a two-column RecyclerView grid: every cell gets a half gap toward the other column and a
 * full gap below, the first row gets the list padding on top and the last row gets it below. Even
 * layout positions are the left column, or the right one under a right-to-left locale. Both
 * dimensions are read from resources on every call.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bravimex.weathergo.R;

import java.util.Locale;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public GridItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        int itemCount = ((GridLayoutManager)parent.getLayoutManager()).getItemCount();
        int itemSpace = (int)context.getResources().getDimension(R.dimen.wallpaper_grid_item_space);
        int listPadding = (int)context.getResources().getDimension(R.dimen.wallpaper_grid_layout_padding);
        outRect.bottom = itemSpace;
        // Right to left, even positions sit on the right, so their gap goes on the left.
        if(layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            if(parent.getChildLayoutPosition(view) % 2 == 0){
                outRect.left = itemSpace / 2;
            }else{
                outRect.right = itemSpace / 2;
            }
        }else if(parent.getChildLayoutPosition(view) % 2 == 0){
            outRect.right = itemSpace / 2;
        }else{
            outRect.left = itemSpace / 2;
        }

        if(parent.getChildLayoutPosition(view) < 2) {
            outRect.top = listPadding;
        }

        // The last row holds two items when the count is even and one when it is odd; with 6 items
        // positions 4 and 5 pass the test, with 5 items only position 4.
        if(itemCount % 2 == 0){
            if(parent.getChildLayoutPosition(view) > itemCount - 2 - 1){
               outRect.bottom = listPadding;
            }
        }else if(parent.getChildLayoutPosition(view) > itemCount -2){
            outRect.bottom = listPadding;
        }
    }
}
