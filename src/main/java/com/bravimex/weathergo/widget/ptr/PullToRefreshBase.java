/*
 * Wraps a view of type T, created by a subclass, in a SwipeRefreshLayout. It bridges the library's
 * no-argument refresh callback to a typed listener that receives this wrapper. The constructor
 * creates T through the abstract factory, adds it directly as the content child, then installs the
 * bridge. addView routes every later child, including those inflated from XML, into T. Callers
 * answer a refresh by doing their work and then calling onRefreshComplete.
 */
package com.bravimex.weathergo.widget.ptr;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-to-refresh wrapper around one refreshable view, built on SwipeRefreshLayout. Children given
 * in XML are moved into the refreshable view, so a layout can wrap its content in this class as if
 * it were the refreshable view itself.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Null until createRefreshableView returns. addView relies on this to let the base class's own
     * children through while super() is still running.
     */
    private T refreshableView;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from the constructor, before the subclass's own field initialisers run, so the
        // factory can rely only on its parameters.
        refreshableView = createRefreshableView(context, attrs);
        // super.addView bypasses the routing in this class's addView and puts T directly into this
        // layout.
        super.addView(refreshableView, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The bridge reads onRefreshListener when a refresh happens, so a listener set or replaced
        // later is still called. With no listener, a pull only shows the indicator until
        // onRefreshComplete hides it.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /**
     * Creates the view that is pulled and scrolled.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Hides the refresh indicator once the refresh has finished.
     */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * The base class adds its own progress view while it is being built, before the refreshable
     * view exists; that one and the refreshable view stay here, every other child goes into the
     * refreshable view, which must then be a ViewGroup.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView == null || child == refreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, index, params);
        }
    }
}
