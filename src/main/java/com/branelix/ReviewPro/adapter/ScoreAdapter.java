/*
 * Shows one row per score item, with its name, a rating bar and a text for the chosen level. The
 * rating bar listener writes the whole-star score, rounded up, back into the item as a string, so
 * the list keeps the user's ratings. Binding reads that string back, sets the matching text and
 * puts the bar at that value.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.ScoreJson;

import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter<MarkRatingHolder>  {

	private List<ScoreJson.ScoreDetail> scores;
	private Context context;

	public ScoreAdapter(Context context, List<ScoreJson.ScoreDetail> scores){
		this.context = context;
		this.scores = scores;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth(); 
	}
	
	@Override
	public MarkRatingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MarkRatingHolder(LayoutInflater.from(context).inflate( R.layout.item_marklist_new, parent, false));
	}

	@Override
	public void onBindViewHolder(final MarkRatingHolder holder, final int position) {
		holder.markName.setText(scores.get(position).name);
		
		// The listener is replaced on every bind before setRating, so a recycled bar writes into
		// this row's item and not the one it showed before.
		holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
										boolean fromUser) {
				double star = rating;
				
				// Each range maps to the next whole star, e.g. 3.5 falls in (3, 4] and stores "4"
				// with rate02; the text ids run opposite to the score, with 1 star showing rate05
				// and 5 stars rate01.
				if (star > 0 && star <= 1) {
					holder.description.setText(context.getString(R.string.rate05));
					scores.get(position).score = "1";
				}
				if (star > 1 && star <= 2) {
					holder.description.setText(context.getString(R.string.rate04));
					scores.get(position).score = "2";
				}
				if (star > 2 && star <= 3) {
					holder.description.setText(context.getString(R.string.rate03));
					scores.get(position).score = "3";
				}
				if (star > 3 && star <= 4) {
					holder.description.setText(context.getString(R.string.rate02));
					scores.get(position).score = "4";
				}
				if (star > 4 && star <= 5) {
					holder.description.setText(context.getString(R.string.rate01));
					scores.get(position).score = "5";
				}
				// Zero or less clears the text and stores "0".
				if(star <= 0){
					holder.description.setText("");
					scores.get(position).score = "0";
				}
			}
		});
		
		String scoreStr = scores.get(position).score;
		int score = 0;
		// Null or empty counts as 0; any other value must be integer text such as "4", or parseInt
		// throws.
		if(scoreStr != "" && scoreStr != null && !scoreStr.isEmpty()){
			score = Integer.parseInt(scoreStr);
		}
		if (score > 0 && score <= 1) {
			holder.description.setText(context.getString(R.string.rate05));
		}
		if (score > 1 && score <= 2) {
			holder.description.setText(context.getString(R.string.rate04));
		}
		if (score > 2 && score <= 3) {
			holder.description.setText(context.getString(R.string.rate03));
		}
		if (score > 3 && score <= 4) {
			holder.description.setText(context.getString(R.string.rate02));
		}
		if (score > 4 && score <= 5) {
			holder.description.setText(context.getString(R.string.rate01));
		}
		if (score <= 0) {
			holder.description.setText("");
		}

		holder.ratingBar.setRating(score);
	}
	


	@Override
	public int getItemCount() {
	    return scores.size();
	}
}
