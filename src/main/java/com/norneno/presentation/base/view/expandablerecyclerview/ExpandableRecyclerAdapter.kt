/*
 * Keeps one flat list of wrappers that mirrors the rows on screen, so an adapter position is also
 * an index into that list. Each parent view holder gets a toggle callback when it is created. A
 * tap runs toggle, which splices the parent's child wrappers into or out of the flat list right
 * after it, sends the matching range notification, and reports the parent's index among parents to
 * the listener. The adapter also tracks the RecyclerViews it is attached to, so collapseAllParents
 * can reach the on-screen parent holders and update their state.
 */
package com.norneno.presentation.base.view.expandablerecyclerview

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.norneno.presentation.base.view.expandablerecyclerview.model.ExpandableWrapper
import com.norneno.presentation.base.view.expandablerecyclerview.model.IParent

/**
 * View types returned by getItemViewType; onCreateViewHolder uses them to choose which abstract
 * factory to call.
 */
private const val TYPE_PARENT = 0
private const val TYPE_CHILD = 1

/**
 * Shows parents as rows; an expanded parent is followed by rows of its children. All parents start
 * collapsed. The rows are built once from the parents' child lists, so notifyDataSetChanged only
 * redraws them.
 */
abstract class ExpandableRecyclerAdapter<P : IParent<C>, C, PVH : ParentViewHolder<P, C>>(
        parents: MutableList<P>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with one wrapper per parent, in the given order. expand and collapse insert and
     * remove child wrappers directly after their parent, so the size of this list is the item
     * count and its indices are adapter positions.
     */
    private val flatItemList: MutableList<ExpandableWrapper<P, C>> =
            parents.mapTo(ArrayList()) { ExpandableWrapper<P, C>(it) }

    private var expandCollapseListener: ExpandCollapseListener? = null

    /**
     * The adapter can be attached to several RecyclerViews at once; findParentViewHolder searches
     * all of them.
     */
    private val recyclerViews = ArrayList<RecyclerView>()

    abstract fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): PVH

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindParentViewHolder(parentViewHolder: PVH, parent: P)

    abstract fun onBindChildViewHolder(childViewHolder: RecyclerView.ViewHolder, child: C)

    fun setExpandCollapseListener(listener: ExpandCollapseListener?) {
        expandCollapseListener = listener
    }

    override fun getItemCount(): Int = flatItemList.size

    override fun getItemViewType(position: Int): Int =
            if (flatItemList[position].isParent) TYPE_PARENT else TYPE_CHILD

    /**
     * Only parent holders get onToggle, so a click on a parent row reaches toggle. Child holders
     * are returned as the subclass built them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PARENT) {
            onCreateParentViewHolder(parent, viewType).apply {
                onToggle = { toggle(it) }
            }
        } else {
            onCreateChildViewHolder(parent, viewType)
        }
    }

    /**
     * isExpanded is set on the holder before onBindParentViewHolder, so subclass binding sees the
     * current state. The unchecked casts hold only while TYPE_PARENT rows come from
     * onCreateParentViewHolder and child wrappers carry a C.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = flatItemList[position]
        if (item.isParent) {
            val parentViewHolder = holder as PVH
            parentViewHolder.isExpanded = item.isExpanded
            onBindParentViewHolder(parentViewHolder, item.parent!!)
        } else {
            onBindChildViewHolder(holder, item.child as C)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerViews.add(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerViews.remove(recyclerView)
    }

    /**
     * Reports onCollapsed for every parent that was expanded.
     */
    fun collapseAllParents() {
        // Walks from the end so that removing one parent's children never shifts the positions
        // still to be visited. It also keeps getParentIndex, which only counts rows before the
        // position, correct for each callback.
        for (position in flatItemList.indices.reversed()) {
            val item = flatItemList[position]
            if (item.isParent && item.isExpanded) {
                // Only a parent row that is laid out now has a holder to update. Off-screen rows
                // pick up isExpanded from onBindViewHolder when they are bound again.
                findParentViewHolder(position)?.let {
                    it.isExpanded = false
                    it.onExpansionToggled()
                }
                collapse(position, item)
            }
        }
    }

    private fun toggle(holder: ParentViewHolder<P, C>) {
        // adapterPosition is NO_POSITION while the holder has no valid place in the adapter, for
        // example after removal; such a tap is dropped.
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val item = flatItemList[position]
        if (!item.isParent) return
        // The wrapper is updated first and the holder is then synced from it. As a result,
        // onExpansionToggled already sees the new state.
        if (item.isExpanded) collapse(position, item) else expand(position, item)
        holder.isExpanded = item.isExpanded
        holder.onExpansionToggled()
    }

    /**
     * Example: rows [A, B], where A has two children. Tapping A at 0 inserts them at 1 and 2 and
     * moves B to 3. The listener then gets onExpanded(0).
     */
    private fun expand(position: Int, item: ExpandableWrapper<P, C>) {
        item.isExpanded = true
        val children = item.wrappedChildList
        flatItemList.addAll(position + 1, children)
        notifyItemRangeInserted(position + 1, children.size)
        expandCollapseListener?.onExpanded(getParentIndex(position))
    }

    /**
     * Assumes the expanded parent's children fill exactly the next count rows, as expand placed
     * them. Example: [A, a1, a2, B] collapsing at 0 clears indices 1 to 2 and leaves [A, B].
     */
    private fun collapse(position: Int, item: ExpandableWrapper<P, C>) {
        item.isExpanded = false
        val count = item.wrappedChildList.size
        flatItemList.subList(position + 1, position + 1 + count).clear()
        notifyItemRangeRemoved(position + 1, count)
        expandCollapseListener?.onCollapsed(getParentIndex(position))
    }

    /**
     * Counts parent rows before flatPosition. Example: in [A, a1, a2, B], position 3 gives 1. The
     * cost grows with the position.
     */
    private fun getParentIndex(flatPosition: Int): Int =
            (0 until flatPosition).count { flatItemList[it].isParent }

    /**
     * Returns the holder from the first attached RecyclerView that has a ParentViewHolder laid out
     * at this position, or null if none shows it.
     */
    private fun findParentViewHolder(position: Int): ParentViewHolder<*, *>? =
            recyclerViews.asSequence()
                    .mapNotNull { it.findViewHolderForAdapterPosition(position) as? ParentViewHolder<*, *> }
                    .firstOrNull()
}
