/*
 * Lets the user pick a country code from a searchable list and returns the choice to the caller.
 * initViews sets up a search-box watcher, the list and the adapter, and starts loadCountries. That
 * request's callback fills the countries field and the adapter with every entry that has a name.
 * Each text change runs the adapter's Filter over the full countries list and publishes the
 * matches into the same adapter. Tapping a row returns the chosen CountryModel as "EXTRA_OBJECT"
 * with RESULT_OK, then the activity finishes.
 */
package com.syraro.android.ui.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.syraro.android.R;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.SuperBaseActivity;
import com.syraro.android.models.CountryModel;
import com.syraro.android.models.CountryModels;
import com.syraro.android.models.SignModel;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.net.SignedCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CountryActivity extends SuperBaseActivity {

    /**
     * Each row shows the country's name and code. The filter always searches the activity's full
     * countries list, not the rows on screen, so both narrowing and widening a query start from
     * the complete data.
     */
    public class CountryAdapter extends BaseQuickAdapter<CountryModel, BaseViewHolder> {

        public CountryAdapter(int layoutResId, @Nullable List<CountryModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder holder, CountryModel item) {
            holder
                    .setText(R.id.tvName, item.name)
                    .setText(R.id.tvCode, item.code);
        }

        /**
         * Returns a new Filter on every call. android.widget.Filter runs performFiltering on a
         * worker thread and publishResults on the UI thread.
         */
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null or empty query takes the else branch, which publishes the whole
                    // countries list.
                    if (constraint != null && constraint.length() != 0) {
                        // The query and each name are both lowercased, so matching ignores case.
                        String constraintStr = constraint.toString().toLowerCase();
                        int originalDataSize = CountryActivity.this.countries.size();
                        ArrayList<CountryModel> filterDataList = new ArrayList<>();
                        for (int i = 0; i < originalDataSize; i++) {
                            CountryModel country = CountryActivity.this.countries.get(i);
                            String name = country.name;
                            if (name.toLowerCase().contains(constraintStr)) {
                                // names starting with the query go first
                                if (name.toLowerCase().startsWith(constraintStr)) {
                                    // Putting each prefix match at index 0 places later prefix
                                    // matches ahead of earlier ones. With query "ch" over Chad,
                                    // China and Czechia, the result is China, Chad, Czechia:
                                    // Czechia only contains "ch", so it is appended at the end.
                                    filterDataList.add(0, country);
                                } else {
                                    filterDataList.add(country);
                                }

                            } else {
                                String[] words = name.split(" ");
                                for (String word : words) {
                                    if (word.toLowerCase().contains(constraintStr)) {
                                        filterDataList.add(country);
                                        break;
                                    }
                                }
                            }
                        }
                        // values holds the match list and count holds its size; publishResults
                        // chooses its branch from count.
                        filterResults.values = filterDataList;
                        filterResults.count = filterDataList.size();
                    } else {
                        filterResults.values = CountryActivity.this.countries;
                        filterResults.count = CountryActivity.this.countries.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // If there are matches, they are shown. If a non-empty query matches nothing,
                    // setList(null) shows no rows. An empty query with no matches resets the list
                    // to countries.
                    if (results.count > 0) {
                        adapter.setList((ArrayList<CountryModel>) results.values);
                    } else {
                        if (constraint.length() != 0) {
                            adapter.setList(null);
                        } else {
                            adapter.setList(countries);
                        }
                    }
                }
            };
        }
    }

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.edtSearch)
    EditText editText;
    CountryAdapter adapter;
    /**
     * The full, unfiltered list. Each successful load replaces it, and every filter pass reads it.
     */
    private List<CountryModel> countries;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_countrys;
    }

    private void loadCountries() {
        SignModel mod = new SignModel(ApiConfig.getInstance().buildUrl("v1/system/getcountrycode"));
        OkGo.<CountryModels>post(mod.url).tag(this)
                .upJson(mod.params)
                .execute(new SignedCallback<CountryModels>(mod) {
                    @Override
                    public void onFailure(ErrorModel badModel) {
                        // Any failure shows a dialog with the network error text; the list is left
                        // as it was.
                        showSimpleDialog(getString(R.string.network_bad), getString(R.string.close_dialog));
                    }

                    @Override
                    public void onDataParsed(CountryModels model) {
                        // Only entries with a non-empty n are kept. Each kept entry's c and n are
                        // passed to CountryModel in that order.
                        if (model.code == 0 && model.data != null) {
                            List<CountryModel> cList = new ArrayList<>();
                            for (int i = 0; i < model.data.size(); i++) {
                                if (!TextUtils.isEmpty(model.data.get(i).n)) {
                                    cList.add(new CountryModel(model.data.get(i).c, model.data.get(i).n));
                                }
                            }
                            // countries is set before setList, so any later filter pass searches
                            // the loaded data.
                            countries = cList;
                            adapter.setList(cList);
                        }
                    }
                });
    }

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.international));
        loadCountries();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change filters again from scratch using the whole current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity, RecyclerView.VERTICAL, false));
        adapter = new CountryAdapter(R.layout.item_country, null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The intent that started this activity is reused as the result, so its original
                // extras go back together with EXTRA_OBJECT.
                Intent intent = getIntent();
                // The listener's parameter named adapter hides the field, so the outer field is
                // used to get a typed CountryModel.
                intent.putExtra("EXTRA_OBJECT", CountryActivity.this.adapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick({R.id.ivBack, R.id.ivRightAction})
    public void onViewClicked(View view) {
        // Only ivBack is handled; ivRightAction clicks reach this method and do nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
