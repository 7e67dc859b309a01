/*
 * Shows an introduction screen for the city saved in preferences. On creation it finds the
 * layout's views and fills them by matching the saved city name against three hard-coded cities.
 * Each city supplies a Chinese description, an English label and a background image loaded with
 * Picasso. It then installs the toolbar as the action bar, with an up arrow that behaves like
 * Back.
 */
package com.fenvero.acrophone.zunyi;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.squareup.picasso.Picasso;

public class ZunyiIntroduceActivity extends AppCompatActivity {
    private TextView tvCity;
    private TextView tvEnglish;
    private ImageView ivBg;
    private TextView introduceContent;
    protected AppBarLayout mAppBar;
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_introduce);
        tvCity = (TextView) findViewById(R.id.city_name);
        tvEnglish = (TextView)findViewById(R.id.city_english_name);
        ivBg = (ImageView)findViewById(R.id.bg);
        introduceContent = (TextView)findViewById(R.id.city_introduce);
        // Must run after the four findViewById calls above, since setCityView writes straight into
        // those fields and would otherwise dereference nulls.
        setCityView();
        mAppBar = (AppBarLayout) findViewById(R.id.appbar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar is non-null here only because setSupportActionBar was just called; the up
        // arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }
    /**
     * Reads the "city" preference, falling back to R.string.default_city, and tests it with
     * contains in branch order, so a value containing two of the names takes the first branch. If
     * no branch matches, the description is empty and the English label and image keep whatever
     * the layout gives them, but the raw city value is still shown.
     */
    private void setCityView(){
        String city  = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        String introduce = "";
        if(city.contains("遵义")){
            introduce ="遵义市辖3个市辖区（红花岗区、汇川区、播州区）、7个县（桐梓县、绥阳县、正安县、凤冈县、湄潭县、余庆县、习水县）、2个自治县（道真仡佬族苗族自治县、务川仡佬族苗族自治县），代管2个县级市（赤水市、仁怀市）。市人民政府驻地在汇川区人民路。\n" +
                    "\n" +
                    "遵义南临贵阳市，北倚重庆市，西接四川省，是昆筑北上和川渝南下之咽喉。地处国家规划长江中上游综合开发和黔中经济区综合开发重要区域，处于成渝—黔中经济区走廊的核心区和主廊道，黔渝合作的桥头堡、主阵地和先行区，是西南地区承接南北、连接东西、通江达海的重要交通枢纽。\n" +
                    "\n" +
                    "遵义是首批国家历史文化名城，拥有世界文化遗产海龙屯、世界自然遗产赤水丹霞，中国著名酒文化名城。享有中国长寿之乡、中国厚朴之乡、中国金银花之乡、中国高品质绿茶产区、中国名茶之乡、中国吉他制造之乡等称号。曾获得国家森林城市，国家卫生城市，双拥模范城市，中国优秀旅游城市等多项殊荣。\n";
            tvEnglish.setText("Zunyi City");
            // The gray shape serves as both placeholder and error image, so the header shows it
            // while loading or if loading fails.
            Picasso.with(this).load(R.drawable.zunyi).placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(ivBg);
        }else if(city.contains("毕节")){
            introduce = "毕节，贵州省下辖地级市，位于贵州西北部，贵州金三角之一，乌蒙山腹地，川、滇、黔之锁钥，扼滇楚之咽喉，控巴蜀之门户，长江珠江之屏障，西邻云南，北接四川，是乌江、北盘江、赤水河发源地，是一个多民族聚居、历史文化灿烂、资源富集、神奇秀美、三省通衢、红星闪耀的地方。\n" +
                    "\n" +
                    "毕节，国家“西电东送”的重要能源基地，国家新型能源化工基地，国家新能源汽车高新技术产业化基地，国家生物医药产业基地，现代山地高效生态农业、新能源、新型建材、以大数据为核心的服务外包和呼叫中心等多种新兴产业的集聚地，全国唯一一个以“开发扶贫、生态建设”为主题的试验区。\n" +
                    "\n" +
                    "毕节，川、滇、黔、渝结合部区域性中心城市，西南地区区域性重要综合交通枢纽，珠三角连接西南地区、长三角连接东盟地区的重要通道。\n" +
                    "\n" +
                    "毕节，矿产资源储量巨大，已探明矿产60多种，磷矿储量名列全国前茅，煤炭远景储量居于长江以南之冠，铁矿、铜矿、铅矿、稀土矿储量处在贵州第一；生物资源多样，动植物资源2800多种，有全国、全省如马铃薯之乡、白蒜之乡等众多“地理标志”；水能资源丰富，河湖水系纵横交错，流域面积100平方公里以上的河流有80条。\n" +
                    "\n" +
                    "毕节是“世界六大古文字”之古彝文发源地，夜郎文化发源地，中国南方古人类文化发源地。\n" +
                    "\n" +
                    "毕节风光景色旖旎，被誉为“洞天湖地、花海鹤乡、避暑天堂”；毕节气候清凉宜人，是避暑旅游城市观测点。\n" +
                    "\n" +
                    "毕节是三省红都，长江以南最后一块革命根据地，厚重历史文化，在全国都具有唯一性。";
            tvEnglish.setText("Alravik City");
            Picasso.with(this).load(R.drawable.alravik).placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(ivBg);
        }else if(city.contains("铜仁")){
            introduce = "铜仁市，贵州省辖地级市，有“中国西部名城”之称。位于贵州省东北部，武陵山区腹地，东邻湖南省怀化市，北与重庆市接壤，是连接中南地区与西南边陲的纽带，享有“黔东门户”之美誉。\n" +
                    "全市辖碧江区、万山区、江口县、石阡县、思南县、德江县、松桃苗族自治县、玉屏侗族自治县、印江土家族苗族自治县、沿河土家族自治县、大龙开发区、铜仁高新技术产业开发区，截至2014年4月，国土面积1.8万平方公里，总人口427万，聚居着土家、汉、苗、侗、仡佬等29个民族，少数民族占总人口的70.45%。\n" +
                    "铜仁是社会稳定风险评估发源地，是首批国家智慧城市试点市，是武陵山片区区域发展与扶贫攻坚示范区，是民族团结进步示范区。";
            tvEnglish.setText("GardeLio City");
            Picasso.with(this).load(R.drawable.gardelio).placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(ivBg);
        }
        // Set outside the branches so the stored city value appears even when it matched none of
        // them.
        tvCity.setText(city);
        introduceContent.setText(introduce);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // This id is the up arrow enabled in onCreate; it calls onBackPressed, so it goes to the
        // previous screen instead of a declared parent, and returning true marks the event
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            // Any other menu item is left to the default handling.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
