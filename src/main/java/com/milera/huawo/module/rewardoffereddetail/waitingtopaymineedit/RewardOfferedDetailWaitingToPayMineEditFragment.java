/*
 * Lets the owner of a reward split its total money, held in cents, among the accepted drawings
 * shown in a horizontal list. onViewCreated reads the detail, fills the list and summary texts,
 * and wires the amount input and the up and down buttons. It creates the presenter last, which is
 * why every listener checks it for null. Amount edits go from the input's watcher to the
 * presenter, and setSelectedPayMoney stores an amount for the selected entry in the shared editor
 * and redraws that row. Binding the selected row copies its stored amount back into the input, and
 * the single lazily built editor outlives the view.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.util.ParseUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedBaseFragment;

import java.text.DecimalFormat;
import java.util.Locale;

public class RewardOfferedDetailWaitingToPayMineEditFragment extends RewardOfferedBaseFragment implements RewardOfferedDetailWaitingToPayMineEditView {

    private static final String TAG = "RewardOfferedDetailWaitingToPayMineEditFragment";

    /**
     * Turns yuan into text with at most two decimals and no trailing zeros, so 1250 cents (12.5F)
     * becomes "12.5" and 1200 cents becomes "12".
     */
    private static final DecimalFormat MONEY_FORMAT2 = new DecimalFormat("######0.##");

    /**
     * One tag pair is shared by every row click and avatar click, and each click goes ahead only
     * when mark returns true.
     */
    private final SimpleEventTag mSimpleEventTag = new SimpleEventTag();
    private final EventTag mEventClick = EventTag.newTag();

    /**
     * The fragment must be built here, because getRewardOfferedId reads the id back from these
     * arguments under the same key.
     */
    public static RewardOfferedDetailWaitingToPayMineEditFragment newInstance(int rewardItemId) {
        Bundle args = new Bundle();
        args.putInt("extras.REWARD_OFFERED_ID", rewardItemId);

        RewardOfferedDetailWaitingToPayMineEditFragment fragment = new RewardOfferedDetailWaitingToPayMineEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View mItemPhoto;
    private TextView mItemExtraText;
    private TextView mItemExtraText2;
    private EditText mPayMoneyInput;
    private View mPayMoneyDown;
    private View mPayMoneyUp;
    private View mSubmit;
    private RecyclerView mRecyclerView;
    private DataAdapter mDataAdapter;

    private RewardOfferedDetailWaitingToPayMineEditPresenter mDefaultPresenter;
    private AlertDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_rewardoffereddetailwaitingtopaymineedit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbarAdapter.setTitle("分配赏金");

        mItemPhoto = ViewUtil.findViewByID(view, R.id.item_photo);
        mItemExtraText = ViewUtil.findViewByID(view, R.id.item_extra_text);
        mItemExtraText2 = ViewUtil.findViewByID(view, R.id.item_extra_text2);
        mPayMoneyInput = ViewUtil.findViewByID(view, R.id.item_pay_money_input);
        mPayMoneyDown = ViewUtil.findViewByID(view, R.id.item_pay_money_down);
        mPayMoneyUp = ViewUtil.findViewByID(view, R.id.item_pay_money_up);
        mRecyclerView = ViewUtil.findViewByID(view, R.id.recycler_view);
        initRecyclerView(mRecyclerView);
        mSubmit = ViewUtil.findViewByID(view, R.id.item_submit);

        // With no detail, the method returns before the adapter, the listeners and the presenter
        // are created, so the screen stays inert.
        OrdersRewardOffered item = getDetail();
        if (item == null) {
            CommonLog.e(TAG + " detail is null");
            return;
        }

        mDataAdapter = new DataAdapter(mRecyclerView, item);
        mRecyclerView.setAdapter(mDataAdapter);

        SimpleDraweeViewHelper.setImageURI(mItemPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

        // Total money is stored in cents, so 2000 is shown as ￥20.
        mItemExtraText.setText(String.format(Locale.getDefault(), "总赏金￥" + MONEY_FORMAT2.format((float) item.getTotalMoney() / 100F)));

        updateExtraText2(getDetailEditor());

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // Every change to the text fires this, including the setText calls from the up and down
        // buttons and from updateMoneyInput, so all amount changes reach the presenter by one
        // path.
        mPayMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPayMoneyInputChanged(s.toString());
                }
            }
        });

        mPayMoneyDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downMoneyInput();
            }
        });
        mPayMoneyUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upMoneyInput();
            }
        });

        // The presenter is created only after all views and listeners exist, and postPrepare
        // starts its work once the view is fully wired.
        mDefaultPresenter = addAutoCloseRef(new RewardOfferedDetailWaitingToPayMineEditPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Shows how many entries are counted as done, the remaining money, and the average share,
     * which is the total divided by that count.
     */
    private void updateExtraText2(RewardOfferedDetailWaitingToPayMineEditPresenter.OrdersRewardOfferedEditor editor) {
        if (editor.item == null) {
            CommonLog.e(TAG + " detail(editor item) is null");
            return;
        }

        // The zero branch keeps the average from dividing by zero. For example, a total of 1000
        // cents with dCount 3 gives 10/3, which shows as "3.33".
        if (editor.item.dCount > 0) {
            mItemExtraText2.setText(String.format(Locale.getDefault(),
                    "%d人已完成揭榜，剩余赏金￥%s，平均每人可领￥%s",
                    editor.item.dCount,
                    MONEY_FORMAT2.format((float) editor.getPayedMoneyRemain() / 100F),
                    MONEY_FORMAT2.format((float) editor.item.getTotalMoney() / 100F / editor.item.dCount)
            ));
        } else {
            mItemExtraText2.setText("无人完成揭榜");
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the presenter makes late dialog or click callbacks skip their presenter calls
        // once the view is gone.
        super.onDestroyView();
        mItemPhoto = null;
        mItemExtraText = null;
        mItemExtraText2 = null;
        mSubmit = null;
        mRecyclerView = null;
        mDataAdapter = null;
        mDefaultPresenter = null;
    }

    /**
     * Copies the selected entry's stored amount into the input. It rewrites only when the two
     * differ, because each setText fires the watcher again and moves the caret.
     */
    private void updateMoneyInput(@NonNull OrdersRewardOfferedAccept item) {
        if (mPayMoneyInput == null) {
            return;
        }

        int money = getDetailEditor().getPayedMoney(item);

        float inputMoney = getMoneyInputTextSafety();
        // The input is in yuan and the stored value is in cents, so "3.5" matches 350.
        if (inputMoney * 100F != money) {
            String text = MONEY_FORMAT2.format((float) money / 100F);
            mPayMoneyInput.setText(text);
            mPayMoneyInput.setSelection(text.length());
        }
    }

    /**
     * Adds one yuan, or only the remaining cents when fewer than 100 remain. Input "3.5" with 40
     * remaining gives 350 + 40 = 390, shown as "3.9".
     */
    private void upMoneyInput() {
        float moneyFloat = getMoneyInputTextSafety();
        // Rounding to whole cents absorbs float error, for example 0.29F * 100F is not exactly 29.
        int moneyInt = Math.round(moneyFloat * 100F);
        int remain = getDetailEditor().getPayedMoneyRemain();
        if (remain < 100) {
            moneyInt += remain;
        } else {
            moneyInt += 100;
        }
        String text = MONEY_FORMAT2.format((float) moneyInt / 100F);
        mPayMoneyInput.setText(text);
        mPayMoneyInput.setSelection(text.length());
    }

    /**
     * Subtracts one yuan in float and stops at zero, so "0.5" becomes "0". This works in yuan
     * directly, unlike upMoneyInput, which works in cents.
     */
    private void downMoneyInput() {
        float moneyFloat = getMoneyInputTextSafety();
        moneyFloat -= 1;
        if (moneyFloat < 0) {
            moneyFloat = 0;
        }

        String text = MONEY_FORMAT2.format(moneyFloat);
        mPayMoneyInput.setText(text);
        mPayMoneyInput.setSelection(text.length());
    }

    /**
     * Returns 0 once the view is released and passes 0 as the fallback to the parser.
     */
    private float getMoneyInputTextSafety() {
        if (mPayMoneyInput != null) {
            return ParseUtil.getFloat(mPayMoneyInput.getText().toString(), 0);
        }

        return 0;
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));
        recyclerView.setHasFixedSize(true);
        // The list scrolls sideways, and each item gets 1dp of space on every side, so
        // neighbouring items sit 2dp apart.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.getContext(), LinearLayoutManager.HORIZONTAL, false);
        final int mDP_1 = DimenUtil.dp2px(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(mDP_1, mDP_1, mDP_1, mDP_1);
            }
        });
    }

    @Override
    public int getRewardOfferedId() {
        return getArguments().getInt("extras.REWARD_OFFERED_ID");
    }

    /**
     * It is not cleared in onDestroyView, so amounts entered so far are kept if the view is
     * rebuilt within the same fragment.
     */
    private RewardOfferedDetailWaitingToPayMineEditPresenter.OrdersRewardOfferedEditor mEditor;

    /**
     * Builds the editor on first use from getDetail() and returns the same instance afterward. If
     * the detail is null at that moment, the editor keeps a null item, which updateExtraText2
     * checks for.
     */
    @Override
    public synchronized RewardOfferedDetailWaitingToPayMineEditPresenter.OrdersRewardOfferedEditor getDetailEditor() {
        if (mEditor == null) {
            mEditor = new RewardOfferedDetailWaitingToPayMineEditPresenter.OrdersRewardOfferedEditor(getDetail());
        }
        return mEditor;
    }

    @Override
    public void showSubmitConfirmDialog() {
        // Only the positive button goes on to the presenter's confirmToSubmit, and only while the
        // view still holds a presenter. The negative button and a cancel just close the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确认完成赏金分配？")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.confirmToSubmit();
                        }
                    }
                })
                .setNegativeButton("再看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showLoadingMessageDialog(String message) {
        // Any dialog already shown is dismissed first, so the field never loses track of an open
        // one.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // Not cancelable, so the user cannot dismiss it; only hideLoadingMessageDialog or a later
        // call here closes it.
        mLoadingDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .show();
    }

    @Override
    public void hideLoadingMessageDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Applies the amount in cents to whichever row is selected. Nothing happens when there is no
     * adapter or the selected position does not hold an accepted entry.
     */
    @Override
    public void setSelectedPayMoney(int money) {
        if (mDataAdapter == null) {
            return;
        }

        final int position = mDataAdapter.getSelectPosition();
        Object at = mDataAdapter.getItem(position);
        if (at instanceof OrdersRewardOfferedAccept) {
            OrdersRewardOfferedAccept entity = (OrdersRewardOfferedAccept) at;
            // The editor reports whether the stored amount actually changed, and redrawing happens
            // only in that case.
            boolean changed = getDetailEditor().setPayedMoney(entity, money);

            if (changed) {
                updateExtraText2(getDetailEditor());

                // The row refresh is posted instead of run now. The rebind calls updateMoneyInput,
                // which may rewrite the input, so posting keeps that out of the current call
                // chain.
                mRecyclerView.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        mDataAdapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    @Override
    public void finishSelf() {
        Activity activity = SystemUtil.getActivityFromFragment(this);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows each accepted entry as a row and tracks a single selected index, which starts at 0 so
     * the first entry is selected at first.
     */
    private class DataAdapter extends RecyclerViewGroupAdapter {

        private static final int GROUP_DRAWING_ITEM = 2;
        private int mSelectPosition;

        private final LayoutInflater mInflater;
        public DataAdapter(RecyclerView recyclerView, OrdersRewardOffered detail) {
            super(recyclerView);
            mInflater = LayoutInflater.from(recyclerView.getContext());
            // All accepted entries go into one group whose view type is GROUP_DRAWING_ITEM, which
            // onCreateViewHolder matches on.
            setGroupItems(GROUP_DRAWING_ITEM, detail.ordersRewardAccepteds);
            mSelectPosition = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerViewGroupHolder viewHolder = null;

            switch (viewType) {
                case GROUP_DRAWING_ITEM: {
                    viewHolder = new ItemViewHolderDrawingItem(this, mInflater, parent);
                    break;
                }
            }

            // Any view type other than GROUP_DRAWING_ITEM gets a null holder here.
            return viewHolder;
        }

        /**
         * Only stores the index; callers must notify the old and new rows themselves, as
         * selectItem does.
         */
        public void selectPosition(int position) {
            mSelectPosition = position;
        }

        public boolean isPositionSelected(int position) {
            return mSelectPosition == position;
        }

        public int getSelectPosition() {
            return mSelectPosition;
        }
    }

    private class ItemViewHolderDrawingItem extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {
        private View mItemDrawing;
        private View mItemAvatar;
        private TextView mItemMoneyText;
        private View mItemSelectorStroke;
        public ItemViewHolderDrawingItem(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailwaitingtopaymineedit_view_holder_drawing_item);
            mItemDrawing = ViewUtil.findViewByID(itemView, R.id.item_drawing);
            mItemAvatar = ViewUtil.findViewByID(itemView, R.id.item_avatar);
            mItemMoneyText = ViewUtil.findViewByID(itemView, R.id.item_money_text);
            mItemSelectorStroke = ViewUtil.findViewByID(itemView, R.id.item_selector_stroke);
        }

        /**
         * Runs on every bind, so the click listeners are rebuilt each time and capture the current
         * position.
         */
        @Override
        protected void update(@NonNull final Object object, final int position) {
            super.update(object, position);

            final OrdersRewardOfferedAccept item = (OrdersRewardOfferedAccept) object;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mEventClick)) {
                        selectItem(item, position);
                    }
                }
            });

            mItemAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mEventClick)) {
                        openDrawingUser(v.getContext(), item);
                    }
                }
            });

            SimpleDraweeViewHelper.setImageURI(mItemDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getDrawingUrl()));
            SimpleDraweeViewHelper.setImageURI(mItemAvatar, ImageUrlUtil.getSmallAvatarImage(item.getDrawingAvatar()));

            // An entry with no stored amount shows ￥0.
            Integer payedMoney = getDetailEditor().getPayedMoney(item);
            int money = 0;
            if (payedMoney != null) {
                money = payedMoney;
            }
            mItemMoneyText.setText("￥" + MONEY_FORMAT2.format((float) money / 100F));

            // Binding the selected row also pushes its amount into the shared input, which keeps
            // the input in step with the selection.
            if (mDataAdapter.isPositionSelected(position)) {
                mItemSelectorStroke.setVisibility(View.VISIBLE);
                updateMoneyInput(item);
            } else {
                mItemSelectorStroke.setVisibility(View.GONE);
            }
        }

        /**
         * Both the old row and the new row are refreshed, so the old one loses its stroke and the
         * new one gains it and loads its amount into the input. When the same row is tapped, it is
         * simply refreshed twice.
         */
        private void selectItem(OrdersRewardOfferedAccept item, int position) {
            if (mDataAdapter == null) {
                return;
            }

            int oldSelectPosition = mDataAdapter.getSelectPosition();
            mDataAdapter.selectPosition(position);

            mDataAdapter.notifyItemChanged(oldSelectPosition);
            mDataAdapter.notifyItemChanged(position);
        }

        /**
         * Opens the profile of the user who submitted this entry, using the entry's UserId.
         */
        private void openDrawingUser(Context context, OrdersRewardOfferedAccept item) {
            startActivity(ProfileActivity.startIntent(context, item.UserId));
        }
    }

}
