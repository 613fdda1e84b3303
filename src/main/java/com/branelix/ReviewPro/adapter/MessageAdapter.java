/*
 * Binds a feed of comment and reply messages into item_message rows: a bold title naming commenter
 * and applicant, the text with @mentions coloured, a relative time, and the commenter's avatar or
 * initials. Rows whose messageType is "1" show a voice bubble sized by the clip length instead of
 * text. Tapping the bubble plays a cached .amr file from the app's files directory, or first
 * fetches it through LoadAudioTask, which decodes the base64 reply to that same path. playAudio
 * keeps one shared MediaPlayer and animation, so starting a clip stops whichever was playing.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.bean.AudioJsonNew;
import com.branelix.ReviewPro.bean.MessageDetails;
import com.branelix.ReviewPro.uitl.FileHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.SpanUtils;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.uitl.UserSession;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
  private List<MessageDetails> messages;
  private Context context;
  private ReviewApiClient apiClient;
  private UserSession userSession;
  /**
   * Paths of clips started by playAudio; each one is removed when its playback completes.
   */
  private List<String> audioPaths = new ArrayList<String>();
  /**
   * Animation of the icon that is currently playing, shared across rows so the next playAudio call
   * can stop and reset it.
   */
  private AnimationDrawable animation = null;
  /**
   * Replaced by a fresh player on every playAudio call, after the old one has been stopped and
   * released.
   */
  public MediaPlayer mediaPlayer = new MediaPlayer();

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindMessageHolder((MessageViewHolder) viewHolder, i);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createHolder(viewGroup, i);
  }

  public MessageAdapter(List<MessageDetails> messages, Context context) {
    this.messages = messages;
    this.context = context;
    // If the ReviewApiClient constructor throws, the exception is printed and apiClient stays
    // null.
    try {
      this.apiClient=new ReviewApiClient(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.userSession = new UserSession(context);
  }

  public MessageViewHolder createHolder(ViewGroup viewGroup, int viewType) {
    View v =
        LayoutInflater.from(context).inflate(R.layout.item_message, viewGroup, false);
    return new MessageViewHolder(v);
  }

  public void bindMessageHolder(final MessageViewHolder holder, final int position) {
    // commentTime is whole seconds as a string and is scaled to milliseconds for formatRelative.
    if (messages.get(position).commentTime != null) {
      holder.timeView.setText(TimeFormatter.formatRelative(
          Long.parseLong(messages.get(position).commentTime) * 1000l));
    }
    // commentType "0" selects the reply title; any other value uses the comment title, which may
    // be swapped for the mention title below.
    if (messages.get(position).commentType.equals("0")) {
      // String.format fills the template with the commenter name and then the applicant name, and
      // boldSpans bolds the applicant name within the result.
      holder.contentTitleView.setText(SpanUtils.boldSpans(String.format(
          context.getResources().getString(R.string.replystring),
          messages.get(position).commentUserName, messages.get(position).applicantName),
          messages.get(position).applicantName));
      SpannableStringBuilder style=null;
      //@someone
      if (messages.get(position).at != null && messages.get(position).at.size() != 0) {
        try {
          style=new SpannableStringBuilder(
              URLDecoder.decode(messages.get(position).content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        // Each mentioned name is coloured as "@name" in turn, so two mentions give two colorize
        // passes over the same builder.
        for(int i=0;i<messages.get(position).at.size();i++){
          String atString="@"+messages.get(position).at.get(i);
          style=SpanUtils.colorize(style,atString);
        }
        holder.contentView.setText(style);
      } else {
        holder.contentView.setText(messages.get(position).content);
      }
    } else {
      holder.contentTitleView.setText(SpanUtils.boldSpans(String.format(
          context.getResources().getString(R.string.comentstring),
          messages.get(position).commentUserName, messages.get(position).applicantName),
          messages.get(position).applicantName));
      SpannableStringBuilder style=null;
      //@someone
      if (messages.get(position).at != null && messages.get(position).at.size() != 0) {
        try {
          style=new SpannableStringBuilder(
              URLDecoder.decode(messages.get(position).content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        for(int i=0;i<messages.get(position).at.size();i++){
          String atString="@"+messages.get(position).at.get(i);
          style=SpanUtils.colorize(style,atString);
          // When the signed-in user is among those mentioned, the title is replaced with the
          // atstring template, and every mention in the content is still coloured.
          if(messages.get(position).at.get(i).equals(userSession.getUserName())){
            holder.contentTitleView.setText(SpanUtils.boldSpans(String.format(
                context.getResources().getString(R.string.atstring),
                messages.get(position).commentUserName, messages.get(position).applicantName),
                messages.get(position).applicantName));
          }
        }
        holder.contentView.setText(style);
      } else {
        holder.contentView.setText(messages.get(position).content);
      }
    }
    // For voice messages, content holds the clip length as an integer, so the text view is hidden
    // and the number is shown with two apostrophes appended, e.g. "12''".
    if ("1".equals(messages.get(position).messageType)) {
      holder.audioLayout.setVisibility(View.VISIBLE);
      holder.contentView.setVisibility(View.GONE);
      holder.audioLengthView.setText(messages.get(position).content + "''");
      setBubbleWidth(holder.audioBackView,
          Integer.valueOf(messages.get(position).content));
    } else {
      holder.audioLayout.setVisibility(View.GONE);
      holder.contentView.setVisibility(View.VISIBLE);
    }
    // Initials are set first as the fallback; the Picasso callbacks hide them once the avatar
    // loads and show them if loading fails.
    holder.usernameView.setText(initialsOf(messages.get(position).commentUserName));
    //load the commenter's avatar, falling back to initials
    Picasso.with(context)
        .load(context.getString(R.string.sever_url)
            + context.getString(R.string.GetPictureByUserIdCompany_url)
            + messages.get(position).commentUserId)
        .placeholder(R.drawable.haed_gray)
        .error(R.drawable.haed_gray)
        .into(holder.userHeadView, new Callback() {
          @Override public void onSuccess() {
            holder.usernameView.setVisibility(View.GONE);
          }

          @Override public void onError() {
            holder.usernameView.setVisibility(View.VISIBLE);
          }
        });
    holder.messageLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens the applicant detail screen for this message's application, with no typeFlag
        // extra.
        Intent intent = new Intent(context, ApplicantDetailActivity.class);
        intent.putExtra("applicantId", messages.get(position).applicationId);
        context.startActivity(intent);
      }
    });

    holder.audioLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Clips are cached per comment as audio/<commentId>.amr under the files directory.
        // onAudioLoaded writes to the same path, so a second tap plays the local file without a
        // request.
        String audioPath =
            context.getFilesDir() + "/audio/" + messages.get(position).commentId + ".amr";
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
          playAudio(audioPath, holder.audioIconView);
        } else {
          String commentId = messages.get(position).commentId;
          String applicantId = messages.get(position).applicationId;
          // The task receives commentId and then applicationId, and fetchAudio reads them in that
          // order.
          new LoadAudioTask(holder.audioIconView).execute(new String[]{commentId, applicantId});
        }
      }
    });
  }

  /**
   * Takes the first letter of the first and last space-separated words, upper-cased, e.g. "ann
   * marie lee" gives "AL" and "ann" gives "A"; a blank name gives an empty string.
   */
  private String initialsOf(String name) {
    String initials = "";
    name = name.trim();
    if (!name.isEmpty()) {
      String[] parts = name.split(" ");
      int len = parts.length;
      if (len == 1) {
        initials = parts[0].substring(0, 1).toUpperCase();
      } else if (len > 1) {
        initials = parts[0].substring(0, 1).toUpperCase() + parts[len - 1]
            .substring(0, 1).toUpperCase();
      }
    }
    return initials;
  }

  @Override public int getItemCount() {
    return messages.size();
  }

  private void setBubbleWidth(ImageView bubble, int length) {
    ViewGroup.LayoutParams layoutParams = bubble.getLayoutParams();
    // Width grows 5 px for each unit above 1, starting from 80 and capped at 350: length 1 gives
    // 80, 10 gives 125, and 55 or more gives 350.
    int bubbleWidth = (length - 1) * 5 + 80;
    layoutParams.width = bubbleWidth > 350 ? 350 : bubbleWidth;
    bubble.setLayoutParams(layoutParams);
  }

  /**
   * Runs the network request on a background thread in doInBackground and handles the reply on the
   * main thread in onPostExecute, where it can touch views and start playback.
   */
  private class LoadAudioTask extends AsyncTask {
    private ImageView imageView;
    private String audioId;

    @Override protected Object doInBackground(Object[] params) {
      return fetchAudio((String[]) params);
    }

    @Override protected void onPostExecute(Object o) {
      onAudioLoaded((String) o);
    }

    public LoadAudioTask(ImageView imageView) {
      this.imageView = imageView;
    }

    protected String fetchAudio(String... strings) {
      // Stores the comment id so onAudioLoaded can build the cache path; strings[1] is the
      // application id sent with the request.
      audioId = strings[0];
      return apiClient.requestComment(
          context.getString(R.string.sever_url) + context.getString(R.string.getaudiofile),
          strings[1], audioId, userSession.getToken());
    }

    protected void onAudioLoaded(String result) {
      super.onPostExecute(result);
      if (result != null) {
        Log.i("T", result);
        // A Code of 0 is the only case handled. Data holds the clip as base64 and is decoded
        // straight into the cache file.
        AudioJsonNew ajn = new Gson().fromJson(result, AudioJsonNew.class);
        if (ajn.Code == 0) {
          File folder =
              new File(context.getFilesDir() + File.separator + "audio");
          // The audio folder is created on the first download so the decode has a directory to
          // write into.
          if (!folder.exists()) {
            folder.mkdirs();
          }
          String path = context.getFilesDir() + "/audio/" + audioId + ".amr";
          FileHelper.decodeBase64ToFile(ajn.Data, path);
          File audioFile = new File(path);
          // Playback starts only if the decode actually produced the file.
          if (audioFile.exists()) {
            playAudio(path, imageView);
          }
        }
      }
    }
  }

  private void playAudio(final String path, final ImageView imageView) {
    audioPaths.add(path);
    // The previous player is stopped and released, and the previous row's animation is reset to
    // frame index 2, the same frame used on completion, before a new player is made.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      if (animation != null) {
        animation.stop();
        animation.selectDrawable(2);
      }
    }
    mediaPlayer = new MediaPlayer();
    // A fresh animation drawable is set on this icon each time and kept in the shared field so a
    // later call or the completion listener can stop it.
    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_animation));
    animation = (AnimationDrawable) imageView.getDrawable();
    try {
      mediaPlayer.setDataSource(path);
      // On completion the animation is left on frame index 2 and the path is dropped from
      // audioPaths.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
          animation.selectDrawable(2);
          animation.stop();
          audioPaths.remove(path);
        }
      });
      // prepare() is the blocking form, so the file is read on the main thread before playback
      // starts.
      mediaPlayer.prepare();
      // Started only once prepared: a clip that cannot be read leaves the icon still.
      mediaPlayer.start();
      animation.start();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
