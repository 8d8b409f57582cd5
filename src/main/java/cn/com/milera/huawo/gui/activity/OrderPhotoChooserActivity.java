/*
 * Reuses the photo chooser screen to pick a photo for an order. It hides the base screen's report
 * button and control panel, shows a back button, and lays photos out in a three-column grid whose
 * first cell opens the selfie camera screen. A photo taken there returns here, and the presenter
 * refreshes the list. Any other returning result goes to the base handling and closes this screen
 * when it is RESULT_OK, such as a payment started with request code 2.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.impl.OrderPhotoChooserPresenterImpl;
import cn.com.milera.huawo.viewmodel.OrderPhotoChooserView;

public class OrderPhotoChooserActivity extends PhotoChooserActivity implements OrderPhotoChooserView {

    /**
     * Request code that onActivityResult checks to tell a returning camera screen from other
     * results.
     */
    private static final int PHOTO_TAKE_REQUEST = 10;

    @Override
    protected void setRecyclerView() {
        findViewById(R.id.button_report_photo).setVisibility(View.GONE);
        findViewById(R.id.control_panel).setVisibility(View.GONE);
        findViewById(R.id.button_back).setVisibility(View.VISIBLE);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisView();
            }
        });

        // Three columns separated by 1 dp spacing through SpacesItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerAdapterNew();
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacesItemDecoration((int) dp2px(1)));
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            // Creates the order-specific presenter at most once and keeps it across later resumes.
            presenter = new OrderPhotoChooserPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void navigateToTakePhoto() {
        Intent intent = new Intent(this, SelfieTakeActivity.class);
        startActivityForResult(intent, PHOTO_TAKE_REQUEST);
    }

    @Override
    public void navigateToPayment() {
        Intent intent = new Intent(this, PayActivity.class);
        // Request code 2 is not checked by name: it takes the else branch in onActivityResult,
        // which closes this screen on RESULT_OK.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returning camera screen only triggers a photo refresh, whatever its result code, and
        // this screen stays open.
        if (requestCode == PHOTO_TAKE_REQUEST) {
            presenter.refreshPhoto();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK)
                finishThisView();
        }
    }

    protected class RecyclerAdapterNew extends RecyclerAdapter {

        protected RecyclerAdapterNew() {
            super();
        }

        @Override
        protected void setImage(ViewHolder holder, int position) {
            // Shifts photos by one to make room for the camera cell: position 0 is the camera
            // action and position 3 shows the base photo at index 2.
            if (position > 0)
                super.setImage(holder, position - 1);
            else {
                holder.imageView.setImageResource(R.drawable.photo_selfie_action);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTakePhoto();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Adds one for the camera cell, so an empty photoList still shows the take-photo
            // action.
            return photoList.size() + 1;
        }
    }


}
