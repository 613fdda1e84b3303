/*
 * Lists an applicant's attached files with their name and an icon picked from the file type. The
 * adapter is itself the click listener for every row: onCreateViewHolder attaches it to each new
 * item view, and onBindViewHolder stores the row's position in that view's tag. onClick reads the
 * tag back and forwards it to the registered FileClickListener. Setting the tag on every bind
 * keeps a recycled view reporting its current position.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.uitl.BitmapUtils;

import java.util.List;

public class FileInfoAdapter extends RecyclerView.Adapter<FileViewHolder> implements View.OnClickListener {
	private Context context;
	private List<ApplicantDetail.FileInfo> files;
	
	private FileClickListener clickListener = null;
	
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			// The tag holds the Integer set in onBindViewHolder, unboxed here; with no listener
			// set, the click is dropped.
			clickListener.onItemClick(v, (int)v.getTag());
		}
		
	}

	/**
	 * 创建一个回调接口
	 */
	public interface FileClickListener {
		/**
		 * position is the one stored in the clicked view's tag at its last bind.
		 */
		void onItemClick(View v, int position);
	}

	/**
	 * 设置item的监听事件的接口
	 * @param clickListener 事件回调
	 */
	public void setOnItemClickListener(FileClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public FileInfoAdapter(Context context, List<ApplicantDetail.FileInfo> files){
		this.context = context;
		this.files = files;
	}

	@Override
	public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fileinfo, parent, false);
		// One shared listener serves all rows, since the position travels in each view's tag.
		itemView.setOnClickListener(this);
		return new FileViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(FileViewHolder holder, final int position) {
		holder.nameText.setText(files.get(position).fileName);
		// Tests run in order on the lowercased type and the first match wins, e.g. "DOCX" becomes
		// "docx", contains "doc" and gets the Word icon; fileType must be non-null, and a type
		// matching no test gets the generic icon.
		if(files.get(position).fileType.toLowerCase().contains("doc")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.word));
		}else if (files.get(position).fileType.toLowerCase().contains("ppt")) {
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.ppt));
		} else if(files.get(position).fileType.toLowerCase().contains("xls") || files.get(position).fileType.toLowerCase().contains("xlsx")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.excel));
		}else if(files.get(position).fileType.toLowerCase().contains("txt")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.txt));
		}else if(files.get(position).fileType.toLowerCase().contains("html")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.html));
		}else if(files.get(position).fileType.toLowerCase().contains("jpg")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.images));
		}else if(files.get(position).fileType.toLowerCase().contains("jpeg")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.images));
		}else if(files.get(position).fileType.toLowerCase().contains("pdf")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.pdf));
		}else if(files.get(position).fileType.toLowerCase().contains("zip")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.zip));
		}else if(files.get(position).fileType.toLowerCase().contains("mp3")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.audio));
		}else if(files.get(position).fileType.toLowerCase().contains("mp4")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.videos));
		}else if(files.get(position).fileType.toLowerCase().contains("rar")){
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.zip));
		}else{
			holder.iconImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.others));
		}
		holder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

 }
