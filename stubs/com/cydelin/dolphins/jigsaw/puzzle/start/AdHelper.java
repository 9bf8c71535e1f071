/*
 * Stand-in for the app's AdMob ad layer, an ad service that is not rebuilt here. Its ads are plain
 * placeholder blocks with the word "Ad", and its rewarded video plays at once and ends rewarded.
 */
package com.cydelin.dolphins.jigsaw.puzzle.start;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdHelper {
	public interface AdsListener {
		void nativeLoaded();

		void nativeFailed();
	}

	public interface RewardListener {
		void onRewardCompleted();
	}

	static AdHelper instance;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	Activity activity;
	ArrayList<View> nativeAds = new ArrayList<View>();
	boolean videoReady;

	public static AdHelper getInstance(Context context) {
		if (instance == null)
			instance = new AdHelper();
		instance.activity = (Activity) context;
		return instance;
	}

	/*
	 * Answers after the caller's onCreate, as a real load does
	 */
	public void initializeAdMobNative(final AdsListener listener, final int count) {
		final Context context = activity;
		mainHandler.post(() -> {
			nativeAds = new ArrayList<View>();
			for (int i = 0; i < count; i++)
				nativeAds.add(adView(context, 160));
			if (count < 1)
				listener.nativeFailed();
			else
				listener.nativeLoaded();
		});
	}

	public ArrayList<View> getNativeAds() {
		return nativeAds;
	}

	public void addAdMobBanner(RelativeLayout holder) {
		holder.removeAllViews();
		holder.addView(adView(holder.getContext(), 50));
	}

	static View adView(Context context, int heightDp) {
		TextView ad = new TextView(context);
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(96, 125, 139));
		ad.setHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
		return ad;
	}

	public void initAdMobRewardedVideo() {
		videoReady = false;
		mainHandler.post(() -> videoReady = true);
	}

	public boolean isVideoReady() {
		return videoReady;
	}

	public void showRewardedVideo() {
		videoReady = false;
		if (activity instanceof RewardListener)
			((RewardListener) activity).onRewardCompleted();
		initAdMobRewardedVideo();
	}

	public void onStop() {
		activity = null;
	}
}
