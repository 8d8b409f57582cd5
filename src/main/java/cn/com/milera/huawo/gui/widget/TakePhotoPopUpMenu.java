/*
 * Runs a slide-up list menu inside a view the caller supplies. popUpMenu and popUpMenuRes copy
 * entries into menuList, build a new adapter and click handlers in popupMenu, then show
 * bottomDialog and slide the list in. Tapping an item calls the listener and then slides the menu
 * out. Tapping the bottomDialog container calls cancelMenu, which hides the menu and calls
 * onCancelListener once the animation ends.
 */
package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoPopUpMenu {

    /**
     * Holds String entries or Integer string-resource IDs, which is why it is typed as
     * List<Object>. The same list is cleared and refilled on each pop.
     */
    List<Object> menuList;
    Context context;
    /**
     * Replaced on each pop. When it is null, item taps do nothing and the menu stays open.
     */
    AdapterView.OnItemClickListener listener;
    private View bottomDialog;
    private ListView dialogListView;
    OnCancelListener onCancelListener;

    /**
     * dialopView must contain both bottom_dialog and listView_dialog. findViewById returns null
     * for a missing view, and later calls would then fail.
     */
    public TakePhotoPopUpMenu(Context context, View dialopView) {
        bottomDialog = dialopView.findViewById(R.id.bottom_dialog);
        dialogListView = (ListView) dialopView.findViewById(R.id.listView_dialog);
        this.context = context;
        menuList = new ArrayList<>();
    }

    /**
     * Builds a new adapter on every call, so rows always reflect the current menuList.
     */
    void popupMenu() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return menuList == null ? 0 : menuList.size();
            }

            @Override
            public Object getItem(int position) {
                return menuList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so click handlers must use position, not id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows reuse the TextView cached in the tag under R.id.textView, so
                // findViewById runs only when a row is inflated.
                View contentView = convertView;
                TextView view;
                if (contentView == null) {
                    contentView = LayoutInflater.from(context).inflate(R.layout.list_item_textview, null);
                    view = (TextView) contentView.findViewById(R.id.textView);
                    contentView.setTag(R.id.textView, view);
                } else {
                    view = (TextView) contentView.getTag(R.id.textView);
                }
                // 整数项为字符串资源 ID，其余项直接作为字符串显示
                if (getItem(position) instanceof Integer) {
                    // The cast to int selects TextView.setText(int resid), not the CharSequence
                    // overload.
                    view.setText((int) getItem(position));

                } else {
                    view.setText((String) getItem(position));
                }
                return contentView;
            }
        };
        dialogListView.setAdapter(adapter);
        dialogListView.invalidateViews();
        // Tapping the container around the list counts as a cancel, not a selection.
        bottomDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMenu();
            }
        });
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                    // The listener runs before the slide-out starts, and bottomDialog stays
                    // visible until that animation ends.
                    hideMenu();
                }
            }
        });
    }

    /**
     * Sets bottomDialog visible at once and animates only the list.
     */
    private void animateShowDialog() {
        Animation popUpAnimationUp = AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_in_bottom);
        dialogListView.startAnimation(popUpAnimationUp);
        bottomDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Entries are shown as literal text. addAll copies the elements, so later changes to the
     * caller's list do not reach the menu.
     */
    public void popUpMenu(ArrayList<String> menuList, AdapterView.OnItemClickListener listener) {
        this.menuList.clear();
        this.menuList.addAll(menuList);
        this.listener = listener;
        popupMenu();
        animateShowDialog();
    }

    /**
     * Each Integer is used as a string resource ID. For example, [R.string.a] shows that string's
     * text.
     */
    public void popUpMenuRes(ArrayList<Integer> menuList, AdapterView.OnItemClickListener listener) {
        this.menuList.clear();
        this.menuList.addAll(menuList);
        this.listener = listener;
        popupMenu();
        animateShowDialog();
    }

    /**
     * Does not call onCancelListener. Because GONE is set only in onAnimationEnd, isVisible still
     * returns true during the slide-out.
     */
    public void hideMenu() {
        Animation popUpAnimationDown = AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_out_bottom);
        popUpAnimationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomDialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialogListView.startAnimation(popUpAnimationDown);
    }

    /**
     * Same slide-out as hideMenu, but onCancel fires after bottomDialog is set to GONE.
     */
    public void cancelMenu() {
        Animation popUpAnimationDown = AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_out_bottom);
        popUpAnimationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomDialog.setVisibility(View.GONE);
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialogListView.startAnimation(popUpAnimationDown);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    /**
     * Reads bottomDialog's visibility, which the show and hide animations set.
     */
    public boolean isVisible() {
        return bottomDialog.getVisibility() == View.VISIBLE;
    }

    public interface OnCancelListener {
        public void onCancel();
    }
}
