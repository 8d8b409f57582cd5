/*
 * Shows a scrollable notification list in one of two modes chosen by notificationType. Mode 0
 * lists general notifications under a header row that summarises the order box. Any other value
 * lists order notifications, each with action buttons. The presenter from resumePresenter drives
 * the screen through the NotificationListView callbacks, which replace or append to the two
 * backing lists and counters and then redraw the adapter. Pull-to-refresh, returning from any
 * started activity and scrolling to the bottom all call back into that presenter, and every row
 * holder forwards its taps to it.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.fragments.ShowDrawPadDialog;
import cn.com.milera.huawo.model.Notification;
import cn.com.milera.huawo.model.OrderNotification;
import cn.com.milera.huawo.presenter.NotificationPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.NotificationPresentImpl;
import cn.com.milera.huawo.util.DialogUtil;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.NotificationListView;

import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationActivity extends ActivityBase implements NotificationListView {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;

    /**
     * Backs the rows of mode 0 from adapter position 1 onward, because position 0 is the header
     * row.
     */
    ArrayList<Notification> notifications;
    NotificationPresenter presenter;
    /**
     * Backs the rows of any mode other than 0, one row per entry starting at position 0.
     */
    ArrayList<OrderNotification> orderNotifications;

    /**
     * The adapter reads this on every count and view-type query, so each change must be followed
     * by notifyDataSetChanged, as setNotificationType does.
     */
    int notificationType = 0;

    /**
     * Both counters feed only the mode-0 header row: orderCount goes into its content text and
     * unreadOrderCount into its badge.
     */
    int orderCount = 0;
    int unreadOrderCount = 0;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_notification;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        // Default title; setNotificationType replaces it with the order box title for any non-zero
        // type.
        setTitle(getString(R.string.notification));

        // Both lists are created before the adapter exists, so getItemCount and the add and set
        // callbacks never see null lists.
        notifications = new ArrayList<Notification>();
        orderNotifications = new ArrayList<OrderNotification>();

        customSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The guard covers a refresh gesture arriving before resumePresenter has created
                // the presenter.
                if (presenter != null) presenter.refreshNotifications();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setRecyclerView();

        // Must run before the next line, which calls the presenter directly without a null check.
        resumePresenter();

        // Requests the first page; its rows arrive later through the set or add list callbacks.
        presenter.loadMoreNotifications();

    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new NotificationPresentImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void setNotificationType(int types) {
        notificationType = types;
        if (notificationType == 0)
            setTitle(getString(R.string.notification));
        else
            setTitle(getString(R.string.order_box));

        // Redraws because the item count, view types and header text all depend on the type just
        // stored.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setOrderCounts(int counts) {
        orderCount = counts;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setOrderUnreadCounts(int counts) {
        unreadOrderCount = counts;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setNotificationList(ArrayList<Notification> notificationList) {
        // A null list is ignored and keeps the current rows. A non-null list clears the old rows
        // and reuses addNotificationList, so the adapter is notified once.
        if (notificationList != null) {
            notifications.clear();
            addNotificationList(notificationList);
        }
    }

    @Override
    public void addNotificationList(ArrayList<Notification> notificationList) {
        if (notificationList != null) {
            notifications.addAll(notificationList);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same replace-then-append pattern as setNotificationList, applied to the order list.
     */
    @Override
    public void setOrderNotificationList(ArrayList<OrderNotification> notificationList) {
        if (notificationList != null) {
            orderNotifications.clear();
            addOrderNotificationList(notificationList);
        }
    }

    @Override
    public void addOrderNotificationList(ArrayList<OrderNotification> notificationList) {
        if (notificationList != null) {
            orderNotifications.addAll(notificationList);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties only the general list, so in mode 0 the header row stays (item count 1) and the
     * order list is kept.
     */
    @Override
    public void clearNotificationList() {
        notifications.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void navigateToUser() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Request codes 0 here and 1 in navigateToDrawing are not told apart, because
        // onActivityResult refreshes on any result.
        startActivityForResult(intent, 0);
    }

    @Override
    public void navigateToDrawing() {
        Intent intent = new Intent(this, SingleDrawingActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void navigateToDrawOrder() {
        ShowDrawPadDialog.showDialog(this);
    }

    @Override
    public void navigateToDeeperNotificationLevel() {
        // Opens a further instance of this same activity; its own presenter decides which mode it
        // shows.
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes after any returning activity, whatever the request code or result code.
        if (presenter != null) presenter.refreshNotifications();
    }

    void setRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reached the end of the list: ask for the next page
                if (presenter != null && layoutManager.getItemCount() <= layoutManager.findFirstVisibleItemPosition() + layoutManager.getChildCount()) {
                    presenter.loadMoreNotifications();
                }
            }
        });
    }

    /**
     * Maps positions to rows. In mode 0, position 0 is the header and position n shows
     * notifications.get(n - 1). In any other mode, position n shows orderNotifications.get(n).
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_NOTIFY = 0;
        private static final int TYPE_ORDER_PREVIEW = 1;
        private static final int TYPE_ORDER_NOTIFY = 2;


        /**
         * The header row uses its own layout. Both notification kinds inflate
         * list_item_notification but get different holders: the order holder also looks up the
         * button bar.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            switch (viewType) {
                case TYPE_ORDER_PREVIEW: {
                    View view = View.inflate(NotificationActivity.this, R.layout.list_item_notification_buckets_title, null);
                    holder = new NotificationTitleHolder(view);
                    break;
                }
                case TYPE_ORDER_NOTIFY: {
                    View view = View.inflate(NotificationActivity.this, R.layout.list_item_notification, null);
                    holder = new OrderNotificationViewHolder(view);
                    break;
                }
                default: {
                    View view = View.inflate(NotificationActivity.this, R.layout.list_item_notification, null);
                    holder = new NotificationViewHolder(view);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Asks getItemViewType again, so each holder is cast to the same kind that
            // onCreateViewHolder built for this position.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_ORDER_PREVIEW: {
                    ((NotificationTitleHolder) holder).setOrderShown();
                    break;
                }
                // No offset here: order mode has no header row, so position n binds order entry n.
                case TYPE_ORDER_NOTIFY: {
                    ((OrderNotificationViewHolder) holder).setNotification(orderNotifications.get(position));
                    break;
                }
                // Subtracting one skips the header row: position 1 binds notifications.get(0), and
                // position 0 never reaches this branch in mode 0.
                default: {
                    ((NotificationViewHolder) holder).setNotification(notifications.get(position - 1));
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // For example, in mode 0 position 0 gives TYPE_ORDER_PREVIEW and position 5 gives
            // TYPE_NOTIFY. With any non-zero type, every position gives TYPE_ORDER_NOTIFY.
            return notificationType == 0 ?
                    (position == 0) ?
                            TYPE_ORDER_PREVIEW :
                            TYPE_NOTIFY
                    : TYPE_ORDER_NOTIFY;
        }

        @Override
        public int getItemCount() {
            // Mode 0 adds one for the header, so an empty notification list still shows one row.
            // The order mode shows nothing when its list is empty.
            return notificationType == 0 ?
                    notifications.size() + 1 :
                    orderNotifications.size();
        }
    }


    private class OrderNotificationViewHolder extends ViewHolder {

        View buttonBar;
        TextView button1;
        TextView button2;

        public OrderNotificationViewHolder(View itemView) {
            super(itemView);
            buttonBar = itemView.findViewById(R.id.button_bar);
            button1 = (TextView) itemView.findViewById(R.id.button_1);
            button2 = (TextView) itemView.findViewById(R.id.button_2);
        }

        /**
         * Sets every view on each bind and resets the visibility and enabled state it may change,
         * because RecyclerView reuses holders across rows with different statuses.
         */
        public void setNotification(final OrderNotification notification) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickAvatar(notification.getUser());
                }
            });

            // Both images are made visible first, because an earlier bind of this holder may have
            // hidden them; the checks below hide them again when needed.
            photo.setVisibility(View.VISIBLE);
            drawing.setVisibility(View.VISIBLE);
            // The avatar is decoded as a square one fifth of the window width.
            Picasso.with(NotificationActivity.this).load(notification.getUser().getAvatar())
                    .resize(getWindowWidth() / 5, getWindowWidth() / 5)
                    .centerCrop().placeholder(R.drawable.avatar_placeholder).into(avatar);
            userName.setText(notification.getUser().getUsername());
            content.setText(notification.getTitle());
            subContent.setText(notification.getDescription());
            subContent.setVisibility(View.VISIBLE);

            // The photo URL gets a size suffix from Miscellaneous for 75 by 100 dp, and the same
            // size is used for resizing. Without a photo, the view is hidden.
            if (notification.getPhoto() != null) {
                Picasso.with(NotificationActivity.this)
                        .load(notification.getPhoto().getUrl() + Miscellaneous.getPictureUrlSuffix((int) dp2px(75), (int) dp2px(100)))
                        .resize((int) dp2px(75), (int) dp2px(100))
                        .centerCrop().placeholder(R.drawable.photo_placeholder).into(photo);
            } else photo.setVisibility(View.GONE);

            // The drawing image is only shown for status 8, the same status whose button reads
            // order_complete.
            if (notification.getStatus() == 8) {
                String url = null;
                if (notification.getDrawing() != null)
                    url = notification.getDrawing().getUrl();
                Picasso.with(NotificationActivity.this)
                        .load(url + Miscellaneous.getPictureUrlSuffix((int) dp2px(75), (int) dp2px(100)))
                        .resize((int) dp2px(75), (int) dp2px(100))
                        .centerCrop().placeholder(R.drawable.draw_placeholder).into(drawing);
            } else drawing.setVisibility(View.GONE);

            // A role of 1 hides the button bar. The status switch below may still hide the bar for
            // other roles, for statuses 9 and up or any unlisted status.
            if (notification.getRole() == 1) {
                buttonBar.setVisibility(View.GONE);
            } else {
                buttonBar.setVisibility(View.VISIBLE);
            }

            // Resets both buttons before the status switch, since statuses 4 and 6 to 8 disable
            // button1 and hide button2 on a holder that may be reused.
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button1.setEnabled(true);
            button2.setEnabled(true);

            // Statuses 3 and 5 get two active buttons, statuses 4 and 6 to 8 get one disabled gray
            // label, and any other status hides the bar.
            switch (notification.getStatus()) {
                case 3:
                    button1.setBackgroundResource(R.drawable.rec_shape_orange_white_clickable_round);
                    button1.setText(getString(R.string.order_accepting));
                    button1.setTextColor(Color.WHITE);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole notification is passed when accepting, while rejecting
                            // passes only its order id.
                            presenter.acceptOrder(notification);
                        }
                    });

                    button2.setBackgroundResource(R.drawable.rec_shape_blue_gray_clickable_round);
                    button2.setTextColor(Color.WHITE);
                    button2.setText(getString(R.string.order_rejecting));
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.rejectOrder(notification.getOrderId());
                        }
                    });
                    break;
                case 4:
                    // Status 4: gray, disabled button1 with the time-out text, and button2 hidden.
                    button1.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
                    button1.setTextColor(Color.BLACK);
                    button1.setText(getString(R.string.order_accepting_time_out));
                    button1.setEnabled(false);
                    button2.setVisibility(View.GONE);
                    break;
                case 5:
                    button1.setBackgroundResource(R.drawable.rec_shape_orange_white_clickable_round);
                    button1.setText(getString(R.string.order_continue_drawing));
                    button1.setTextColor(Color.WHITE);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.continueOrder(notification);
                        }
                    });
                    button2.setBackgroundResource(R.drawable.rec_shape_blue_gray_clickable_round);
                    button2.setTextColor(Color.WHITE);
                    button2.setText(getString(R.string.order_given_up));
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Giving up asks for confirmation first. Only onConfirm calls
                            // giveUpOrder; cancelling does nothing.
                            DialogUtil.showMessageDialog(NotificationActivity.this,
                                    getString(R.string.app_name),
                                    getString(R.string.drawpad_discard_drawing),
                                    new DialogUtil.OnButtonListener() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            presenter.giveUpOrder(notification.getOrderId());
                                        }
                                    }
                            );

                        }
                    });
                    break;
                // Statuses 6 and 7 share one disabled given-up label.
                case 6:
                case 7:
                    button1.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
                    button1.setTextColor(Color.BLACK);
                    button1.setText(getString(R.string.order_given_up));
                    button1.setEnabled(false);
                    button2.setVisibility(View.GONE);
                    break;
                case 8:
                    button1.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
                    button1.setTextColor(Color.BLACK);
                    button1.setText(getString(R.string.order_complete));
                    button1.setEnabled(false);
                    button2.setVisibility(View.GONE);
                    break;
                case 9:
                case 10:
                case 11:
                    // Cancels the avatar load started above, so it cannot finish later and
                    // overwrite the launcher icon set on the next line.
                    Picasso.with(NotificationActivity.this).cancelRequest(avatar);
                    avatar.setImageResource(R.mipmap.ic_launcher);
                // Statuses 9 to 11 fall through to here after swapping the avatar, so they also
                // hide the button bar, as does any status not listed.
                default:
                    buttonBar.setVisibility(View.GONE);
                    break;
            }
        }


    }


    /**
     * Holder for the mode-0 header row that summarises the order box.
     */
    private class NotificationTitleHolder extends ViewHolder {
        TextView numberNotifications;

        public NotificationTitleHolder(View itemView) {
            super(itemView);
            numberNotifications = (TextView) itemView.findViewById(R.id.number_notifications);
        }

        public void setOrderShown() {

            // Tapping anywhere on the header row asks the presenter to open the order box.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnOrderBox();
                }
            });
            avatar.setImageResource(R.drawable.icon_inbox);

            // Zero or a negative count hides the badge with INVISIBLE, keeping its space. A count
            // of 3, for example, shows "3".
            if (unreadOrderCount <= 0) {
                numberNotifications.setVisibility(View.INVISIBLE);
            } else {
                numberNotifications.setVisibility(View.VISIBLE);
                numberNotifications.setText(unreadOrderCount + "");
            }
            content.setVisibility(View.VISIBLE);
            userName.setText(getString(R.string.order_box));
            // Puts orderCount into a fixed format string through %d.
            content.setText(String.format("有%d个约画进行中", orderCount));
        }
    }

    /**
     * Looks up the view ids shared by the row layouts once per holder, so the subclasses bind
     * through these fields instead of repeated lookups.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatar;
        TextView userName;
        TextView content;

        ImageView photo;
        ImageView drawing;
        TextView subContent;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
            userName = (TextView) itemView.findViewById(R.id.username);
            content = (TextView) itemView.findViewById(R.id.content);
            photo = (ImageView) itemView.findViewById(R.id.imageView_photo);
            drawing = (ImageView) itemView.findViewById(R.id.imageView_drawing);
            subContent = (TextView) itemView.findViewById(R.id.sub_content);
        }
    }

    /**
     * Holder for general notification rows in mode 0.
     */
    private class NotificationViewHolder extends ViewHolder {

        public NotificationViewHolder(View itemView) {
            super(itemView);
        }

        public void setNotification(final Notification notification) {
            // Taps on the row go to clickOnNotification, while taps on the avatar go to
            // clickAvatar with the sender.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnNotification(notification);
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickAvatar(notification.getFrom());
                }
            });

            // Only types 0, 1, 2, 3, 5 and 6 set the avatar, name, title and images; any other
            // type leaves the holder's views as they were.
            switch (notification.getType()) {
                case 0:
                case 1:
                    // Types 0 and 1 show a fixed placeholder avatar and make both images
                    // INVISIBLE, which keeps the row's layout space.
                    avatar.setImageResource(R.drawable.avatar_placeholder);
                    userName.setText(notification.getFrom().getUsername());
                    content.setText(notification.getTitle());

                    photo.setVisibility(View.INVISIBLE);
                    drawing.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                    // These types read getDrawing().getPhoto() and getDrawing().getUrl() without
                    // checks, so such notifications must carry a drawing with a photo.
                    Picasso.with(NotificationActivity.this).load(notification.getFrom().getAvatar())
                            .resize(getWindowWidth() / 5, getWindowWidth() / 5)
                            .centerCrop().placeholder(R.drawable.avatar_placeholder).into(avatar);
                    userName.setText(notification.getFrom().getUsername());
                    content.setText(notification.getTitle());
                    Picasso.with(NotificationActivity.this)
                            .load(notification.getDrawing().getPhoto().getUrl() + Miscellaneous.getPictureUrlSuffix((int) dp2px(75), (int) dp2px(100)))
                            .resize((int) dp2px(75), (int) dp2px(100))
                            .centerCrop().placeholder(R.drawable.photo_placeholder).into(photo);

                    Picasso.with(NotificationActivity.this).load(notification.getDrawing().getUrl() + Miscellaneous.getPictureUrlSuffix((int) dp2px(75), (int) dp2px(100)))
                            .resize((int) dp2px(75), (int) dp2px(100))
                            .centerCrop().placeholder(R.drawable.draw_placeholder).into(drawing);

                    photo.setVisibility(View.VISIBLE);
                    drawing.setVisibility(View.VISIBLE);
                    break;
            }

            // Types 3 and 6 then replace the content text, adding the comment on a new line when
            // one is present.
            if (notification.getType() == 3 || notification.getType() == 6) {
                if (notification.getComment() != null)
                    content.setText(notification.getTitle() + "\n" + notification.getComment().getContent());
                else content.setText(notification.getTitle());
            }

        }
    }
}
