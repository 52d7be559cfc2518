/*
 * Looks up an account by invite code on the server and, when one comes back, wires the AudioLayout
 * to a fixed channel using that account's uid and invite code. initViews reads the signed-in
 * account from App, posts the lookup through OkGo with a SignedCallback, and sends a chat message
 * through BleController without waiting for the reply. requestPermissionIfNeeded wraps the runtime
 * permission check for callers.
 */
package com.syraro.android.ui.voice;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.syraro.android.App;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.InvitationUserModel;
import com.syraro.android.models.SignModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;
import com.syraro.android.utils.BleController;
import com.syraro.android.views.AudioLayout;
import lib.log.util.Logger;

public class VoiceActivity extends SuperBaseActivity {
    /**
     * Filled in by VoiceActivity_ViewBinding; it must be bound before the lookup callback calls
     * setup on it.
     */
    @BindView(R.id.audioLayout)
    AudioLayout audioLayout;
    String channelId;
    /**
     * Set only when the lookup returns data; it stays null otherwise.
     */
    UserInfo.AccountBean inviteAccount;
    UserInfo.AccountBean account;
    private static final int REQUEST_CODE = 22;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice;
    }

    @Override
    protected void initViews() {
        account = App.getInstance().getUserInfo().account;
        Logger.d(account.toString());

        // The invite code sent depends on whether the current uid equals one specific id. The
        // request body is model.params, and the same model is passed to SignedCallback.
        SignModel model = new SignModel(ApiConfig.getInstance().buildUrl("v1/account/getaccountbyinvitecode"), false, false, new String[]{"inviteCode", App.getInstance().getUid().equals("6722685517927809024") ? "999231" : "805119"});
        // Tagging the request with the activity lets OkGo cancel it by tag.
        PostRequest<InvitationUserModel> request = OkGo.<InvitationUserModel>post(model.url)
                .tag(this);
        request.upJson(model.params)
                .execute(new SignedCallback<InvitationUserModel>(model) {
                    @Override
                    public void onDataParsed(InvitationUserModel bean) {
                        if (bean.data != null) {
                            inviteAccount = bean.data;

                            channelId = "6706573312706740225#6722685517927809024";
                            Logger.d("channelID:  " +channelId);
                            // Integer.valueOf throws NumberFormatException if the returned invite
                            // code is not a plain integer.
                            audioLayout.setup(VoiceActivity.this, channelId, inviteAccount.uid, Integer.valueOf(inviteAccount.inviteCode));
                        } else {
                            // No account matched the code, so the server's message is shown in a
                            // dialog.
                            showTitledDialog(getString(R.string.warm_tips), bean.message, getString(R.string.determine));
                        }
                    }

                    // Network and server errors are ignored, so audioLayout is never set up in
                    // that case.
                    @Override
                    public void onFailure(ErrorModel error) {
                    }
                });


        // Runs right after the request is queued, before its response arrives, and uses the
        // signed-in account's uid rather than the invited one.
        BleController.getInstance().sendChatMessageDirect("ChatHardware", account.uid, "test", "ChatHardwareProgress", "10", "HardwareConnectExt", "");
    }

    /**
     * Returns true when the permission is already granted. Otherwise it asks the system and
     * returns false, and the user's answer arrives later in onRequestPermissionsResult with
     * request_code.
     */
    public boolean requestPermissionIfNeeded(String permission, int request_code) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, request_code);
            return false;
        }
        return true;
    }
}
