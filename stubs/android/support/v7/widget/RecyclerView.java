/*
 * Replacement for the support library's RecyclerView, which no registry here serves: a scrolling grid
 * that builds every cell of its adapter in its layout manager's columns. Only the members the app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
	final GridLayout cells;
	Adapter adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cells = new GridLayout(context);
		cells.setColumnCount(1);
		addView(cells);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.recyclerView = null;
		this.adapter = adapter;
		if (adapter != null)
			adapter.recyclerView = this;
		rebuild();
	}

	public void setLayoutManager(GridLayoutManager layout) {
		cells.setColumnCount(layout.spanCount);
		rebuild();
	}

	public void setItemViewCacheSize(int size) {
		// every cell stays built, so no cache size is ever short
	}

	public void scrollToPosition(final int position) {
		post(() -> {
			if (position < cells.getChildCount())
				scrollTo(0, cells.getChildAt(position).getTop());
		});
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		cells.removeAllViews();
		// This stub creates and binds a holder for every position at once and reuses none, unlike
		// the support library's RecyclerView, which binds only the cells it lays out and recycles
		// their holders.
		for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
			ViewHolder holder = adapter.onCreateViewHolder(cells, adapter.getItemViewType(position));
			adapter.onBindViewHolder(holder, position);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
			params.width = 0;
			params.height = holder.itemView.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : holder.itemView.getLayoutParams().height;
			cells.addView(holder.itemView, params);
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView recyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (recyclerView != null)
				recyclerView.rebuild();
		}
	}
}
