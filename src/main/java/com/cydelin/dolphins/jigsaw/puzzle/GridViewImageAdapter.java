/*
 * Feeds a RecyclerView with one cell per puzzle picture, followed by the native ad views. Puzzle
 * cells load their image through Universal Image Loader, show a lock icon for LOCKED states, and
 * report clicks by position to the listener. Ad cells wrap an ad view in a FrameLayout. Until
 * setNativeAds runs, the grid holds only puzzles. The state array is read at the same index as the
 * location array, so it must be at least as long.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelin.dolphins.jigsaw.puzzle.enums.PuzzleGameState;
import com.cydelin.dolphins.jigsaw.puzzle.modelview.Category;
import com.cydelin.dolphins.jigsaw.puzzle.start.AdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridViewImageAdapter extends RecyclerView.Adapter<GridViewImageAdapter.ViewHolder> {
	public interface OnItemClickListener {
		void onItemClick(int clickedPosition);
	}

	/**
	 * View types returned by getItemViewType and passed back to onCreateViewHolder.
	 */
	static final int PUZZLE = 0, NATIVE_AD = 1;

	Context context;
	String[] puzzleImageLocationsForUIL;
	PuzzleGameState[] puzzleGameStates;
	Category category;
	OnItemClickListener onItemClickListener;
	/**
	 * Starts empty, so getItemCount counts only puzzles until setNativeAds.
	 */
	ArrayList<View> nativeAds = new ArrayList<View>();

	public GridViewImageAdapter(Context context, String[] puzzleImageLocationsForUIL, PuzzleGameState[] puzzleGameStates, Category category, OnItemClickListener onItemClickListener) {
		this.context = context;
		this.puzzleImageLocationsForUIL = puzzleImageLocationsForUIL;
		this.puzzleGameStates = puzzleGameStates;
		this.category = category;
		this.onItemClickListener = onItemClickListener;
	}

	/*
	 * Native ads come after the puzzles, so a puzzle's position stays its index in the state array
	 */
	public void setNativeAds() {
		nativeAds = AdHelper.getInstance(context).getNativeAds();
		// The item count changes, so the whole grid has to be rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return puzzleImageLocationsForUIL.length + nativeAds.size();
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with 20 puzzles and 2 ads, positions 0–19 are PUZZLE and 20–21 are
		// NATIVE_AD.
		return position < puzzleImageLocationsForUIL.length ? PUZZLE : NATIVE_AD;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The FrameLayout starts empty; onBindViewHolder puts the ad view into it.
		if (viewType == NATIVE_AD)
			return new ViewHolder(new FrameLayout(context));
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		if (getItemViewType(position) == NATIVE_AD) {
			// With 20 puzzles, position 21 maps to ad index 1.
			View nativeAd = nativeAds.get(position - puzzleImageLocationsForUIL.length);
			// A view can have only one parent, so an ad bound before is taken out of its old cell
			// first.
			if (nativeAd.getParent() != null)
				((ViewGroup) nativeAd.getParent()).removeView(nativeAd);
			((FrameLayout) holder.itemView).addView(nativeAd);
			return;
		}
		ImageLoader.getInstance().displayImage(puzzleImageLocationsForUIL[position], holder.imgPuzzle);
		holder.imgLock.setVisibility(puzzleGameStates[position] == PuzzleGameState.LOCKED ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(position));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imgPuzzle, imgLock;

		ViewHolder(View itemView) {
			super(itemView);
			// In an ad holder's FrameLayout these lookups find nothing, and only puzzle holders
			// use them.
			imgPuzzle = itemView.findViewById(R.id.imgPuzzle);
			imgLock = itemView.findViewById(R.id.imgLock);
		}
	}
}
