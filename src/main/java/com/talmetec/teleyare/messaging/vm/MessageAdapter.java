/*
 * Binds chat messages to RecyclerView rows and handles opening and downloading attached files.
 * Each bind lays out one recycled item_conversation row: own messages align right with a
 * delivery-status icon, the other party's align left with the expert's avatar and are reported as
 * seen, and completed file messages show name, size and an icon telling whether the file is
 * already on disk. Tapping a file either opens it through open_file or runs onDownload, which
 * fetches it with Ion into the app's files directory, records the path via onDownloaded and then
 * opens it.
 */
package com.talmetec.teleyare.messaging.vm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.common.image.PhotoViewerActivity;
import com.talmetec.teleyare.core.common.update.manager.classes.Downloader;
import com.talmetec.teleyare.core.util.Url;
import com.talmetec.teleyare.dialogs.CustomProgressDialog;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.utils.FileUtils;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.classes.message.SeenOneMessage;
import com.talmetec.teleyare.messaging.model.Message;
import com.talmetec.teleyare.messaging.model.MessageMultiPart;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;
import com.x.download.AdapterDownloadController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> implements Downloader.Listener {

    /**
     * Backing list; refresh swaps the reference, while addItem appends to the same list object the
     * caller supplied, so the caller sees those additions.
     */
    private ArrayList<Message> messages;
    private Activity context;
    private Language mLanguage;

    private MessageAdapterListener listener;

    /**
     * Dialog of the most recent download; the progress, completion and cancel callbacks read this
     * field at the moment they run.
     */
    private CustomProgressDialog.Builder progressDialog;
    private long fileId;
    /**
     * Other party of the conversation; its avatar link and expert number are used for rows that
     * are not the user's own.
     */
    private User expert;

    @Override
    public void onProgress(long current, long total, float progress) {

    }

    @Override
    public void onCompleted(File file) {

    }

    /**
     * Opens the result when at least one of file and url is present; open_file decides how.
     */
    @Override
    public void onCompleted(File file, String url) {
        if (file != null || url!=null) {
            open_file(file , url);
        }
    }

    @Override
    public void onFail(Exception e) {

    }

    protected AdapterDownloadController mDownloadController;

    /**
     * The list reference changes at once on the calling thread, while notifyDataSetChanged runs
     * only when G.HANDLER processes the posted task.
     */
    public void refresh(ArrayList<Message> list) {
        this.messages = list;
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                MessageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public MessageAdapter(ArrayList<Message> list, Activity context, MessageAdapterListener listener ,User expert) {
        this.messages = list;
        this.listener = listener;
        this.context = context;
        mLanguage = Language.getInstance(context);
        // Rooted at the shared public Downloads directory, unlike onDownload, which writes under
        // the app's private files directory.
        mDownloadController = new AdapterDownloadController(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        this.expert = expert;
    }

    /**
     * Looks up the row's views once per holder; RecyclerView reuses holders across own, incoming,
     * text and file messages, so onBindViewHolder must set every view state that differs between
     * those cases.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvMessage;
        private TextView tvDate;
        private View lyMessageBody;
        private ImageView imgAvatar;
        private ImageView imgStatus;
        private View lytFIle;
        private TextView tvFileName;
        private TextView tvFileSize;
        private ImageView imgFile;
        private View loadingView;


        public MyViewHolder(View view) {
            super(view);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvFileName = (TextView) view.findViewById(R.id.tvFileName);
            tvFileSize = (TextView) view.findViewById(R.id.tvFileSize);
            lyMessageBody = view.findViewById(R.id.lyMessageBody);
            lytFIle = view.findViewById(R.id.lytFile);
            imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
            imgFile = (ImageView) view.findViewById(R.id.imgFile);
            loadingView = view.findViewById(R.id.loadingView);
            imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);

        }
    }

    /**
     * Every row uses the same layout whatever the viewType; alignment and content differ only in
     * onBindViewHolder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversation, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Reset first because a recycled holder may still show the loading state of an earlier
        // row.
        holder.loadingView.setVisibility(View.GONE);

        final Message message = messages.get(position);

        holder.tvMessage.setVisibility(View.VISIBLE);

        holder.tvMessage.setText(message.getMessage());

        // Cleared first so a recycled row with an empty date shows no stale text. A non-empty date
        // must be a decimal millisecond timestamp, since Long.parseLong throws on anything else;
        // the raw value is then replaced by relative text from ViewManager.
        holder.tvDate.setText("");
        if(! message.getDate().equals("")){
            holder.tvDate.setText(message.getDate());

            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(Long.parseLong(message.getDate()));
            holder.tvDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(mCalendar , mLanguage));


        }

        // The body's own layout params object is changed in place, so an alignment rule from a
        // previous bind stays until removed.
        RelativeLayout.LayoutParams tvMessageLayoutParams = (RelativeLayout.LayoutParams) holder.lyMessageBody
                .getLayoutParams();



        if (message.isMine()) {
            holder.imgAvatar.setVisibility(View.GONE);
            // addRule with 0 removes the opposite alignment a recycled holder may still carry
            // before the new side is set; the incoming branch below mirrors this.
            tvMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tvMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.lyMessageBody.setBackgroundResource(R.drawable.messaging_me);
            holder.imgStatus.setVisibility(View.VISIBLE);
            // Status maps to icons: sending shows a timer, sent a single check, delivered a tinted
            // double check, seen the tinted seen icon, and any other value a highlight-off icon
            // plus a log line.
            if (message.getStatus() != null) {
                if ( message.getStatus().equals(MessageEntity.MESSAGE_SENDING_STATUS)) {
                    holder.imgStatus.setImageResource(R.drawable.ic_av_timer_black_24dp);

                } else if (message.getStatus().equals(MessageEntity.MESSAGE_SENT_STATUS)) {
                    holder.imgStatus.setImageResource(R.drawable.ic_done_black_24dp);
                } else if (message.getStatus().equals(MessageEntity.MESSAGE_DELIVERED_STATUS)) {
                    holder.imgStatus.setImageResource(R.drawable.ic_done_all_black_24dp);
                    try {
                        // ContextCompat.getColor throws when the colour resource is missing; the
                        // catch keeps binding going and leaves the icon untinted.
                        holder.imgStatus.setColorFilter(ContextCompat.getColor(context, R.color.messaging_status_delivered));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else if (message.getStatus().equals(MessageEntity.MESSAGE_SEEN_STATUS)) {
                    holder.imgStatus.setImageResource(R.drawable.ic_seen_status);
                    try {
                        holder.imgStatus.setColorFilter(ContextCompat.getColor(context, R.color.messaging_status_seen));

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    Log.i("MESSAGING","Message Status = "+message.getStatus());
                    holder.imgStatus.setImageResource(R.drawable.ic_highlight_off_black_24dp);

                }
            }

        } else {


              // expert is dereferenced here without a null check, so incoming messages require a
              // non-null expert, whereas onExpert checks for null.
              ImageDownloader.with(context).url(expert.getProfileImageIDLinks())
                    .placeholder(R.drawable.ic_def_avatar_male)
                    .error(R.drawable.ic_def_avatar_male)
                    .circleBitmap()
                    .into(holder.imgAvatar)
                    .start();

            // Tapping the avatar opens the expert's profile, passing the avatar view along to
            // onExpert.
            holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onExpert(holder.imgAvatar);
                }
            });

            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgStatus.setVisibility(View.GONE);
            tvMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            tvMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.lyMessageBody.setBackgroundResource(R.drawable.messaging_you);
            if (message.getStatus() != null) {
                // Each bind of an incoming message not yet marked seen creates a SeenOneMessage
                // for its server id; nothing here changes the local status, so rebinding that row
                // creates another one.
                if (!message.getStatus().equals(MessageEntity.MESSAGE_SEEN_STATUS)) {
                    new SeenOneMessage(context, message.getServerMessageID());
                }
            }
        }

        // File rows hide the text and show the file layout only when the multipart status is
        // complete; any other status hides the layout.
        if(message.getMessageType().equals(MessageEntity.MESSAGE_TYPE_FILE)){
            holder.tvMessage.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);


            if (message.getMessageMultiPart() == null ) {
                holder.loadingView.setVisibility(View.GONE);
            }else{
                if(!message.getMessageMultiPart().getFileStatus().equals(MessageEntity.FILE_COMPLETE_STATUS)){
                    holder.lytFIle.setVisibility(View.GONE);
                }else {

                    holder.loadingView.setVisibility(View.GONE);
                    holder.lytFIle.setVisibility(View.VISIBLE);
                    holder.tvFileName.setText(message.getMessageMultiPart().getFileName());
                    if (message.getMessageMultiPart().getFileSize() == null) {
                        // A missing size shows the literal text null and leaves the icon as the
                        // previous bind set it.
                        holder.tvFileSize.setText("null");
                    } else {
                        // The stored size is a decimal byte count, parsed as long for display and
                        // formatted by FileUtils; the icon is an attachment when a file exists at
                        // the stored path and a cloud download otherwise.
                        holder.tvFileSize.setText(FileUtils.convertToStringRepresentation(Long.parseLong(message.getMessageMultiPart().getFileSize())));
                        if (FileUtils.isExistsFile(message.getMessageMultiPart().getFilePath())) {
                            holder.imgFile.setImageResource(R.drawable.ic_attach_file_black_24dp);
                        } else {

                            holder.imgFile.setImageResource(R.drawable.ic_cloud_download_black_24dp);
                        }
                    }
                }
            }

            // Opens the stored file when it exists locally, otherwise starts onDownload. A null
            // size is passed as 0, which makes onDownload's percentage use the total reported by
            // the transfer; here the size is parsed with Integer.parseInt, so it must fit in an
            // int.
            holder.lytFIle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getMessageMultiPart() == null) {
                        return;
                    }
                    if (FileUtils.isExistsFile(message.getMessageMultiPart().getFilePath())) {
                        open_file(new File(message.getMessageMultiPart().getFilePath()), message.getMessageMultiPart().getFileUrl());
                    }else {
                        Log.i("messaging", "url =" + message.getMessageMultiPart().getFileUrl());

                         onDownload(message.getMessageMultiPart().getFileUrl(),
                                message.getMessageMultiPart().getFileSize() == null ? 0 : Integer.parseInt(message.getMessageMultiPart().getFileSize())
                                ,
                                message.getMessageMultiPart().getFileName(), message.getMessageMultiPart().getFileID());
                    }
                }
            });

            // Long presses are reported as listener.onClick with the position captured at bind
            // time; returning false leaves the event unconsumed.
            holder.lytFIle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener != null){
                        listener.onClick(message , position);
                    }
                    return false;
                }
            });

        }else if(message.getMessageType().equals(MessageEntity.MESSAGE_TYPE_MESSAGE)){
            holder.lytFIle.setVisibility(View.GONE);
        }

        holder.lyMessageBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(listener != null){
                    listener.onClick(message , position);
                }
                return false;
            }
        });



        // Fires on every bind of a row flagged as last that carries a system message, so the
        // listener may receive the same message more than once.
        if (message.isLastMessage() && listener != null && message.getSystemMessage()!= null) {
            listener.onLastMessage(message);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * An expert number of 0, or no expert at all, means no profile is opened. The Activity given
     * to the constructor must be a BaseActivity, because it is cast before starting the profile
     * screen.
     */
    public void onExpert(ImageView clicked){
        int expert_num = 0;
        if(expert!=null) {
            User user = expert;

            if (user.getExpertNumber() != 0)
                expert_num = user.getExpertNumber();
        }
        if (expert_num != 0) {
            ExpertProfileActivity.startActivity((BaseActivity) context, clicked, expert_num + "");
        }
    }

    /**
     * Builds a file URI below API 24 and a FileProvider content URI from API 24 on, which needs a
     * provider registered under the fixed authority string. The MIME type comes from substring
     * tests on the path, first match wins: a path ending in .docx contains .doc and gets
     * application/msword, and report.pdf.txt contains .pdf and is sent as PDF.
     */
    public void open_file(File file, String url) {
        Uri path;
        if (Build.VERSION.SDK_INT < 24) {
            path = Uri.fromFile(file);
        } else {
            path = FileProvider.getUriForFile(context, "ir.kanoon.app.social", file);
        }
        Intent mediaIntent = new Intent();
        mediaIntent.setAction(Intent.ACTION_VIEW);
        if (path.toString().contains(".doc") || path.getPath().contains(".docx")) {
            // Word document
            mediaIntent.setDataAndType(path, "application/msword");
        } else if (path.getPath().contains(".pdf")) {
            // PDF file
            mediaIntent.setDataAndType(path, "application/pdf");
        } else if (path.getPath().contains(".ppt") || path.getPath().contains(".pptx")) {
            // Powerpoint file
            mediaIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
        } else if (path.getPath().contains(".xls") || path.getPath().contains(".xlsx")) {
            // Excel file
            mediaIntent.setDataAndType(path, "application/vnd.ms-excel");
        } else if (path.getPath().contains(".zip") || path.getPath().contains(".rar")) {
            // ZIP Files
            mediaIntent.setDataAndType(path, path.getPath().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        } else if (path.getPath().contains(".rtf")) {
            // RTF file
            mediaIntent.setDataAndType(path, "application/rtf");
        } else if (path.getPath().contains(".wav") || path.getPath().contains(".mp3")) {
            // WAV audio file
            mediaIntent.setDataAndType(path, "audio/x-wav");
        } else if (path.getPath().contains(".gif")) {
            // GIF file
            mediaIntent.setDataAndType(path, "image/gif");
        } else if (path.getPath().contains(".jpg") || path.getPath().contains(".JPG") || path.getPath().contains(".jpeg") || path.getPath().contains(".png")) {
            // Image file, shown in the photo viewer
            if (file != null) {
                // Images skip the intent and open in PhotoViewerActivity with the local path and
                // the byte length cast to int, returning before any intent is sent.
                PhotoViewerActivity.startActivity(context, PhotoViewerActivity.TYPE_FILE_PATH, file.getPath(), file.getAbsolutePath(), (int) file.length());
                return;
            } else {
                if (url != null) {
                    PhotoViewerActivity.startActivity(context, url, url, (int) file.length());
                }
                return;
            }
        } else if (path.getPath().contains(".txt")) {
            // Text file
            mediaIntent.setDataAndType(path, "text/plain");
        } else if (path.getPath().contains(".3gp") || path.getPath().contains(".mpg") ||
                path.getPath().contains(".mpeg") || path.getPath().contains(".mpe") || path.getPath().contains(".mp4") || path.getPath().contains(".avi") || path.getPath().contains(".mov")) {
            // Video files
            mediaIntent.setDataAndType(path, "video/*");
        } else {

            // Unknown extensions use the wildcard type, leaving the choice of viewer to the
            // system.
            mediaIntent.setDataAndType(path, "*/*");
        }

        // Lets the receiving app read the content URI used from API 24 on; without it the viewer
        // could not open the file.
        mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(mediaIntent);
    }
    /**
     * Appends on the calling thread and posts notifyDataSetChanged to the main looper, so the
     * notification reaches the UI thread even when called from a background thread.
     */
    public void addItem(final Message message){
        messages.add(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MessageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    private void onDownload(final String url, final int fileSize, String fileName, final long fileID) {

        progressDialog = new CustomProgressDialog.Builder(context);
        progressDialog.setMessage(Language.getInstance(context).getText("downloading"));
        progressDialog.setTitle(Language.getInstance(context).getText("download_request"));
        // The maximum of 100 matches the percentages computed in the progress callback below.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        fileId = fileID;

        // Downloads go to a dl folder under the app's private files directory, created on first
        // use.
        File path = new File(context.getFilesDir(), "dl");
        if (!path.exists()) {
            path.mkdir();
        }
        // The folder path and the file name taken from the URL are joined by plain concatenation,
        // with no separator added between them.
        final File target = new File(path.getPath() + Url.getFileName(url));
        // Rejects any target whose canonical path leaves the app's files directory, e.g. a name
        // with .. segments, closing the dialog without downloading.
        if (!isInsideFolder(context.getFilesDir(), target)) {
            progressDialog.dismiss();
            return;
        }
        Ion.with(context)

                .load(url)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {

                        // Percent of the expected size: the message's size when positive, else the
                        // total reported by the transfer; e.g. 500 of 2000 bytes gives 25.0,
                        // rounded to 25 when the posted task runs.
                        final float percent = (float) (downloaded * 100) / (fileSize > 0 ? fileSize : total);
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(Math.round(percent));
                            }
                        });

                    }
                })
                .progressBar(progressDialog.getProgressBar())
                .write(target)
                .setCallback(new FutureCallback<File>() {
                    // On error the dialog closes and a connection-error toast is shown; on success
                    // the path is recorded and the file opened before the dialog closes.
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // download done
                        if (e != null) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(context, Language.getInstance(context).getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                        } else {
                            onDownloaded(fileID, file, url);
                            progressDialog.dismiss();
                        }
                    }
                });
        // Only dismisses the dialog; the Ion request above is not referenced here and keeps its
        // own callback.
        progressDialog.setNegativeButton(Language.getInstance(context).getText("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before comparing. The separator
     * appended to the base stops a sibling such as /data/files2/x from matching base /data/files,
     * and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    // Stores the downloaded file path and opens the file
    private void onDownloaded(long fileID, File file, String url) {
        // A new MessageMultiPart carrying only the file id and local path is saved before the file
        // is opened; the listener hears of the finished download last.
        MessageMultiPart messageMultiPart = new MessageMultiPart(context);

        messageMultiPart.setFileID(fileID);
        Log.i("messaging", "fileID" + fileID);
        messageMultiPart.setFilePath(file.getPath());
        messageMultiPart.save();
        open_file(file, url);

        if (listener != null) {
            listener.onDownloadFinish();
        }


    }


    /**
     * Callbacks to the host screen; onClick is fired by long presses on the message body or file
     * layout, not by taps.
     */
    public interface MessageAdapterListener {
        public void onClick(Message message, int position);

        public void onLastMessage(Message message);

        public void onDownloadFinish();

    }


}
