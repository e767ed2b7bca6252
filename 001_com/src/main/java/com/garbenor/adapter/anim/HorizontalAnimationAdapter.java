/*
 * Plays a slide-and-fade animation on the view passed to onAnimateAddedView: the view moves left
 * to its place from a start offset while its alpha goes from 0 to 1.
 */
package com.garbenor.adapter.anim;

import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Slides an added item in from the right while it fades in, for horizontal lists.
 */
public class HorizontalAnimationAdapter extends AnimatableAdapter{
	
	/**
	 * Milliseconds, shared by both animators.
	 */
	private static final long DURATION = 300;

	public HorizontalAnimationAdapter(BaseAdapter wrapped) {
		super(wrapped);
	}

	@Override
	protected void onAnimateAddedView(View v, int position) {
		// A view not yet laid out has width 0, so a fifth of the screen width is used instead. On
		// a 1080 px wide screen it starts 216 px to the right.
		int distance = v.getWidth() > 0 ? v.getWidth() : v.getResources().getDisplayMetrics().widthPixels / 5;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(v, "translationX", distance, 0),
				ObjectAnimator.ofFloat(v, "alpha", 0, 1));
		set.setDuration(DURATION);
		set.start();
	}
}
