/*
 * First sign-up screen. It takes an email address or phone number and a country code, then asks
 * the user service to send a verification code. On success it opens EnterVerificationCodeActivity
 * with action "register_account" and the account details. At startup it also queries which
 * countries can receive mobile codes, but only logs the answer. The next button gets a press
 * effect from onTouch.
 */
package com.zenrodor.smartatiot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;

import java.util.Iterator;
import java.util.List;

public class SharedGridAdapter extends BaseAdapter {
    /**
     * Held as passed, not copied. Index 0 is the add button and carries the user name
     * "Add_Button", which getView skips when labelling.
     */
    private List<SharedUserInfoBean> mInfoBeanList;
    private Context mContext;
    private View.OnLongClickListener mLongClickListener;
    private View.OnClickListener mClickListener;
    private static final int TYPE_BUTTON = 0;
    private static final int TYPE_SHARED_USER = 1;

    public SharedGridAdapter(Context c, List<SharedUserInfoBean> list,
                             View.OnClickListener cl, View.OnLongClickListener lcl) {
        mContext = c;
        mInfoBeanList = list;
        mLongClickListener = lcl;
        mClickListener = cl;
    }

    @Override
    public int getCount() {
        return mInfoBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            // The layout depends only on the position, by the same rule as getItemViewType. A
            // recycled view therefore always has the layout and listener its position needs.
            if (0 == i) {
                view = LayoutInflater.from(mContext).inflate(R.layout.add_share_button, null);
                view.setOnClickListener(mClickListener);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.shared_people, null);
                view.setOnLongClickListener(mLongClickListener);
            }
        }
        TextView tv = view.findViewById(R.id.tv_account);
        SharedUserInfoBean info = mInfoBeanList.get(i);
        String name = info.getUserName();
        // The "Add_Button" entry keeps the layout's own text and gets no member-id tag. Every
        // other cell is tagged with its member id, so the long-click listener can identify the
        // user.
        if (!name.equals("Add_Button")) {
            tv.setText(info.getUserName());
            view.setTag(info.getMemeberId());
        }
        return view;
    }

    /**
     * Walks the list and returns the index of the first entry with this member id. If none
     * matches, it returns the last index: three entries with no match give 2, and an empty list
     * gives -1.
     */
    public int getPosition(long memberId) {
        int position = -1;
        Iterator<SharedUserInfoBean> iterator = mInfoBeanList.iterator();
        while (iterator.hasNext()) {
            position++;
            SharedUserInfoBean info = iterator.next();
            if (info.getMemeberId() == memberId) {
                return position;
            }
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BUTTON;
        } else {
            return TYPE_SHARED_USER;
        }
    }
}
