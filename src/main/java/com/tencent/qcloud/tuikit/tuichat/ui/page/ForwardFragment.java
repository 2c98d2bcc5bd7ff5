package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.steadywork.R;
import com.android.steadywork.app.manger.ReceivedShareManager;

/**
 * The chat picker of a forward (TUIChatUtils.toForward): the chats of company "tenantId"; the one
 * picked is told as a ForwardEvent of "source".
 */
public class ForwardFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder picker = ReceivedShareManager.INSTANCE.chatPicker(requireActivity(), args.getInt("tenantId"), args.getInt("source"));
        if (picker == null) {
            picker = new AlertDialog.Builder(requireActivity()).setMessage(R.string.collect_forward_no_chat);
        }
        return picker.setTitle(R.string.collect_forward_to).create();
    }
}
