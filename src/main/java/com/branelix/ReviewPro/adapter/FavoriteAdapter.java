/*
 * Shows favorite applicants in a grid of square cells, each with a name and a picture loaded by
 * Picasso. A tap on the picture opens the applicant's details by id; a long press asks for
 * confirmation and then runs DeleteFavoriteTask in the background. On a successful delete the task
 * removes the entry from the shared list, rebinds the grid and, once the list is empty, asks the
 * activity to refresh. Cell size comes from the screen width read at construction and the
 * activity's span count.
 */
package com.branelix.ReviewPro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.activity.FavoriteActivity;
import com.branelix.ReviewPro.bean.FavoriterDetails;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.UserSession;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
	private List<FavoriterDetails> favorites;
	private Context context;
	private ReviewApiClient httpClient;
	private UserSession session;
	private FavoriteActivity activity;
	private int screenWidth;

	public FavoriteAdapter(Context context, List<FavoriterDetails> favorites,FavoriteActivity activity){
		this.context = context;
		this.favorites = favorites;
		this.activity = activity;
		session = new UserSession(context);
		// If building the client throws, the trace is printed and httpClient stays null.
		try {
			httpClient = new ReviewApiClient(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read once here, so cells keep the width measured at construction.
		screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	@Override
	public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
		return new FavoriteViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(FavoriteViewHolder holder, final int position) {
		holder.nameText.setText(favorites.get(position).applicantName);
		// pictureId is used directly as the image URL. Loading only starts when it is non-null and
		// non-empty; otherwise a recycled cell gets the blank picture back.
		if(favorites.get(position).pictureId != null && !"".equals(favorites.get(position).pictureId))
		Picasso.with(context).load(favorites.get(position).pictureId).into(holder.headImage);
		else {
			Picasso.with(context).cancelRequest(holder.headImage);
			holder.headImage.setImageResource(R.drawable.liebiao_zanwpic);
		}
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The applicant id travels in the extra "applicantId".
				Intent intent = new Intent(context, ApplicantDetailActivity.class);
				intent.putExtra("applicantId", favorites.get(position)._id);
				context.startActivity(intent);
			}
		});
		holder.headImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final FavoriterDetails favorite = favorites.get(position);
				// Only the OK button deletes; the other button just closes the dialog.
				new AlertDialog.Builder(context).setMessage(context.getString(R.string.want_delete_favtire))
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										// Passes the favorite pressed, and the task removes that
										// same entry if the server accepts the delete.
										new DeleteFavoriteTask().execute(favorite);

									}
								})
						.setNegativeButton(R.string.btn_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).show();
				// Returning true consumes the long press, so it does not also count as a click.
				return true;
			}
		});
		// The cast needs the RecyclerView to use a GridLayoutManager. Each cell becomes a square
		// of screenWidth / spanCount, e.g. 1080 / 3 = 360 pixels a side; integer division drops
		// any remainder.
		GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemLayout.getLayoutParams();
		params.height = screenWidth/activity.spanCount;
		params.width  = screenWidth/activity.spanCount;
		holder.itemLayout.setLayoutParams(params);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		return favorites.size();
	}
	
	/**
	 * An inner task, so it reaches the adapter's list, client, session and activity; the Boolean
	 * from the server call decides whether the entry is removed.
	 */
	class DeleteFavoriteTask extends
			AsyncTask<FavoriterDetails, Void,Boolean> {
		/**
		 * Kept in a field so onPostExecute removes the favorite the request was sent for.
		 */
		FavoriterDetails favorite;
		@Override
		protected Boolean doInBackground(FavoriterDetails... params) {
			return deleteFavorite(params);
		}

		@Override
		protected void onPostExecute(Boolean data) {
			onDeleteResult(data);
		}

		protected Boolean deleteFavorite(FavoriterDetails... params) {
			favorite = params[0];
			// Sends the favorite's _id and the session token to the server address plus the delete
			// path.
			return httpClient.changeFavorite(context.getResources().getString(R.string.sever_url)
					+ context.getResources().getString(R.string.delfavorite), favorite._id, 
					session.getToken());
		}

		protected void onDeleteResult(Boolean result) {
			super.onPostExecute(result);
			// On false nothing changes and no message is shown.
			if(result){
				favorites.remove(favorite);
				FavoriteAdapter.this.notifyDataSetChanged();
				// An empty list hands over to the activity's refresh.
				if(favorites.size() == 0){
					activity.onRefresh();
				}
			}
		}
	}
}
