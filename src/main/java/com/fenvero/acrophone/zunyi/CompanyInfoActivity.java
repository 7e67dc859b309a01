package com.fenvero.acrophone.zunyi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.Company;

/**
 * Details of one company from CompanyListActivity, passed as the Serializable "companyinfo". The
 * "type" extra uses CompanyListActivity's numbering: 1 for tea companies, 2 for wine companies.
 */
public class CompanyInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_company_info);

        ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getIntExtra("type", 1) == 2
                ? R.string.screens_company_wine : R.string.screens_company_tea);

        Company company = (Company) getIntent().getSerializableExtra("companyinfo");
        TextView tvName = (TextView) findViewById(R.id.tv_company_name);
        TextView tvAddr = (TextView) findViewById(R.id.tv_company_addr);
        tvName.setText(company.getName());
        // An empty address shows the same placeholder as the list row.
        tvAddr.setText(TextUtils.isEmpty(company.getLocate()) ? "暂无" : company.getLocate());
    }
}
