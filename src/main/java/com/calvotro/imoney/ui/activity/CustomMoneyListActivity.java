package com.calvotro.imoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvotro.imoney.R;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.adapter.CustomMoneyListAdapter;

/**
 * Lists the custom currencies. The add action opens an empty form, a tap on a row opens that
 * currency's form in edit mode (mode 2, with delete). The list is read again whenever the screen
 * returns to the front.
 */
public class CustomMoneyListActivity extends SwipeBaseActivity {
    ListView mListCustom;
    CustomMoneyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_money_list);
        mListCustom = (ListView) findViewById(R.id.list_custom);
        setToolbarTitle(getString(R.string.custom_money_list_title));
        styleController.setToolBarStyle(toolbar, 1);
        initViews();
    }

    private void initViews() {
        adapter = new CustomMoneyListAdapter(this);
        mListCustom.setAdapter(adapter);
        mListCustom.setEmptyView(findViewById(R.id.text_empty));
        mListCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CustomMoneyListActivity.this, EditCustomMoneyActivity.class);
                intent.putExtra("ARG_CUSTOM_MONEY", adapter.getDataList().get(position));
                intent.putExtra("ARG_MODE", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.setDataList(Presenter.getCustomMoneyDatas(this));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_money_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // No data: the form edits a new CustomMoneyData with its own id.
            Intent intent = new Intent();
            intent.setClass(this, EditCustomMoneyActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
