/*
 * Picks a place name one level at a time from the CityLists tables and returns it to the caller in
 * the RESULT extra. The province extra selects the level: when it is absent, a country list
 * follows three fixed rows; when it contains CHINA, the keys of CITY_LIST_MAP are listed;
 * otherwise the list stored under that key is shown. Choosing an entry that has sub-entries starts
 * another instance of this activity for a result. Each instance forwards an OK result unchanged,
 * so a chain of nested pickers unwinds to the first caller with the deepest choice.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.util.CityLists;

public class AddressPickActivity extends ActivityBase {

    public static final String RESULT_TAG = "RESULT";
    public static final int REQUEST_CODE_PICK_SUBLOC = 10;
    public static final String PROVINCE_TAG = "province";
    public static final String CHINA = "中国";

    private String provinceString;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;


    /**
     * Passing a null province opens the top, country level.
     */
    public static Intent getIntent(Context context, String province) {
        Intent intent = new Intent(context, AddressPickActivity.class);
        intent.putExtra(PROVINCE_TAG, province);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // provinceString decides what every adapter method shows; null means the country level.
        provinceString = getIntent().getStringExtra(PROVINCE_TAG);
    }

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_address_pick;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(getString(R.string.select_location));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setRecyclerView();
    }

    @Override
    protected PresenterBase getPresenter() {
        return null;
    }

    @Override
    protected void resumePresenter() {
    }

    /**
     * Ends this picker with the chosen name under RESULT_TAG and RESULT_OK.
     */
    private void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_TAG, result);
        setResult(RESULT_OK, intent);
        finishThisView();
    }

    private void pickNextLevel(String country) {
        Intent intent = AddressPickActivity.getIntent(this, country);
        startActivityForResult(intent, REQUEST_CODE_PICK_SUBLOC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data is forwarded; a cancelled sub-picker leaves this level
        // open so another entry can be chosen.
        if (requestCode == REQUEST_CODE_PICK_SUBLOC && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra(RESULT_TAG);
            Log.d("Location", result);
            finishWithResult(result);
        }
    }

    void setRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a section header, 1 is the current-location row, and any other type
            // is an address row.
            return viewType == 0 ?
                    new TitleHolder(View.inflate(AddressPickActivity.this, R.layout.list_item_address_picker_title, null)) :
                    viewType == 1 ?
                    new CurrentLocationHolder(View.inflate(AddressPickActivity.this, R.layout.list_item_auto_retrive_address, null)) :
                    new AddressHolder(View.inflate(AddressPickActivity.this, R.layout.list_item_preference, null));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            Log.d("Type", viewType + "");
            if (viewType == 0) {
                TitleHolder titleHolder = (TitleHolder)holder;
                // Header rows appear only at positions 0 and 2 on the country level: position 0
                // gets the located-position heading and position 2 gets the all-entries heading.
                if (position == 0) {
                    titleHolder.title.setText("定位到的位置");
                } else {
                    titleHolder.title.setText("全部");
                }
            } else if (viewType == 1) {
                CurrentLocationHolder h = (CurrentLocationHolder)holder;
                // The current-location row always shows fixed placeholder text; nothing here looks
                // up a location.
                h.title.setText("暂无定位");
            } else {
                final AddressHolder h = (AddressHolder) holder;
                // The arrow is reset on every bind because a recycled holder may still show the
                // arrow of an earlier row.
                h.arrow.setVisibility(View.INVISIBLE);
                if (provinceString == null) {
                    // The three fixed rows shift the index, so position 3 shows COUNTRY_LIST
                    // element 0, position 4 shows element 1, and so on.
                    h.title.setText(CityLists.COUNTRY_LIST.get(position - 3));
                    // A country name containing CHINA gets an arrow and opens the next level with
                    // exactly CHINA as the province; any other country is returned at once.
                    if (CityLists.COUNTRY_LIST.get(position - 3).contains(CHINA)) {
                        h.arrow.setVisibility(View.VISIBLE);
                        h.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickNextLevel(CHINA);
                            }
                        });
                    } else {
                        h.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishWithResult(CityLists.COUNTRY_LIST.get(position - 3));
                            }
                        });
                    }
                } else if (provinceString.contains(CHINA)) {
                    // The position indexes the map's key set turned into an array, so the row
                    // order follows the map's iteration order.
                    final String title = (String) CityLists.CITY_LIST_MAP.keySet().toArray()[position];
                    h.title.setText(title);
                    h.arrow.setVisibility(View.VISIBLE);
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A province whose city list is empty is returned itself; otherwise
                            // its own city level is opened.
                            if (CityLists.CITY_LIST_MAP.get(title).size() == 0) {
                                finishWithResult(title);
                            } else {
                                pickNextLevel(title);
                            }
                        }
                    });
                } else {
                    // On the last level, provinceString is a key of CITY_LIST_MAP, and the tapped
                    // city name is returned without going deeper.
                    h.title.setText(CityLists.CITY_LIST_MAP.get(provinceString).get(position));
                    h.arrow.setVisibility(View.INVISIBLE);
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithResult(CityLists.CITY_LIST_MAP.get(provinceString).get(position));
                        }
                    });
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (provinceString == null) {
                // On the country level, positions 0 and 2 map to 0, position 1 maps to 1, and
                // position 3 onward maps to 2; lower levels contain only address rows.
                return position == 0 || position == 2 ? 0 : position == 1 ? 1 : 2;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            // The country level counts the countries plus the three fixed rows; a province exactly
            // equal to CHINA uses the JSON array's length, and any other province uses the size of
            // its list in CITY_LIST_MAP.
            return provinceString == null ? CityLists.COUNTRY_LIST.size() + 3 : provinceString.equals(CHINA) ? CityLists.CITY_LIST_JSON_ARRAY.length() : CityLists.CITY_LIST_MAP.get(provinceString).size();
        }
    }

    /**
     * Row holder for place names; the arrow is visible only when tapping opens a further level.
     */
    private class AddressHolder extends RecyclerView.ViewHolder {

        TextView title;
        View itemView;
        View arrow;

        public AddressHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            arrow = itemView.findViewById(R.id.preference_arrow);
            title = (TextView)itemView.findViewById(R.id.textView_preference_title);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {

        TextView title;
        View itemView;

        public TitleHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView)itemView.findViewById(R.id.textView);
        }
    }

    private class CurrentLocationHolder extends RecyclerView.ViewHolder {

        TextView title;
        View itemView;

        public CurrentLocationHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView)itemView.findViewById(R.id.textView_preference_title);
        }
    }
}
