/*
 * Profile-editing screen for avatar, user name and location. Taps are forwarded to the presenter,
 * which calls back into takePhoto, navigateToUserName or navigateToLocation. Each of these opens a
 * child screen for a result, and onActivityResult hands the returned value back to the presenter
 * to upload or update. The presenter pushes the current user into setUser, which caches it and
 * fills the views. The photo button stays disabled until storage and camera permissions have been
 * granted in turn.
 */
package cn.com.milera.huawo.gui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.InputUserInfoPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.InputUserInfoPresenterImpl;
import cn.com.milera.huawo.viewmodel.InputUserInfoView;

import com.squareup.picasso.Picasso;

public class UserInfoInputActivity extends ActivityBase implements InputUserInfoView {

    /**
     * Distinct request codes let onActivityResult tell the three child screens' results apart.
     */
    public static final int REQUEST_CODE_IMAGE_PICK_AVATAR = 100;
    public static final int REQUEST_SET_USER_NAME = 200;
    public static final int REQUEST_SET_LOCATION = 300;

    ImageView avatarImage;

    View newAvatarButton;

    View userNameInput;

    TextView userNameText;

    View locationInput;

    TextView locationText;

    InputUserInfoPresenter presenter;

    /**
     * Set only by setUser; navigateToUserName reads its user name, so the presenter must have
     * delivered a user before that navigation.
     */
    User user;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_user_info_input;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        avatarImage = (ImageView) findViewById(R.id.imageView_avatar);
        newAvatarButton = findViewById(R.id.button_take_new_photo);

        userNameInput = findViewById(R.id.input_username);
        locationInput = findViewById(R.id.input_location);

        ((TextView) userNameInput.findViewById(R.id.title)).setText(R.string.username);
        // Both rows reuse one layout with title and content children: the title is set just above,
        // and the content holds the current value.
        userNameText = (TextView) userNameInput.findViewById(R.id.content);

        ((TextView) locationInput.findViewById(R.id.title)).setText(R.string.location);
        locationText = (TextView) locationInput.findViewById(R.id.content);

        // Starts blank so that no layout default shows before setUser supplies real values.
        userNameText.setText("");
        locationText.setText("");

        // The avatar image and the photo button trigger the same presenter action, but only the
        // button is disabled while permissions are pending.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickUploadAvatar();
            }
        });

        newAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickUploadAvatar();
            }
        });

        // Re-enabled only by the final success callback in getPermission's chain.
        newAvatarButton.setEnabled(false);
        getPermission();

        userNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickInputUserName();
            }
        });

        locationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickInputLocation();
            }
        });
        setTitle(R.string.title_activity_input_info);
        // The presenter is created after all views exist, so callbacks such as setUser find them
        // initialized; the click listeners only run after this method returns.
        resumePresenter();
    }

    /**
     * Requests read storage, then write storage, then camera, each only after the previous one
     * succeeds. The first refusal shows a toast about the missing permission and ends the chain,
     * leaving the photo button disabled.
     */
    private void getPermission(){
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new OnPermissionRequestedListener() {
            @Override
            public void onSuccess() {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new OnPermissionRequestedListener() {
                    @Override
                    public void onSuccess() {
                        requestPermission(Manifest.permission.CAMERA, new OnPermissionRequestedListener() {
                            @Override
                            public void onSuccess() {
                                newAvatarButton.setEnabled(true);
                            }

                            @Override
                            public void onFailed() {
                                showToastMessage("需要拍照权限才可上拍照");
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        showToastMessage("需要写权限才可以上传照片");
                    }
                });
            }

            @Override
            public void onFailed() {
                showToastMessage("需要读权限才可以上传照片");
            }
        });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new InputUserInfoPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void navigateToUserName() {
        startActivityForResult(UserNameInputActivity.getIntent(this, user.getUsername()), REQUEST_SET_USER_NAME);
    }

    @Override
    public void navigateToLocation() {
        // No initial address is passed to the picker.
        startActivityForResult(AddressPickActivity.getIntent(this, null), REQUEST_SET_LOCATION);

    }

    @Override
    public void takePhoto() {
        // Both size arguments are the window width, so the requested dimensions are equal.
        startActivityForResult(ImagePickActivity.getIntent(this, getWindowWidth(), getWindowWidth()), REQUEST_CODE_IMAGE_PICK_AVATAR);
    }

    @Override
    public void setUser(User user) {
        // A null user is ignored, leaving the views and the cached user unchanged.
        if (user != null) {
            this.user = user;
            Picasso.with(this).load(user.getAvatar()).placeholder(R.drawable.avatar_placeholder).into(avatarImage);
            userNameText.setText(user.getUsername());
            locationText.setText(user.getLocation());
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK on every back press, so the caller treats leaving this screen as
        // completion even when nothing was edited.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE_PICK_AVATAR){
            // The picked image's path arrives under "image_path"; a cancel is silent, while any
            // other non-OK code shows a pick-error alert.
            if (resultCode == RESULT_OK && data != null){
                String url = data.getStringExtra("image_path");
                presenter.uploadAvatar(url);
            } else if (resultCode != RESULT_CANCELED){
                showAlertMessage(getString(R.string.error_title), getString(R.string.crop__pick_error));
            }
        } else if (requestCode == REQUEST_SET_USER_NAME){
            // Only a confirmed edit that carries data reaches the presenter; a cancel leaves the
            // name as it was.
            if (resultCode == RESULT_OK && data != null){
                String userName = data.getStringExtra(UserNameInputActivity.USER_NAME_TAG);
                Log.d("UserName", userName);
                presenter.updateUserName(userName);
            }
        } else if (requestCode == REQUEST_SET_LOCATION){
            if (resultCode == RESULT_OK && data!= null){
                // The address picker returns its value under the "RESULT" key.
                String location = data.getStringExtra("RESULT");
                Log.d("location", location);
                presenter.updateUserLocation(location);
            }
        }
    }
}
