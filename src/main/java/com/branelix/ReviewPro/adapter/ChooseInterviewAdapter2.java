/*
 * Builds the list rows for picking interview participants, reusing inflated rows through a tagged
 * view holder. Each row shows the user's name, initials made from that name, a choose icon and an
 * avatar that Picasso loads from the server by user id. The initials stay visible until the avatar
 * loads, and they return when the load fails or there is no id. A preference store is opened at
 * construction and read for each row with the position as its key.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.AtDetails;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseInterviewAdapter2 extends BaseAdapter   
{   
	/**
	 * Backs every row; positions index straight into this list.
	 */
	private List<AtDetails>	users;
	private Context	context;
	private AppPrefs selectionCache;
	 
	public ChooseInterviewAdapter2(Context context, List<AtDetails> users){
 		this.users = users;
 		this.context = context;
 		selectionCache = new AppPrefs(context);
 	}   
	   
	@Override  
	public int getCount() {   
	    return users.size(); 
	}   
	   
	@Override  
	public Object getItem(int position) {     
	     return users.get(position);
	}   
	   
	@Override  
	public long getItemId(int id) {   
	     return id;   
	}   
	   
	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) {  
		ChooseInterviewViewHolder holder;  
		  
	    // Only a fresh row is inflated and searched for its child views; a recycled row brings its
	    // holder back from the tag set below.
	    if (convertView == null) {   
	    	holder = new ChooseInterviewViewHolder();  
	      
	    	convertView = LayoutInflater.from(context).inflate(R.layout.item_chooseinterview, null);
	    	holder.chooseIcon = (ImageView) convertView.findViewById(R.id.iv_choose);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
			holder.initialsText = (TextView) convertView.findViewById(R.id.tv_pic_username);
	    	
	    	convertView.setTag(holder);   
	    }else{  
	    	holder = (ChooseInterviewViewHolder)convertView.getTag();   
	    } 

		holder.nameText.setText(users.get(position).userName);
		holder.initialsText.setText(initials(users.get(position).userName));
		// The cache key is the position as text, e.g. "3" for the fourth row.
		if (selectionCache.getBoolean(position+"")) {
			holder.chooseIcon.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.interview));
		} else {
			holder.chooseIcon.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.ok_gray));
		}

		if (users.get(position).userId != null
				&& !users.get(position).userId.equals("")) {
			// holder is assigned in two branches, so the callbacks capture this final copy
			// instead.
			final ChooseInterviewViewHolder holderCopy = holder;

			// The URL is the server address, then the picture path, then the user id appended as
			// is; the grey head shows while loading and on error.
			Picasso.with(context)
					.load(context.getString(R.string.sever_url)
							+ context.getString(R.string.GetPictureByUserIdCompany_url)
							+ users.get(position).userId)
					.placeholder(R.drawable.haed_gray).error(R.drawable.haed_gray)
					.into(holder.avatar, new Callback() {
						@Override
						public void onSuccess() {
							holderCopy.initialsText.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							holderCopy.initialsText.setVisibility(View.VISIBLE);
						}
					});
		} else {
			// Without an id a recycled row gets the blank head and the initials back.
			Picasso.with(context).cancelRequest(holder.avatar);
			holder.avatar.setImageResource(R.drawable.haed_gray);
			holder.initialsText.setVisibility(View.VISIBLE);
		}
		// The item's isChoose flag picks between the interview icon and the grey tick.
		if(users.get(position).isChoose){
			holder.chooseIcon.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.interview));
		}else{
			holder.chooseIcon.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.ok_gray));
		}
	    return convertView;   
	}  
	
	/**
	 * Gives the first letters of the first and last space-separated words in upper case, e.g. "ada
	 * byron king" gives "AK" and "ada" gives "A"; a blank name gives "". str must be non-null,
	 * since trim is called on it.
	 */
	private String initials(String str) {
		String initials = "";
		String trimmedStr = str.trim();
		if (!trimmedStr.isEmpty()) {
			String[] names = trimmedStr.split(" ");
			if (names.length == 1) {
				return names[0].substring(0, 1).toUpperCase();
			} else if (names.length > 1) {
				int length = names.length;
				initials = names[0].substring(0, 1).toUpperCase();
				initials += names[length - 1].substring(0, 1).toUpperCase();
			}
		}
		return initials;
	}

	/**
	 * Caches the four child views of one row, so getView looks them up only once per inflated row.
	 */
	public static class ChooseInterviewViewHolder {
		public TextView nameText;
		public ImageView chooseIcon;
		public ImageView avatar;
		public TextView initialsText;
	}
}
