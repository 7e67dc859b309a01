/*
 * Searches contacts as the user types and lists matches with the matched text shown in red. Each
 * non-empty text change calls searchByContent, which runs an AsyncTask that picks a phone, letter
 * or general search on the XMPP contact manager. onPostExecute then swaps the result into
 * ResultAdapter on the UI thread. Empty input hides the list and shows the tips layout. Tapping a
 * row opens the contact's detail screen, and the keyboard is opened a second after the view is
 * created.
 */
package com.fenvero.acrophone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.contacts.ContactDetailActivity;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Presence;

public class ContactSearchFragment extends Fragment implements View.OnClickListener,TextWatcher, AdapterView.OnItemClickListener
{
    private ImageButton mBackIbtn;
    private EditText mSearchEt;
    private ImageView mSearchDelIv;
    private ListView mListView;
    private ResultAdapter mAdapter;

    private LinearLayout mTipsLayout;

    private AsyncTask<String,Integer,List<SelectContact>> mSearchTask;

    private volatile boolean isRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_contact_search,null,false);
        mBackIbtn = (ImageButton)v.findViewById(R.id.ibtn_back);
        mSearchEt = (EditText)v.findViewById(R.id.et_search_content);
        mListView = (ListView)v.findViewById(R.id.lv_search_result);
        mSearchDelIv = (ImageView)v.findViewById(R.id.iv_search_del);

        // The list starts hidden; onTextChanged switches between it and the tips layout as input
        // appears or disappears.
        mListView.setVisibility(View.GONE);
        mTipsLayout = (LinearLayout) v.findViewById(R.id.ll_search_tips);
        mAdapter = new ResultAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mSearchEt.addTextChangedListener(this);
        mBackIbtn.setOnClickListener(this);
        mSearchDelIv.setOnClickListener(this);

        // Pauses image loading while the list scrolls or flings, so avatars are fetched once it
        // settles.
        mListView.setOnScrollListener(new PauseOnScrollListener(BitmapHelp.getInstance(getActivity()), true, true));

        mSearchEt.requestFocus();
        // A one-shot Timer opens the keyboard after 1000 ms, once the view is on screen. The task
        // cancels its timer so the timer thread ends, and it checks getActivity because the
        // fragment may be detached by then.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                timer.cancel();
                if(getActivity() != null){
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's visibility, so it shows the keyboard
                    // only if the keyboard is hidden at that moment.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 1000);

        return v;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Empty text runs no search; the last results stay in the adapter, but the list is hidden
        // behind the tips.
        if( s.length() == 0 )
        {
            mSearchDelIv.setVisibility(View.GONE);
            mTipsLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else
        {
            mSearchDelIv.setVisibility(View.VISIBLE);
            mTipsLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // Every non-empty change, including each typed character, starts a search with the
            // full current text.
            searchByContent(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    private void searchByContent(String content)
    {
        if( isRunning )
        {
            mSearchTask.cancel(true);
        }
        else
        {
            // A new task object is created for each search, since an AsyncTask instance can be
            // executed only once.
            mSearchTask = new AsyncTask<String, Integer, List<SelectContact>>() {
                @Override
                protected List<SelectContact> doInBackground(String... params) {
                    String str = params[0];

                    List<SelectContact> list = new ArrayList<>();
                    // Text that XmppUtil.isNumeric accepts is searched as a phone number;
                    // otherwise all-letter text is searched by letters, and anything else as a
                    // general string, both lower-cased first.
                    if( XmppUtil.isNumeric(str) )
                    {
                        list = XmppEngine.getInstance().getContactManager().searchContactByPhoneNum(str);
                    }
                    else if( XmppUtil.isAllLetters(str) )
                    {
                        list = XmppEngine.getInstance().getContactManager().searchContactByLetters(str.toLowerCase());
                    }
                    else
                    {
                        list = XmppEngine.getInstance().getContactManager().searchContactByString(str.toLowerCase());
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<SelectContact> result) {
                    // Runs on the UI thread; the result list replaces the adapter's list and the
                    // view is refreshed.
                    isRunning = false;
                    mAdapter.resetList(result);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onCancelled()
                {
                    // A cancelled task delivers no result, since AsyncTask calls onCancelled
                    // instead of onPostExecute.
                    isRunning = false;
                }
            };

            // content arrives in doInBackground as params[0].
            mSearchTask.execute(content);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibtn_back:
                getActivity().finish();
                break;
            case R.id.iv_search_del:
                // Clearing the text fires onTextChanged with empty input, which hides the list and
                // restores the tips view.
                mSearchEt.setText("");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The member id is sent as a string extra, and is_unit is added only for enterprise
        // contacts so the detail screen can tell them apart.
        SelectContact sc = mAdapter.getItem(position);
        Intent it = new Intent(getActivity(), ContactDetailActivity.class);
        it.putExtra("com.fenvero.acrophone.contact.member_id", ""+sc.getMemberId());
        if(sc.getType()==SelectContact.SelectContactType.enterprise)
            it.putExtra("com.fenvero.acrophone.contact.is_unit", true);
        startActivity(it);
    }


    /**
     * Shows the latest search results; row ids are positions, and the rows are whatever list
     * resetList last received.
     */
    private class ResultAdapter extends BaseAdapter
    {
        List<SelectContact> mList = new ArrayList<>();
        Context mContext;
        public ResultAdapter(Context context)
        {
            mContext = context;
        }

        /**
         * Keeps the given list itself rather than a copy; callers must call notifyDataSetChanged
         * afterwards, as onPostExecute does.
         */
        public void resetList(List<SelectContact> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public SelectContact getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SelectContact contact = getItem(position);

            Presence presence = null;

            // Rows are inflated only when no recycled view is offered; child views are looked up
            // on every call because no holder is cached.
            if( convertView == null )
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_search,null);
            }

            // Presence is looked up only for contacts with a JID; the avatar view is enabled only
            // when a presence is found, so its enabled-state styling shows whether one is known.
            if(contact.getJid()!=null){
                presence= XmppEngine.getInstance().getStatusManager().getPresenceByJid(contact.getJid());
            }

            TextView nameTv = (TextView)convertView.findViewById(R.id.tv_contact_name);
            TextView typeTv = (TextView)convertView.findViewById(R.id.tv_contact_type);
            ImageView imageAv= (ImageView) convertView.findViewById(R.id.civ_organization_type);
            // A non-empty avatar value is turned into a URL by FecUtil and loaded through
            // BitmapHelp; otherwise the default avatar drawable is shown.
            if(!TextUtils.isEmpty(contact.getAvatar())){
                BitmapHelp.getInstance(getActivity()).display(imageAv, FecUtil.formatAvatarUrl(contact.getAvatar()));
            }else{
                imageAv.setImageResource(R.drawable.ic_default_avatar);
            }

            if(presence != null){
                imageAv.setEnabled(true);
            }else{
                imageAv.setEnabled(false);
            }

            // With a word list, the words are joined, the match is found in the joined text, and
            // its character offsets are mapped back to word indices that serve as offsets into the
            // name, so each word stands for one name character. Example: words ab and cde with
            // search cd give joined text abcde, wStart 2 and wEnd 4; the second word spans 2 to 5,
            // so start 1 and end 2 colour the name's second character.
            if(contact.getWordList() != null)
            {
                List<String> wordList = contact.getWordList();

                String nameStr = "";

                for( String s : wordList )
                {
                    nameStr += s;
                }

                // Defaults used when no word holds the match start or end.
                int start = 0;
                int end = start + 1;

                int wStart = nameStr.indexOf(contact.getSearchContent());
                int wEnd = wStart + contact.getSearchContent().length();


                int count = 0;
                for( int i = 0; i < wordList.size(); i++ )
                {
                    int preCount = count;
                    count += wordList.get(i).length();

                    // Word i covers joined offsets preCount up to count; the start test excludes
                    // count and the end test excludes preCount because wEnd is exclusive.
                    if( wStart >= preCount && wStart < count )
                    {
                        start = i;
                    }

                    if( wEnd > preCount && wEnd <= count )
                    {
                        end = i+1;
                    }
                }

                SpannableString spStr = new SpannableString(contact.getName());
                spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                nameTv.setText(spStr);
            }
            else if( FecUtil.isNullString(contact.getPhoneNum()) )
            {
                // Without a word list or phone number, the search text is located directly in the
                // name and coloured there.
                SpannableString spStr = new SpannableString(contact.getName());
                int start = contact.getName().indexOf(contact.getSearchContent());
                int end =  start + contact.getSearchContent().length();
                spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                nameTv.setText(spStr);
            }
            else
            {
                // Otherwise the row shows the name, four spaces, then the phone number, and the
                // match is found in the phone part and shifted by the prefix length. Example: name
                // Bo gives a prefix length of 6; phone 13800 with search 380 has index 1, so start
                // is 7 and end is 10.
                String spaceStr = "    ";
                String nameAndSpace = contact.getName() + spaceStr;
                int start = nameAndSpace.length() + contact.getPhoneNum().indexOf(contact.getSearchContent());
                int end =  start + contact.getSearchContent().length();

                SpannableString spStr = new SpannableString(nameAndSpace + contact.getPhoneNum());
                spStr.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                nameTv.setText(spStr);
            }

            // Both handled contact types set an empty type label.
            switch( contact.getType() )
            {
                case friend:
                    typeTv.setText("");
                    break;
                case enterprise:
                    typeTv.setText("");
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }


}
