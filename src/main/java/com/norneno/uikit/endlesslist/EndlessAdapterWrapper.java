package com.norneno.uikit.endlesslist;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.presentation.base.view.LoadingItemView;
import com.norneno.uikit.recyclerlist.RecyclerListAdapter;

import java.util.List;

/**
 * Wraps a list adapter with a loading footer. When the list nears its end (or the footer comes
 * into view) the listener is asked for the next page with the last loaded item. Pages hold
 * visibleThreshold items, so a shorter page is the last one.
 */
public class EndlessAdapterWrapper<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = Integer.MIN_VALUE;
    private static final int PAGE_SIZE = 10;

    private final RecyclerListAdapter<T, VH> adapter;
    private final RecyclerView recyclerView;
    private final LoadingStatusHolder loadingHolder;
    private boolean isLoadingHolderUsed;

    private OnLoadMoreListener<T> onLoadMoreListener;
    private boolean isLastItemLoaded;
    private boolean isAutoLoadingEnabled = true;
    private boolean isLoading;
    private String loadingError;
    private int listVersion;

    public EndlessAdapterWrapper(RecyclerListAdapter<T, VH> adapter,
                                 RecyclerView recyclerView,
                                 LoadingStatusHolder loadingHolder) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.loadingHolder = loadingHolder;

        // Row changes of the wrapped adapter are passed on; anything that changes the row count
        // also moves the footer, so it becomes a full refresh.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (isNearEnd()) {
                    requestNextPage();
                }
            }
        });
    }

    public int getVisibleThreshold() {
        return PAGE_SIZE;
    }

    public OnLoadMoreListener<T> getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener<T> onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLastItemLoaded() {
        return isLastItemLoaded;
    }

    public void setLastItemLoaded(boolean isLastItemLoaded) {
        this.isLastItemLoaded = isLastItemLoaded;
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Turned back on by addFirstItems.
     */
    public void setAutoLoadingEnabled(boolean isAutoLoadingEnabled) {
        this.isAutoLoadingEnabled = isAutoLoadingEnabled;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Replaces the list with the first page.
     */
    public void addFirstItems(List<T> items) {
        listVersion++;
        isLoading = false;
        loadingError = null;
        isAutoLoadingEnabled = true;
        adapter.clear();
        if (items != null) {
            adapter.addItems(items);
        }
        isLastItemLoaded = items == null || items.size() < getVisibleThreshold();
        notifyDataSetChanged();
    }

    /**
     * Appends the next page; a short or empty page means there is nothing more to load.
     */
    public void addOldItems(List<T> items) {
        isLoading = false;
        loadingError = null;
        if (items != null && !items.isEmpty()) {
            adapter.addItems(items);
        }
        if (items == null || items.size() < getVisibleThreshold()) {
            isLastItemLoaded = true;
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        listVersion++;
        isLoading = false;
        loadingError = null;
        isLastItemLoaded = false;
        adapter.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows the message in the footer; the loaded items stay. A tap on the footer asks for the page
     * again.
     */
    public void setLoadingError(String message) {
        isLoading = false;
        loadingError = message;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < adapter.getItemCount() ? adapter.getItemViewType(position) : VIEW_TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_LOADING) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // The given footer is used once; RecyclerView may need a second one (e.g. during a change
        // animation), which is inflated from the same layout.
        if (!isLoadingHolderUsed) {
            isLoadingHolderUsed = true;
            return loadingHolder;
        }
        LoadingItemView view = (LoadingItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_loading, parent, false);
        return new LoadingStatusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != VIEW_TYPE_LOADING) {
            adapter.onBindViewHolder(holder, position);
            return;
        }
        LoadingStatusHolder footer = (LoadingStatusHolder) holder;
        if (loadingError != null) {
            footer.showError(loadingError);
            footer.itemView.setOnClickListener(v -> retry());
        } else {
            footer.showLoading();
            // The footer is in view, so the end of the list is reached.
            requestNextPage();
        }
    }

    /**
     * Drops the error; the footer, bound again, asks for the page.
     */
    private void retry() {
        if (loadingError != null) {
            loadingError = null;
            notifyDataSetChanged();
        }
    }

    private boolean isFooterShown() {
        return isAutoLoadingEnabled && !isLastItemLoaded && adapter.getItemCount() > 0;
    }

    private boolean isNearEnd() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        return lastVisible != RecyclerView.NO_POSITION
                && lastVisible + getVisibleThreshold() >= adapter.getItemCount();
    }

    /**
     * The listener runs after the current layout or scroll pass, since its answer changes the list.
     */
    private void requestNextPage() {
        List<T> data = adapter.getData();
        if (onLoadMoreListener == null || !isAutoLoadingEnabled || isLoading || isLastItemLoaded
                || loadingError != null || data.isEmpty()) {
            return;
        }
        isLoading = true;
        final T lastItem = data.get(data.size() - 1);
        final int version = listVersion;
        recyclerView.post(() -> {
            // clearAll or a new first page in between cancels this request.
            if (isLoading && version == listVersion && onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(lastItem);
            }
        });
    }

    public interface OnLoadMoreListener<T> {
        void onLoadMore(T item);
    }
}
