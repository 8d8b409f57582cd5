/*
 * Shows one level of a city tree as a list, chosen by an index path passed in the launching
 * intent. An empty or missing path means the top level. CityPickerPresenter decides what each tap
 * does: a node with children starts another instance of this activity with the path one step
 * longer, and a leaf ends this activity with the node's name as its result. Each level that gets
 * RESULT_OK from its child passes the same result data up and finishes, so a pick made several
 * levels deep reaches the first caller. Back presses go through the presenter, which then calls
 * dispatchBack.
 */
package com.milera.huawo.module.citypicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.data.CityManager;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class CityPickerActivity extends BaseActivity implements CityPickerView {

    private ToolbarAdapter mToolbarAdapter;
    private RecyclerView mRecyclerView;
    private DataAdapter mDataAdapter;

    /**
     * Index path for this level, read once from the intent. Null or empty shows the top level.
     * Each entry picks a child position at one depth of the tree.
     */
    private ArrayList<Integer> mIndexs;

    private CityPickerPresenter mDefaultPresenter;

    private static final String EXTRA_INDEXS = "extras.INDEXS";

    /**
     * Used both by outside callers and by startSubCity for nested levels, so every level reads its
     * path from the same extra key.
     */
    public static Intent startIntent(Context context, ArrayList<Integer> indexs) {
        Intent starter = new Intent(context, CityPickerActivity.class);
        starter.putIntegerArrayListExtra(EXTRA_INDEXS, indexs);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the presenter exists, because the presenter fetches this path through
        // getCityIndexs when it builds the list.
        mIndexs = getIntent().getIntegerArrayListExtra(EXTRA_INDEXS);
        setContentView(R.layout.zcool_hw_module_citypicker_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("选择城市");
        // The toolbar back button and the hardware back key both go to the presenter's
        // onBackClick. The null check covers taps made before the presenter is assigned at the end
        // of onCreate.
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mRecyclerView = ViewUtil.findViewByID(this, R.id.recycler_view);
        initRecyclerView(mRecyclerView);
        mDefaultPresenter = addAutoCloseRef(new CityPickerPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * One dp in pixels, used as the gap under each row.
     */
    private final int mDP_1 = DimenUtil.dp2px(1);

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        // Adds a 1 dp bottom gap under every row except the last. With 5 items, positions 0 to 3
        // get 1 dp and position 4 gets 0. Offsets are left alone until an adapter has been set.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (mDataAdapter != null) {
                    int position = parent.getChildAdapterPosition(view);
                    int itemCount = mDataAdapter.getItemCount();
                    if (position == itemCount - 1) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        outRect.set(0, 0, 0, mDP_1);
                    }
                }
            }
        });
    }

    /**
     * Calls super.onBackPressed directly. Calling the override below would send the press back to
     * the presenter and never close the screen.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    /**
     * Hardware back does not close the screen here. It only asks the presenter, which calls
     * dispatchBack when its click tag allows.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    /**
     * The parent level or the first caller reads the chosen name from the "extra.CONTENT" key of
     * this result.
     */
    @Override
    public void finishWithSelect(String name) {
        Intent resultData = new Intent();
        resultData.putExtra("extra.CONTENT", name);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    @Override
    public void startSubCity(ArrayList<Integer> indexs) {
        // Starts the next level for a result, so that its pick comes back through
        // onActivityResult.
        startActivityForResult(startIntent(this, indexs), REQUEST_CODE_SUB_CITIES);
    }

    @Override
    public ArrayList<Integer> getCityIndexs() {
        return mIndexs;
    }

    @Override
    public void showCities(List<CityManager.Node> subNotes) {
        // Each call builds a new adapter and replaces the old list.
        mDataAdapter = new DataAdapter(subNotes);
        mRecyclerView.setAdapter(mDataAdapter);
    }

    private final static int REQUEST_CODE_SUB_CITIES = 1;

    /**
     * When the child level returns RESULT_OK, this level returns the same data unchanged and
     * closes. A pick three levels deep therefore unwinds through every level. Any other result
     * code, such as the child being backed out of, keeps this level open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SUB_CITIES) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Binds the node list of one level. A null list gives zero rows.
     */
    private class DataAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final List<CityManager.Node> mNotes;

        public DataAdapter(List<CityManager.Node> notes) {
            mNotes = notes;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.zcool_hw_module_citypicker_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.show(mNotes.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mNotes != null ? mNotes.size() : 0;
        }

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mItemName;

        private View mItemMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mItemName = ViewUtil.findViewByID(itemView, R.id.item_name);
            mItemMore = ViewUtil.findViewByID(itemView, R.id.item_more);
        }

        /**
         * The click listener keeps only the position. The presenter finds the node again from that
         * position. The extra view is shown only for nodes that have children.
         */
        private void show(CityManager.Node item, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onItemClick(position);
                    }
                }
            });
            if (item.hasSubNodes()) {
                mItemMore.setVisibility(View.VISIBLE);
            } else {
                mItemMore.setVisibility(View.GONE);
            }
            mItemName.setText(item.name);
        }

    }

}
