/*
 * Hosts the profile editing screen by wiring the toolbar back button and five clickable rows
 * (avatar, username, sex, address, signature) to a ProfileEditorPresenter, and by implementing
 * ProfileEditorView so the presenter can fill those rows, show a blocking dialog and open pickers.
 * Every click goes to the presenter, which decides whether to call back one of the start picker
 * methods. The photo and text pickers run as activities for result, and their replies return
 * through onActivityResult to the presenter's result methods; sex is chosen in an in-screen action
 * sheet instead. Back presses make the same round trip, so the screen closes only when the
 * presenter calls dispatchBack.
 */
package com.milera.huawo.module.profileeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.baoyz.actionsheet.ActionSheet;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.citypicker.CityPickerActivity;
import com.milera.huawo.module.photopicker.PhotoPickerActivity;
import com.milera.huawo.module.simpletextpicker.SimpleTextPickerActivity;
import com.milera.huawo.module.singletextpicker.SingleTextPickerActivity;

public class ProfileEditorActivity extends BaseActivity implements ProfileEditorView {

    /**
     * Request codes for startActivityForResult; onActivityResult compares against them to tell
     * which picker replied, so each value must stay distinct.
     */
    private static final int REQUEST_CODE_AVATAR_PHOTOPICKER = 1;
    private static final int REQUEST_CODE_USERNAME_PICKER = 2;
    private static final int REQUEST_CODE_ADDR_PICKER = 3;
    private static final int REQUEST_CODE_SIGNATURE_PICKER = 4;

    /**
     * Assigned at the end of onCreate, after every listener is set, which is why each listener and
     * callback null-checks it before use.
     */
    private ProfileEditorPresenter mDefaultPresenter;
    private ToolbarAdapter mToolbarAdapter;
    private ViewGroup mUserAvatarPan;
    private ViewGroup mUserAvatar;
    private View mItemUsername;
    private TextView mItemUsernameText;
    private View mItemSex;
    private TextView mItemSexText;
    private View mItemAddr;
    private TextView mItemAddrText;
    private View mItemSignature;
    private TextView mItemSignatureText;

    /**
     * The launch intent carries no extras; everything shown is read by the presenter from the
     * session.
     */
    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, ProfileEditorActivity.class);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_profileeditor_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        // The toolbar back arrow takes the same presenter path as the system back key in
        // onBackPressed.
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
        mToolbarAdapter.setTitle("编辑资料");

        // The panel is the click target and also receives the blurred background image in
        // showAvatar, while mUserAvatar receives the avatar image itself.
        mUserAvatarPan = ViewUtil.findViewByID(this, R.id.user_avatar_pan);
        mUserAvatar = ViewUtil.findViewByID(this, R.id.user_avatar);
        mUserAvatarPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onUserAvatarClick();
                }
            }
        });

        mItemUsername = ViewUtil.findViewByID(this, R.id.item_username);
        mItemUsernameText = ViewUtil.findViewByID(this, R.id.item_username_text);
        mItemUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onUsernameClick();
                }
            }
        });

        mItemSex = ViewUtil.findViewByID(this, R.id.item_sex);
        mItemSexText = ViewUtil.findViewByID(this, R.id.item_sex_text);
        mItemSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSexClick();
                }
            }
        });

        mItemAddr = ViewUtil.findViewByID(this, R.id.item_addr);
        mItemAddrText = ViewUtil.findViewByID(this, R.id.item_addr_text);
        mItemAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAddrClick();
                }
            }
        });

        mItemSignature = ViewUtil.findViewByID(this, R.id.item_signature);
        mItemSignatureText = ViewUtil.findViewByID(this, R.id.item_signature_text);
        mItemSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSignatureClick();
                }
            }
        });

        // Created only after every view field is bound, because the presenter fills those views
        // through the show methods.
        mDefaultPresenter = addAutoCloseRef(new ProfileEditorPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void showAvatar(String avatarUrl) {
        if (mUserAvatarPan != null) {
            SimpleDraweeViewHelper.setImageURI(mUserAvatarPan, ImageUrlUtil.getMiddleBlurryImage(avatarUrl));
        }
        if (mUserAvatar != null) {
            SimpleDraweeViewHelper.setImageURI(mUserAvatar, ImageUrlUtil.getMiddleAvatarImage(avatarUrl));
        }
    }

    @Override
    public void showUsername(String username) {
        if (mItemUsernameText != null) {
            mItemUsernameText.setText(username);
        }
    }

    @Override
    public void showAddr(String addr) {
        if (mItemAddrText != null) {
            mItemAddrText.setText(addr);
        }
    }

    @Override
    public void showSex(String sex) {
        if (mItemSexText != null) {
            mItemSexText.setText(sex);
        }
    }

    @Override
    public void showSignature(String signature) {
        if (mItemSignatureText != null) {
            mItemSignatureText.setText(signature);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void startAvatarPhotoPicker() {
        startActivityForResult(PhotoPickerActivity.startIntent(this, true), REQUEST_CODE_AVATAR_PHOTOPICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AVATAR_PHOTOPICKER) {
            if (resultCode == RESULT_OK) {
                String photoUrl = data.getStringExtra("extra.PHOTO_URL");
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAvatarPhotoPickerResult(photoUrl);
                }
            }
        } else if (requestCode == REQUEST_CODE_USERNAME_PICKER) {
            if (resultCode == RESULT_OK) {
                String username = data.getStringExtra("extra.CONTENT");
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onUsernamePickerResult(username);
                }
            }
        } else if (requestCode == REQUEST_CODE_ADDR_PICKER) {
            if (resultCode == RESULT_OK) {
                String addr = data.getStringExtra("extra.CONTENT");
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAddrPickerResult(addr);
                }
            }
        } else {
            if (requestCode == REQUEST_CODE_SIGNATURE_PICKER && resultCode == RESULT_OK) {
                String signature = data.getStringExtra("extra.CONTENT");
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSignaturePickerResult(signature);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The one loading dialog currently open, or null when none is shown.
     */
    private AlertDialog mLoadingDialog;

    @Override
    public void showLoadingDialog(String message) {
        // Any dialog still open is dismissed first, so repeated calls never leave an earlier
        // dialog on screen without a reference.
        hideLoadingDialog();
        // Not cancelable, so back or an outside touch cannot close it; only hideLoadingDialog
        // does.
        mLoadingDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    @Override
    public void hideLoadingDialog() {
        // Does nothing when no dialog is open, which lets showLoadingDialog call it
        // unconditionally.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void startUsernamePicker(String username) {
        // The current username is passed to the single-line editor, and the edited text returns
        // under extra.CONTENT.
        startActivityForResult(
                SingleTextPickerActivity.startIntent(this, "编辑用户名", "确定", "用户名", username, "输入用户名"),
                REQUEST_CODE_USERNAME_PICKER);
    }

    @Override
    public void startSignaturePicker(String signature) {
        Intent intent = SimpleTextPickerActivity.startIntent(this,
                "编辑个性签名",
                "确定",
                "输入个性签名",
                signature,
                20,
                0);
        // The reply is read in the last branch of onActivityResult, which also forwards it to
        // super.
        startActivityForResult(intent, REQUEST_CODE_SIGNATURE_PICKER);
    }

    @Override
    public void startSexPicker(int gender) {
        // Button order matters: positions in items line up with ids, so the first button reports
        // gender 1 and the second gender 2, which the presenter's getSexName maps back to the same
        // two labels.
        final String[] items = new String[]{"男", "女"};
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true);

        // gender values matching the order of the items above
        final int[] ids = new int[]{1, 2};
        builder.setListener(new ActionSheet.ActionSheetListener() {
            // Nothing happens on dismiss, so cancelling or tapping outside leaves the profile
            // unchanged.
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Turns the button index into a gender code, for example index 1 becomes 2.
                onSexPickerResult(ids[index]);
            }
        })
                .show();
    }

    /**
     * The presenter drops the code if it is not 1 or 2 or if it equals the stored gender.
     */
    private void onSexPickerResult(int gender) {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onSexPickerResult(gender);
        }
    }

    @Override
    public void startAddrPicker() {
        // The chosen city comes back under extra.CONTENT with REQUEST_CODE_ADDR_PICKER.
        startActivityForResult(CityPickerActivity.startIntent(this, null), REQUEST_CODE_ADDR_PICKER);
    }
}
