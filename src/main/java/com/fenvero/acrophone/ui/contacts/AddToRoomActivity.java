/*
 * Shows a RecyclerView of six fixed organization levels, labelled with the Chinese numerals one to
 * six and given ids "1" to "6". onCreate binds the view with ButterKnife before building the
 * adapter, so mOrganizationLevelRv is non-null when initLevelRecyclerView attaches the adapter.
 * onDestroy unbinds the view.
 */
package com.fenvero.acrophone.ui.contacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class AddToRoomActivity extends AppCompatActivity{

    //组织机构等级选择
    @Bind(R.id.rv_index)
    RecyclerView mOrganizationLevelRv;

    /**
     * Created in initLevelRecyclerView; resetLevel calls into it, so it may run only after
     * onCreate.
     */
    private OrganizationLevelAdapter mOrganizationLevelAdapter;

    private List<String> existJidList;
    private List<String> selectJidList;
    private List<String> selectUnitList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_room);
        UiUtils.compat(this,getResources().getColor(R.color.colorPrimaryDark));
        ButterKnife.bind(AddToRoomActivity.this);

        initLevelRecyclerView();

    }

    private void initLevelRecyclerView() {
        mOrganizationLevelAdapter = new OrganizationLevelAdapter(AddToRoomActivity.this);
        List<OrganizationLevelAdapter.OrganizationLevel> levels = new ArrayList<>();
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("一","1"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("二","2"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("三","3"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("四","4"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("五","5"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("六","6"));
        // The levels are set before the adapter is attached, so attaching it lays out the full
        // list without a separate notify call.
        mOrganizationLevelAdapter.setLevels(levels);
        mOrganizationLevelRv.setAdapter(mOrganizationLevelAdapter);
    }

    //重置组织机构等级
    private void resetLevel(String levelId){
        // Replaces the adapter's list with a fresh copy of the same six levels and calls
        // notifyDataSetChanged so the list redraws.
        List<OrganizationLevelAdapter.OrganizationLevel> levels = new ArrayList<>();
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("一","1"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("二","2"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("三","3"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("四","4"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("五","5"));
        levels.add(new OrganizationLevelAdapter.OrganizationLevel("六","6"));
        mOrganizationLevelAdapter.setLevels(levels);
        mOrganizationLevelAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after super.onDestroy; mOrganizationLevelRv is null from then on.
        ButterKnife.unbind(AddToRoomActivity.this);
    }

}
