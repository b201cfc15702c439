/*
 * Runs one chat screen with a single partner, the User passed in the arguments as EXPERT_MODEL.
 * Messages are read from the local Database into a reverse-laid-out RecyclerView. RetrieveMessages
 * syncs from the server, and the bound MessagingService's Messaging object sends text and file
 * messages and reports events back through listener callbacks that re-query the database or show
 * system-message dialogs. Files are picked after a storage permission check, confirmed, uploaded
 * by UploadManager under a progress dialog, and then sent as a file message carrying the server's
 * file id. onResume binds to the service and marks the partner as current, and onPause clears both
 * again.
 */
package com.talmetec.teleyare.messaging.vm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.components.EndlessRecyclerList;
import com.talmetec.teleyare.components.LazyListView;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.CustomProgressDialog;
import com.talmetec.teleyare.dialogs.expert.ConversationItemOnClickDialog;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.Messaging;
import com.talmetec.teleyare.messaging.NotificationManager;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.classes.message.DeleteMessage;
import com.talmetec.teleyare.messaging.classes.message.EditMessage;
import com.talmetec.teleyare.messaging.classes.message.RetrieveMessages;
import com.talmetec.teleyare.messaging.classes.message.SeenBulkMessages;
import com.talmetec.teleyare.messaging.model.Message;
import com.talmetec.teleyare.messaging.model.MessageMultiPart;
import com.talmetec.teleyare.messaging.model.Partner;
import com.talmetec.teleyare.messaging.services.MessagingService;
import com.talmetec.teleyare.messaging.upload.manager.UploadListener;
import com.talmetec.teleyare.messaging.upload.manager.UploadManager;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.views.ViewManager;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the Messaging listener and the MessageAdapter listener, so service events and taps
 * on message rows both land here. The arguments must carry EXPERT_MODEL, because onCreateView and
 * most handlers dereference mExpert.
 */
public class MessageConversationFragment extends BaseFragment implements Messaging.MessagingListener, MessageAdapter.MessageAdapterListener {


    private static final int FILE_SELECT_CODE = 0;
    private static final int REQUEST_CODE_PICK_FILE = 575;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Created only in getMessages. refresh and the delete and edit paths check it for null because
     * the database query that creates it reports through a callback.
     */
    public MessageAdapter mAdapter;
    /**
     * UUID of the signed-in user from Social, passed as the sender in every sendMessageViaCore
     * call.
     */
    String userUUID;
    /**
     * Row last tapped in onClick. The send button edits this message when isEdited is set.
     */
    Message currentSelectedMessage;
    Partner partner;

    protected MessagingService mMessagingService;
    /**
     * Kept so onPause can unbind. It stays null when the service was not running at the first
     * onResume.
     */
    protected ServiceConnection mServerConnection;
    /**
     * Set only in onServiceConnected. While it is null, sendMessageViaCore shows the no-internet
     * dialog instead of sending.
     */
    protected Messaging mMessaging;

    protected MessageModel item = new MessageModel();
    /**
     * Offset passed to every getMessagingThreads query. It stays 0, so each query returns the
     * newest page.
     */
    private int currentCount = 0;
    /**
     * Page size paired with the offset in each getMessagingThreads query.
     */
    private int itemCount = 10;
    private int count = 1;
    /**
     * Maximum message length, used both by the EditText length filter and by the
     * remaining-characters counter.
     */
    private int maxCount = 255;
    protected LazyListView listView;
    protected TextView tvCounter;
    protected EditText etMessage;
    /**
     * Shared between the upload in launchBarDialog and onSentMessage, which dismisses it once the
     * Messaging layer reports a sent message.
     */
    private CustomProgressDialog.Builder progressDialog;
    private Database myDB;
    private RecyclerView recyclerView;
    /**
     * Latest list returned by the database. deleteLocalMessage removes from it by adapter
     * position, so the two must line up.
     */
    private ArrayList<Message> messagesList = new ArrayList<>();
    private long serverMessageId;
    /**
     * Set by the Edit button in the row dialog and cleared by the next send, which then edits the
     * selected message instead of sending a new one.
     */
    private boolean isEdited;
    /**
     * Conversation partner. It comes first from the EXPERT_MODEL argument and is replaced by the
     * profile fetched in mInitExpertInfo when that request succeeds.
     */
    protected User mExpert;
    private Language language;
    /**
     * Looked up in the host activity's window, not in this fragment's layout, so they are found
     * only if the activity's toolbar contains those ids.
     */
    private View toolbarLoadingView;
    private View toolbarCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void mInitExpertInfo() {
        // Fetches the partner's profile by expert number, turned into a string by concatenation.
        // On success the fresh User replaces mExpert, so later checks such as isExpert and
        // hasChatPermission read the server copy. The not-found and failure callbacks keep the
        // argument copy.
        ExpertProfileWebService
                .OnWebServiceExpertListener
                onWebServiceExpertListener = new ExpertProfileWebService
                .OnWebServiceExpertListener() {

            @Override
            public void onReceiveUserProfile(User item) {
                mExpert = item;
            }

            @Override
            public void onNotFoundExpert() {

            }

            @Override
            public void onFail(Exception e) {

            }
        };

        ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(getContext());
        expertProfileWebService.makeRequestForExpertProfile(mExpert.getExpertNumber() + "", onWebServiceExpertListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from m_getLayoutResId, so a subclass can swap it as long as it keeps
        // the view ids this fragment looks up.
        View rootView = inflater.inflate(m_getLayoutResId(), container, false);
        // Toolbar views are found before sync, which shows the loading view immediately.
        mInitToolbar();
        m_init_list(rootView);
        // The database, partner, user id and language are set up before anything below reads them.
        // m_init_etMessage in particular needs language for its hint.
        myDB = Database.getInstance(getContext());
        partner = new Partner(getContext());
        userUUID = Social.getInstance(getContext()).getUserUuid();
        language = Language.getInstance(getContext());


        Bundle bundle = getArguments();
        if (bundle != null) {
            // mExpert must be set here, before refreshMessagingThread, sync and mInitExpertInfo,
            // all of which read it. newInstance alone gives an empty bundle, so attach is the path
            // that supplies the expert.
            this.mExpert = (User) bundle.getSerializable("EXPERT_MODEL");
        }


        // Loads the cached page and creates the adapter, so the screen fills from local data
        // without waiting for the server sync.
        refreshMessagingThread();
        m_init_btnSend(rootView);
        m_init_etMessage(rootView);
        m_init_btnUpload(rootView);
        mInitSeenMessage();
        // Sets up the server sync, whose callbacks refresh the list and drive the toolbar's
        // loading and call views.
        sync();

        mInitExpertInfo();
        return rootView;
    }

    protected void mInitToolbar() {
        // Reads the activity's window, so this must run only while the fragment is attached to its
        // activity.
        final Window window = getActivity().getWindow();
        toolbarLoadingView = window.findViewById(R.id.loadingView);
        toolbarCall = window.findViewById(R.id.btnCallInChat);

    }

    private void sync() {
        // The loading view is shown here and hidden only in onFinish or onFail.
        toolbarLoadingView.setVisibility(View.VISIBLE);
        RetrieveMessages retrieveMessages = new RetrieveMessages(getContext(), mExpert.getUuid());
        retrieveMessages.setListener(new RetrieveMessages.RetrieveMessagesListener() {

            @Override
            public void onStart() {
                // Shows what is already cached while the sync runs.
                refresh();
            }

            @Override
            public void onMessagesRetrieved() {
                // Gates onChangeDataBase, so database changes that arrive before the first
                // retrieved batch do not trigger a re-query.
                messagesRetrieved = true;
            }

            @Override
            public void onFinish() {
                refresh();
                toolbarLoadingView.setVisibility(View.GONE);
                // The call button is shown only for partners that are experts. For others it is
                // left as it was.
                if (mExpert.isExpert()) {
                    toolbarCall.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChangeDataBase() {
                if (messagesRetrieved) {
                    refresh();
                    if (mExpert.isExpert()) {
                        toolbarCall.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail() {
                refresh();
                toolbarLoadingView.setVisibility(View.GONE);

                // On failure an expert's call button is hidden again, even if an earlier
                // onChangeDataBase had shown it.
                if (mExpert.isExpert()) {
                    toolbarCall.setVisibility(View.GONE);
                }

                // Guards against language being null when the failure arrives.
                if (language == null) {
                    language = Language.getInstance(getContext());
                }
                // The toast is skipped once the fragment is detached, because getActivity then
                // returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), language.getText("connection_error_in_receiving_data"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void m_init_list(final View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Reverse layout draws item 0 at the bottom and stacks later items upward, so the list
        // starts from the bottom edge.
        mLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) mLayoutManager).setReverseLayout(true);
        // setHasFixedSize tells RecyclerView that its own size does not depend on the adapter
        // contents, so item changes do not force a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Starts false and is only ever set to true, in onMessagesRetrieved.
     */
    private boolean messagesRetrieved = false;

    private void mInitSeenMessage() {
        // The bulk seen request is built only when the database reports unread messages. With zero
        // unread, nothing is created.
        int count = myDB.getUnReadMessageCount();
        if (count > 0) {
            SeenBulkMessages seenBulkMessages = new SeenBulkMessages(getContext(), mExpert.getUuid());
            seenBulkMessages.setListener(new SeenBulkMessages.SeenMessageListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding happens on every resume and is undone in onPause, so listener registration
        // follows the visible period.
        m_init_connectingToService(getView());
        // Resets EndlessRecyclerList's counter through a static call, so it is not tied to this
        // fragment's list.
        EndlessRecyclerList.resetPreviousTotal();
        if (mExpert != null) {
            // Published in a global while the screen is resumed. onPause sets it back to the empty
            // string.
            G.MESSAGING_CURRENT_PARTNER = mExpert.getUuid();
        }
        // The partner's unseen count is reset to zero on each resume.
        partner.updateUnSeenCount(0, G.MESSAGING_CURRENT_PARTNER);
        NotificationManager notificationManager = new NotificationManager(getContext(), false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMessaging != null) {
            // The listener is removed before unbinding, so no further Messaging callbacks reach a
            // paused fragment.
            mMessaging.setMessagingListener(null);
        }
        if (mServerConnection != null) {
            // Unbinds only when a connection object exists.
            MessagingService.doUnbindService(getContext(), mServerConnection);
        }
        G.MESSAGING_CURRENT_PARTNER = "";
    }

    @Override
    public void onReceiveMessage(String userUUID, String message) {
        // Incoming messages, database updates and finished downloads all re-run the same offset-0
        // query instead of patching the list.
        refresh();
    }

    @Override
    public void onDateBaseUpdated() {
        refresh();
    }

    @Override
    public void onSentMessage() {
        // Also closes the upload progress dialog, since file messages are sent through the same
        // Messaging path.
        refresh();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onReceiveSystemMessage(String text, long uniqueId) {
        // Dialogs are de-duplicated by uniqueId in showSystemMessageDialog.
        showSystemMessageDialog(text, uniqueId);
    }

    @Override
    public void onReceiveSystemMessageError(String uniqueName) {
        // uniqueName is used as a language key, so the dialog shows its translated text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setPositiveButton(Language.getInstance(getContext()).getText("ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
        builder.setTitle(language.getText("teleyare"));
        builder.setMessage(language.getText(uniqueName));
        builder.show();
    }

    @Override
    public void onSyncFinished() {

    }

    @Override
    public void onSyncStart() {

    }

    public void refreshMessagingThread() {
        // Rebuilds the adapter from a fresh database page. It is used at creation and after
        // sending a text.
        getMessages();
    }

    public void refresh() {
        // Re-reads the newest page and hands it to the existing adapter. Until getMessages has
        // created an adapter, only messagesList is updated.
        myDB.getMessagingThreads(mExpert.getUuid(), currentCount, itemCount, new Database.DatabaseSelectMessageListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ArrayList<com.talmetec.teleyare.messaging.model.Message> messages) {
                messagesList = messages;
                if (mAdapter != null) {
                    mAdapter.refresh(messages);
                }
            }

            @Override
            public void onFail() {

            }
        });

    }

    private void getMessages() {

        // Runs the same query as refresh, but wraps the result in a new adapter that also receives
        // this fragment as listener and the current expert.
        myDB.getMessagingThreads(mExpert.getUuid(), currentCount, itemCount, new Database.DatabaseSelectMessageListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ArrayList<com.talmetec.teleyare.messaging.model.Message> messages) {
                messagesList = messages;
                mAdapter = new MessageAdapter(messages, getActivity(), MessageConversationFragment.this, mExpert);
                // setAdapter is posted to the main looper, so the RecyclerView is only touched on
                // the UI thread, whichever thread delivers the callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(mAdapter);
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });


    }

    private void getMessages2() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE_PICK_FILE with a data Intent are handled. resultCode is
        // not checked, so any returned Uri goes to the upload confirmation.
        if (requestCode == REQUEST_CODE_PICK_FILE && data != null) {
            onSelectImage(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSelectImage(final Uri selectedFiles) {
        // Asks for confirmation before uploading. Choosing No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setNegativeButton(Language.getInstance(getContext()).getText("no"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
        builder.setPositiveButton(Language.getInstance(getContext()).getText("yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The Uri's path is taken as a local file path, and launchBarDialog
                        // refuses it if no such file exists. Any exception thrown here shows the
                        // invalid-file-type message instead.
                        try {
                            // pass the file to upload
                            launchBarDialog(MessageConversationFragment.this.getView(), new File(selectedFiles.getPath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ViewManager.getInstance().showMessage_Dialog(listView,
                                    language.getText("upload_message"),
                                    language.getText("invalid_file_type"));
                        }

                        builder.dismiss();

                    }
                });
        builder.setTitle(language.getText("messaging_upload_request"));
        builder.setMessage(language.getText("are_you_sure_upload_file"));
        builder.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    protected void m_init_connectingToService(View rootView) {

        // Binds only to a service that is already running. If it is not running, mMessaging stays
        // null and sends show the no-internet dialog.
        if (MessagingService.isMyServiceRunning(MessagingService.class, getContext())) {
            final Context context = getActivity();
            mServerConnection = new ServiceConnection() {
                // Called when the connection with the service is established
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.d("log", "onServiceConnected");
                    // The binder is cast to the service's LocalBinder to reach the service
                    // instance directly.
                    com.talmetec.teleyare.messaging.services.MessagingService.LocalBinder _binder = (com.talmetec.teleyare.messaging.services.MessagingService.LocalBinder) service;
                    mMessagingService = _binder.getServiceInstance();
                    mMessaging = mMessagingService.getMessaging();
                    // Registering here means callbacks start only once the connection is up.
                    // onPause clears the registration.
                    mMessaging.setMessagingListener(MessageConversationFragment.this);
                }

                // Called when the connection with the service disconnects unexpectedly
                public void onServiceDisconnected(ComponentName className) {
                    Log.d("log", "onServiceDisconnected");
                }
            };

            Intent serviceIntent = new Intent(context, com.talmetec.teleyare.messaging.services.MessagingService.class);
            // startService keeps the service running independently of this binding. bindService
            // then delivers the binder to onServiceConnected.
            context.startService(serviceIntent);
            context.bindService(serviceIntent, mServerConnection, Context.BIND_AUTO_CREATE);
        }


    }


    private void showFileChooser() {

        // The picker opens only after WRITE_EXTERNAL_STORAGE is granted. A denial shows a toast
        // listing the refused permissions, if the fragment is still attached.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                TedBottomPicker bottomSheetDialogFragment = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());
                                // A picked image goes through the same confirmation and upload
                                // path as onActivityResult.
                                onSelectImage(uri);
                            }
                        })
                        .setPeekHeight(600)
                        .setCameraTile(R.drawable.ic_photo_camera_24dp)
                        .setTitle(mLanguage.getText("select_image"))
                        .create();
                bottomSheetDialogFragment.show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // TedPermission runs the check and calls back into the listener above, showing the denial
        // text when the permission is refused.
        new TedPermission(getActivity())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

    }

    /**
     * Id of the last system message shown. It starts at 0, so a system message whose id is 0 never
     * produces a dialog.
     */
    private long alertUniqueId;

    private void showSystemMessageDialog(String text, long uniqueId) {
        // Only the last id is remembered. For ids 7, 7, 9, dialogs appear for 7 and 9. For 7, 9,
        // 7, all three appear.
        if (alertUniqueId != uniqueId) {
            alertUniqueId = uniqueId;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setPositiveButton(Language.getInstance(getContext()).getText("ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                        }
                    });
            builder.setTitle(language.getText("teleyare"));
            // text is used as a language key, not shown raw.
            builder.setMessage(language.getText(text));
            builder.show();
        }
    }


    protected void m_init_btnSend(final View rootView) {
        ImageView btnSend = (ImageView) rootView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // The checks run in order: network, guest mode, chat
                                           // permission, maintenance, then the text itself. The
                                           // first one that stops the send decides what the user
                                           // sees.
                                           if (etMessage != null) {
                                               if (!MessageConversationFragment.this.isNetworkAvailable(getBaseActivity())) {
                                                   ViewManager.getInstance().showMessage_notInternetAccessDialog(v, language.getText("message"));
                                               } else if (Social.getInstance(getActivity()).isGuestMode()) {
                                                   // Guests are sent to login instead of sending.
                                                   LoginActivity.startActivity(getBaseActivity());
                                               } else if (mExpert.hasChatPermission() == null
                                                       || !mExpert.hasChatPermission().equals("false")
                                                       || mExpert.isExpert() == false) {
                                                   // Reached when the partner is not an expert, or when
                                                   // hasChatPermission is null or anything other than
                                                   // the exact string false. For example, an expert
                                                   // with permission false goes to
                                                   // m_init_checkChatPermission, while a non-expert
                                                   // with the same value can send.
                                                   Maintenance maintenance = new Maintenance(getActivity());
                                                   // While messaging is under maintenance, sends stop
                                                   // and the maintenance dialog is shown.
                                                   if (maintenance.isMessaging()) {
                                                       maintenance.showMaintenanceDialog();
                                                   } else {


                                                       // The text is trimmed, and if nothing remains once
                                                       // line breaks are removed, the field is just
                                                       // cleared. For example, two blank lines send
                                                       // nothing.
                                                       String text = etMessage.getText().toString().trim();
                                                       if (text.replace("\n", "").replace("\r", "").equalsIgnoreCase("")) {
                                                           etMessage.setText("");
                                                       } else if (isEdited) {
                                                           // The flag is cleared before the edit request, so
                                                           // the next send is a new message even if this edit
                                                           // does nothing.
                                                           isEdited = false;
                                                           onEditMessageClick(currentSelectedMessage, text);
                                                       } else {
                                                           if (!text.equalsIgnoreCase("")) {
                                                               final Message message = new Message(getContext());
                                                               message.setMessage(text);
                                                               message.setMine(true);
                                                               message.setMessageType(MessageEntity.MESSAGE_TYPE_MESSAGE);
                                                               message.setStatus(MessageEntity.MESSAGE_SENDING_STATUS);
                                                               message.setDate(System.currentTimeMillis() + "");
                                                               // threadID is empty and no file is attached. The
                                                               // send time is the current epoch milliseconds as a
                                                               // decimal string, taken from the Message built
                                                               // above. The list is then rebuilt from the database.
                                                               sendMessageViaCore(mExpert.getUuid(), MessageEntity.MESSAGE_TYPE_MESSAGE, text, "", message.getDate(), null, null);
                                                               refreshMessagingThread();
                                                           }
                                                           etMessage.setText("");
                                                       }

                                                   }
                                               } else {
                                                   // Reached only for an expert whose chat permission
                                                   // is exactly false.
                                                   m_init_checkChatPermission();
                                               }
                                           }
                                       }
                                   }
        );
    }

    protected void sendMessageViaCore(String to, String messageType, String message, String threadID, String sendTime, String
            serverFileId, File item) {
        // Sends through the service's Messaging object, with this user as sender and the message
        // marked as mine in sending status. If the service is not bound yet, the no-internet
        // dialog is shown and nothing is queued here.
        if (mMessaging != null) {
            mMessaging.sendMessage(userUUID, to, MessageEntity.USER_TYPE_IS_MINE, serverFileId, message,
                    messageType, threadID, MessageEntity.MESSAGE_SENDING_STATUS, sendTime, item, mExpert);
        } else {
            ViewManager.getInstance().showMessage_notInternetAccessDialog(toolbarLoadingView, language.getText("message"));
        }
    }

    protected void m_init_btnUpload(final View rootView) {
        rootView.findViewById(R.id.btnUploadFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
    }

    protected void m_init_etMessage(final View rootView) {
        etMessage = (EditText) rootView.findViewById(R.id.etMessage);
        etMessage.setHint(language.getText("your_message"));
        // The length filter caps input at maxCount characters, so the counter below never goes
        // negative from typing.
        etMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        this.m_init_tvTextCounter(rootView);
    }

    protected void m_init_tvTextCounter(final View rootView) {
        tvCounter = (TextView) rootView.findViewById(R.id.txtCounter);
        etMessage.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                // Shows the remaining characters over the limit. With 200 characters typed it
                // reads 55/255.
                int mCounter = maxCount - (s.toString()).length();
                if (mCounter >= 0) {
                    tvCounter.setText(String.valueOf(maxCount - s.toString().length() + "/" + maxCount));
                }
            }
        });

    }

    /**
     * Override point for the layout. The returned layout must contain every view id looked up in
     * onCreateView and the init methods.
     */
    protected int m_getLayoutResId() {
        return R.layout.fragment_message_conversation;
    }

    public static MessageConversationFragment newInstance() {
        // Arguments start empty. attach replaces them with a bundle holding EXPERT_MODEL.
        MessageConversationFragment fragment = new MessageConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public static MessageConversationFragment attach(final FragmentManager fm, final int
            frameContentResId, User mExpert) {

        final String FRAGMENT_TAG = MessageConversationFragment.class.getSimpleName();
        // An existing fragment with this tag is returned as is, without the new expert. Only a
        // newly created one gets the expert argument and replaces the container's content.
        MessageConversationFragment fragment = (MessageConversationFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = MessageConversationFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXPERT_MODEL", mExpert);
            fragment.setArguments(bundle);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            // commit is asynchronous, so the returned fragment may not be attached yet when attach
            // returns.
            ft.commit();
        }

        return fragment;
    }


    public void launchBarDialog(final View view, final File myFile) {
        // The same network and guest gates as the send button run first, then the file checks.
        if (!MessageConversationFragment.this.isNetworkAvailable(getBaseActivity())) {
            ViewManager.getInstance().showMessage_notInternetAccessDialog(view,
                    language.getText("message"));
        } else if (Social.getInstance(getActivity()).isGuestMode()) {
            LoginActivity.startActivity(getBaseActivity());
        } else {
            // A null file or one that does not exist shows the invalid-file message without
            // starting an upload.
            if (myFile == null) {
                ViewManager.getInstance()
                        .showMessage_Dialog(view,
                                language.getText("upload_message"),
                                language.getText("فایل نا معتبر است"));
            } else if (!myFile.exists()) {
                ViewManager.getInstance()
                        .showMessage_Dialog(view,
                                language.getText("upload_message"),
                                language.getText("فایل نا معتبر است"));
            } else if (myFile.length() > 4194304) {
                // The cap is 4194304 bytes, which is 4 × 1024 × 1024. A file of exactly that size
                // is allowed, and one byte more is refused.
                ViewManager.getInstance()
                        .showMessage_Dialog(view,
                                language.getText("upload_message"),
                                language.getText("حداکثر حجم فایل برای آپلود 4 مگابایت است"));
            } else {
                // Upload endpoint under the common API base. The uploaded file reaches the partner
                // afterward as a separate message carrying the server's file id.
                String serverUrl = G.BASE_URL_COMMON_API_v1 + "userUploadFile/MESSAGING_ANDROID/etc";
                // Use the library to build and execute the upload request
                final UploadManager uploadAsync = new UploadManager(serverUrl, myFile.getPath());
                // The dialog cannot be dismissed by touch. Its cancel button also cancels the
                // upload, so no file message is sent.
                progressDialog = new CustomProgressDialog.Builder(getActivity());
                progressDialog.setMessage(language.getText("uploading"));
                progressDialog.setTitle(language.getText("upload_request"));
                // Progress is a percentage out of 100.
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setNegativeButton(language.getText("cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                uploadAsync.cancel(true);
                                progressDialog.dismiss();


                            }
                        });
                // The dialog is shown before the listener is attached and the upload starts at the
                // end of this block, so progress callbacks always find it in place.
                progressDialog.show();
                // Pass the user's token from the Social API
                uploadAsync.setToken(com.talmetec.teleyare.logic.Social.getInstance(MessageConversationFragment.this.getContext()).getToken());
                // Set events for the upload
                uploadAsync.setOnUploadListener(new UploadListener() {
                    @Override
                    public void onFinished(File file, int responseCode, String responseMessage) {
                        // The response must be JSON with a result field, and only SUCCESS leads to
                        // a file message. A body that is not JSON, or that lacks result or fileID,
                        // ends in the JSONException catch and nothing is sent.
                        String response = responseMessage;
                        Log.i("UploadManager",
                                "response message =" + response + "response Code " + responseCode);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            if (jObject.getString("result").equals("SUCCESS")) {

                                String fileID = jObject.getString("fileID");

                                final Message message = new Message(getContext());
                                message.setMine(true);
                                message.setStatus(MessageEntity.MESSAGE_SENDING_STATUS);
                                message.setDate(System.currentTimeMillis() + "");

                                MessageMultiPart item = new MessageMultiPart(MessageConversationFragment.this.getContext());
                                item.setFileID(Long.parseLong(fileID));
                                item.setFilePath(myFile.getPath());
                                item.setFileName(myFile.getName());
                                item.setFileSize(myFile.length() + "");
                                item.setLocalMessageID(0);
                                item.setFileStatus(MessageEntity.FILE_COMPLETE_STATUS);
                                // The file message has empty text and an empty thread id. It
                                // carries the server file id as a string together with the local
                                // File, and its send time comes from the Message built above.
                                MessageConversationFragment.this.sendMessageViaCore(mExpert.getUuid(), MessageEntity.MESSAGE_TYPE_FILE, "", "", message.getDate(), fileID, myFile);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onUploadProgress(int progress, String FileName) {
                        // Only values up to 99 are shown, so progress events never fill the bar.
                        // The dialog closes when onSentMessage, an upload error or Cancel
                        // dismisses it.
                        if (progress <= 99) {
                            progressDialog.setProgress(progress);
                        }

                    }

                    @Override
                    public void onUploadError(Exception error, int responseCode) {
                        // Called on the upload's background thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (getActivity() != null) {
                                    // The failure toast is skipped if the fragment has been
                                    // detached.
                                    Toast.makeText(getActivity(), language.getText("CALLBACK_REQUEST_IS_FAILED"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    // A token received during the upload replaces the stored one. A null token
                    // leaves the old one in place.
                    @Override
                    public void onTokenReceived(String token) {
                        // saves the received token
                        if (token != null)
                            Social.getInstance(MessageConversationFragment.this.getContext()).setToken(token);
                    }

                    @Override
                    public void onUploadCanceled(File file) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), language.getText("upload_canceled"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Execute the upload request asynchronously
                uploadAsync.execute();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                // The settings item closes the whole activity. super is still called and its
                // result returned.
                getActivity().finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final Message message, final int position) {
        // Stored before any check, so an Edit chosen from this dialog knows which message to
        // change.
        currentSelectedMessage = message;
        // Messages still in sending status get no dialog at all.
        if (!MessageEntity.MESSAGE_SENDING_STATUS.equals(message.getStatus())) {
            ConversationItemOnClickDialog.Builder builder
                    = new ConversationItemOnClickDialog.Builder(getContext());
            builder.setTitle(language.getText("message"));
            // A null status is treated as failed, so the equals calls below and in removeAt
            // receive a non-null status.
            if (message.getStatus() == null) {
                message.setStatus(MessageEntity.MESSAGE_FAILED_STATUS);
            }
            if (message.isMine()) {
                // Resend is offered only for own messages that are not seen, sending, sent or
                // delivered, which includes failed ones.
                if (!message.getStatus().equals(MessageEntity.MESSAGE_SEEN_STATUS) && !message.getStatus().equals(MessageEntity.MESSAGE_SENDING_STATUS) && !message.getStatus().equals(MessageEntity.MESSAGE_SENT_STATUS) && !message.getStatus().equals(MessageEntity.MESSAGE_DELIVERED_STATUS)) {
                    builder.setBtnResendListener(language.getText("resend"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resendMessage(message, position);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), language.getText("sent"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            // Edit puts the text back in the field; the next send replaces it on the server.
            if (message.isMine() && message.getServerMessageID() != 0 && MessageEntity.MESSAGE_TYPE_MESSAGE.equals(message.getMessageType())) {
                builder.setBtnEditListener(language.getText("edit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only fills the input and sets the flag. The actual edit happens on the
                        // next send.
                        isEdited = true;
                        etMessage.setText(message.getMessage());
                    }
                });
            }

            builder.setBtnDeleteBackListener(language.getText("delete"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delete is offered for every tapped message, own or the partner's.
                    removeAt(position, message);
                    builder.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onDownloadFinish() {
        refresh();
    }

    @Override
    public void onLastMessage(Message message) {
        // Only the partner's last message can raise a system dialog. Its system text and local id
        // go through the same de-duplication as service system messages.
        if (!message.isMine()) {
            showSystemMessageDialog(message.getSystemMessage(), message.getId());
        }
    }

    private void deleteLocalMessage(int position, Message message) {
        // Nothing happens when the adapter does not exist yet. If removal throws, for example on
        // an out-of-range position, the catch prints the exception and the database row is kept.
        try {
            if (mAdapter != null) {
                messagesList.remove(position);
                mAdapter.notifyItemRemoved(position);
                // Rebinds rows from position onward, so their bound positions stay current for
                // later clicks.
                mAdapter.notifyItemRangeChanged(position, messagesList.size());
                // The database row is deleted only after the in-memory list and the adapter are
                // updated.
                myDB.deleteMessage(message.getId());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), language.getText("deleted"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAt(final int position, final Message message) {
        // Failed messages are deleted locally without a server call. Any other status first asks
        // the server by server message id and deletes locally only in onDeleted.
        if (message.getStatus().equals(MessageEntity.MESSAGE_FAILED_STATUS)) {
            deleteLocalMessage(position, message);
        } else {
            new DeleteMessage(getActivity(), message.getServerMessageID(), new DeleteMessage.DeleteMessageListener() {
                @Override
                public void onDeleted() {
                    deleteLocalMessage(position, message);
                }

                @Override
                public void onFail(Exception e) {
                    if (getActivity() != null && language != null) {
                        Toast.makeText(getActivity(), language.getText("CALLBACK_REQUEST_IS_FAILED"),
                                Toast.LENGTH_SHORT).show();

                    }
                    e.printStackTrace();
                }

                @Override
                public void onError(String error) {
                    if (getActivity() != null && language != null) {
                        // The server's error string is used as a language key.
                        Toast.makeText(getActivity(), language.getText(error),
                                Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
    }

    public void onEditMessageClick(final Message messageEntity, final String message) {
        // Does nothing for a null message or one without a server id, and the typed text then
        // stays in the field.
        if (messageEntity != null && messageEntity.getServerMessageID() != 0) {
            EditMessage editMessage = new EditMessage(getActivity());
            editMessage.sendRequest(messageEntity.getServerMessageID(), message, new EditMessage.Listener() {
                @Override
                public void onEdited() {
                    // The local text and database copy change only after the server confirms the
                    // edit.
                    messageEntity.setMessage(message);
                    messageEntity.save();
                    etMessage.setText("");
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "ویرایش موفقیت آمیز", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(Throwable error) {
                    if (getActivity() != null && language != null) {
                        Toast.makeText(getActivity(), language.getText("CALLBACK_REQUEST_IS_FAILED"),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String error) {
                    if (getActivity() != null && language != null) {
                        Toast.makeText(getActivity(), mLanguage.getText(error),
                                Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
    }

    private void resendMessage(Message message, int position) {
        // The old row is removed first, locally for failed messages or through the server
        // otherwise, and then the text is sent again as a new message.
        removeAt(position, message);
        final Message currentMessage = new Message(getContext());
        currentMessage.setMessage(message.getMessage());
        currentMessage.setMine(true);
        currentMessage.setStatus(MessageEntity.MESSAGE_SENDING_STATUS);
        currentMessage.setDate(Calendar.getInstance().get(Calendar.MILLISECOND) + "");
        // The send reuses the original message's text, and its date string as the send time.
        sendMessageViaCore(mExpert.getUuid(), MessageEntity.MESSAGE_TYPE_MESSAGE, message.getMessage(), "", message.getDate(), null, null);

    }

    private void m_init_checkChatPermission() {

        // Shown when an expert partner has chat permission false. The positive button opens the
        // expert profile and then finishes the hosting activity, and the negative one just closes
        // the dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(mLanguage.getText("start_conversation") + "");
        alertDialog.setMessage(mLanguage.getText("chat_dialog_permission"));
        alertDialog.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(mLanguage.getText("show_expert_profile"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_init_showExpertProfile();
                getActivity().finish();
                alertDialog.dismiss();

            }
        });

        alertDialog.show();

    }

    private void m_init_showExpertProfile() {
        // Opens the profile only when an expert is set and its expert number is not zero.
        if (mExpert != null && mExpert.getExpertNumber() != 0) {
            ExpertProfileActivity
                    .startActivity(MessageConversationFragment.this.getBaseActivity(), null, mExpert.getExpertNumber() + "");
        }
    }

}
