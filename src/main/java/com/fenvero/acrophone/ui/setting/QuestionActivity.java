package com.fenvero.acrophone.ui.setting;

import android.os.Bundle;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;

/**
 * The FAQ: the questions page of the app's web server (api/questions beside the introduction),
 * shown like the introduction.
 */
public class QuestionActivity extends SettingIntroduceActivity {
    public static final String QUESTIONS_PATH = "api/questions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(SettingIntroduceFragment.EXTRA_URL, RetrofitBuild.BASE_URL + QUESTIONS_PATH);
        getIntent().putExtra(SettingIntroduceFragment.EXTRA_TITLE, getString(R.string.web_page_question_title));
        super.onCreate(savedInstanceState);
    }
}
