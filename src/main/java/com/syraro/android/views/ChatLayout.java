/*
 * Shows a black chat panel with a message list, a text input, send and close controls, and report
 * and block buttons. After building the view, the caller must call initConversation before the
 * panel is used, because it stores the host activity and conversation id that the buttons, the
 * event handler and the detach cleanup all read. Incoming chat messages arrive as EventBus events
 * and are added to the list on the UI thread. A scroll listener records the free space below the
 * last message in bottomOffset, and the panel helper's scroll measurer reads it to decide how far
 * the list moves.
 */
package com.syraro.android.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.lzy.okgo.OkGo;
import com.syraro.android.AppConstants;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.ChatMessageInfo;
import com.syraro.android.models.InvitationLogModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserCheckBean;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.ui.ctrl.ChatTextAdapter;
import com.syraro.android.ui.home.InvitationActivity;
import com.syraro.android.utils.BleController;

import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Chat panel whose state is split between construction, which finds the views and wires the
 * clicks, and initConversation, which supplies the conversation.
 */
public class ChatLayout extends RelativeLayout {

    /**
     * Receives close clicks and the text of incoming messages not sent by this user; it may be
     * null, and each use checks for that.
     */
    private ChatClickListener viewClickListener;
    /**
     * Pixels between the bottom of the last visible message and the list's content bottom. The
     * scroll listener writes it and the scroll measurer reads it.
     */
    private int bottomOffset = 0;
    /**
     * Stays null until initConversation runs; the close handler checks for null before resetting
     * it.
     */
    public PanelSwitchHelper panelHelper;
    private ScaleImageLoadingButton reportButton;
    private ScaleImageLoadingButton blockButton;
    private ImageView closeButton;
    private EditText inputEdit;
    private TextView sendView;
    private RecyclerView messageList;
    /**
     * Stays null until initConversation runs; onEvent drops messages and detach skips deletion
     * while it is null.
     */
    private String chatId;

    /**
     * Set only when the posted loader finds the conversation; until then incoming messages are not
     * added to the list.
     */
    ChatTextAdapter messageAdapter;
    /**
     * Dereferenced by the report and block handlers, so those buttons fail if tapped before
     * initConversation.
     */
    private SuperBaseActivity hostActivity;


    public ChatLayout(@NonNull Context context) {
        this(context, null);
    }

    public PanelSwitchHelper getHelper() {
        return panelHelper;
    }

    /**
     * Builds the panel switch helper for the activity and loads the stored messages later. Calling
     * it again replaces the helper and, once the post runs, the adapter.
     */
    public void initConversation(SuperBaseActivity activity, String conversationId) {
        hostActivity = activity;
        chatId = conversationId;
        panelHelper = new PanelSwitchHelper.Builder(activity)
                .logTrack(false)
                .addContentScrollMeasurer(new ContentScrollMeasurer() {
                    @Override
                    public int getScrollDistance(int i) {
                        // Scrolls by the requested distance minus the free space under the last
                        // message: a request of 300 px with 120 px free returns 180.
                        return i - bottomOffset;
                    }

                    @Override
                    public int getScrollViewId() {
                        return R.id.recyclerViewChat;
                    }
                })
                .build(false);
        // Deferred through the list's message queue, so the adapter is set on the UI thread after
        // this method returns. If the SDK has no conversation for the id, no adapter is set.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationId);
                if (null == emConversation) return;
                List<EMMessage> allMessages = emConversation.getAllMessages();
                messageList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                // BleController converts the SDK messages into the ChatMessageInfo items the
                // adapter holds.
                messageAdapter = new ChatTextAdapter(BleController.getInstance().toChatMessages(allMessages));
                messageList.setAdapter(messageAdapter);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, so a view attached again still gets chat messages.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (null != chatId) {
            // Leaving the window removes this conversation through the chat manager, passing true
            // as the second argument.
            EMClient.getInstance().chatManager().deleteConversation(chatId, true);
        }
    }

    /**
     * Posted so the scroll runs after the adapter change is queued. With 5 items it scrolls to
     * index 4. It relies on messageAdapter being set, which the only caller checks.
     */
    private void scrollToBottom() {
        post(new Runnable() {
            @Override
            public void run() {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * May be called off the UI thread; posting moves all the work onto it. Only events with the
     * chat event type and chat message key are handled, and every other event is ignored.
     */
    @Subscribe
    public void onEvent(final MessageEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                // chat message received
                if (event.eventType == AppConstants.CHAT_EVENT && event.eventKey == AppConstants.CHAT_MESSAGE) {
                    if (null == chatId) return;
                    // Casts the payload without a check, so this event type and key must always
                    // carry a ChatMessageInfo.
                    ChatMessageInfo chatMessageInfo = (ChatMessageInfo) event.payload;
                    // This user's own messages are added to the list but not passed to the
                    // listener.
                    if (!chatMessageInfo.isSelf && null != viewClickListener) {
                        viewClickListener.onNewMessage(chatMessageInfo.content);
                    }
                    if (null != messageAdapter) {
                        messageAdapter.addData(chatMessageInfo);
                        scrollToBottom();
                    }
                }
            }
        });
    }

    public void setViewClickListener(ChatClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public ChatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the panel into this layout, pads its top by 10 design units converted through
     * AutoSize, registers for events, and wires all the controls. The report and block handlers
     * need initConversation to have run before they are tapped.
     */
    public ChatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = RelativeLayout.inflate(context, R.layout.layout_chat_panel, this);
        setPadding(0, AutoSizeUtils.mm2px(context, 10), 0, 0);
        view.setBackgroundColor(Color.BLACK);
        reportButton = view.findViewById(R.id.sbReport);
        blockButton = view.findViewById(R.id.sbPullBlack);
        closeButton = view.findViewById(R.id.ivCloseEdit);
        inputEdit = view.findViewById(R.id.edtInput);
        sendView = view.findViewById(R.id.tvSendMsg);
        messageList = view.findViewById(R.id.recyclerViewChat);
        // Registering here lets the view receive events before it is attached. The isRegistered
        // check stops onAttachedToWindow from registering it a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int count = recyclerView.getChildCount();
                    // With no visible children the previous bottomOffset is kept.
                    if (count <= 0) return;
                    View view = recyclerView.getChildAt(count - 1);
                    int bottom = view.getBottom();
                    // Example: a list 800 px high with 20 px of bottom padding and a last child
                    // ending at 600 gives bottomOffset 180.
                    int listBottom = messageList.getHeight() - messageList.getPaddingBottom();
                    // free space below the last visible message
                    bottomOffset = listBottom - bottom;
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the panel but keeps its space in the parent layout.
                setVisibility(View.INVISIBLE);
                if (null != panelHelper) panelHelper.resetState();
                if (null != viewClickListener) viewClickListener.onClick(v);
            }
        });
        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms the dialog.
                hostActivity.showConfirmDialogNew(hostActivity.getString(R.string.report), hostActivity.getString(R.string.conversation_causes_discomfort), hostActivity.getString(R.string.determine), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The feedback body is the content and type key/value pairs after the two
                        // false flags. The signed callback is given the same SignModel.
                        SignModel signModelComplaint = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/feedback"), false, false, "content", "聊天举报", "type", "1");
                        OkGo.<UserCheckBean>post(signModelComplaint.url).tag(this).upJson(signModelComplaint.params).execute(new SignedCallback<UserCheckBean>(signModelComplaint) {
                            @Override
                            public void onFailure(ErrorModel badModel) {
                                hostActivity.postTopToastSafe(badModel.message);
                            }

                            @Override
                            public void onDataParsed(UserCheckBean userCheckBean) {
                                // A successful report only shows a dialog and leaves the panel
                                // unchanged.
                                hostActivity.showTitledDialog(hostActivity.getString(R.string.case_registered), hostActivity.getString(R.string.will_review), hostActivity.getString(R.string.determine));
                            }
                        });
                    }
                });
            }
        });
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is skipped; the text is not trimmed, so a message of spaces is
                // still sent.
                if (TextUtils.isEmpty(inputEdit.getText())) return;
                // Sent as type ChatMessage to the conversation id. The input is cleared right
                // after the call and does not wait for a result.
                BleController.getInstance().sendChatMessageWithAttrs("ChatMessage", chatId, inputEdit.getText().toString());
                inputEdit.setText("");
            }
        });
        blockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking goes through two requests after confirmation: it fetches this account's
                // invite log, then deletes the entry for the chat partner.
                hostActivity.showConfirmDialogNew(hostActivity.getString(R.string.block_this_user), hostActivity.getString(R.string.user_blocked), hostActivity.getString(R.string.determine), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button goes back to its label when a delete succeeds, or with the
                        // error shown when a request fails. If no entry matches, the loading state
                        // stays.
                        blockButton.showLoading();
                        final SignModel signModelInvitationLog = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getmyinvitelog"), false, false);
                        OkGo.<InvitationLogModel>post(signModelInvitationLog.url).tag(this).upJson(signModelInvitationLog.params).execute(new SignedCallback<InvitationLogModel>(signModelInvitationLog) {
                            @Override
                            public void onFailure(ErrorModel badModel) {
                                blockButton.showLabel();
                                hostActivity.postTopToastSafe(badModel.message);
                            }

                            @Override
                            public void onDataParsed(InvitationLogModel invitationLogModel) {
                                // Scans the whole log. Each entry whose account uid equals chatId
                                // starts its own delete request.
                                for (int i = 0; i < invitationLogModel.data.size(); i++) {
                                    if (invitationLogModel.data.get(i).accountInfo.uid.equals(chatId)) {
                                        // The delete request sends the entry's id as inviteId.
                                        SignModel signModelDelLog = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/delsingleinvitelog"), false, false, "inviteId", invitationLogModel.data.get(i).id);
                                        OkGo.<UserCheckBean>post(signModelDelLog.url).tag(this).upJson(signModelDelLog.params).execute(new SignedCallback<UserCheckBean>(signModelDelLog) {
                                            @Override
                                            public void onFailure(ErrorModel badModel) {
                                                blockButton.showLabel();
                                                hostActivity.postTopToastSafe(badModel.message);
                                            }

                                            @Override
                                            public void onDataParsed(UserCheckBean userCheckBean) {
                                                blockButton.showLabel();
                                                // The disconnect notice text comes from the
                                                // Chinese-locale resources whatever the device
                                                // locale is. The activity is finished right after it
                                                // is sent.
                                                BleController.getInstance().sendChatMessageWithAttrs("VoiceInviterDisconnect", chatId, InvitationActivity.getLocaleResources(hostActivity, Locale.CHINA).getString(R.string.other_user_disconnected));
                                                hostActivity.finish();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Implemented by the host: onClick gets the close button's view, and onNewMessage gets the
     * text of each incoming message from the other user.
     */
    public interface ChatClickListener {
        void onClick(View view);
        void onNewMessage(String message);
    }
}
