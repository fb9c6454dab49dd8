/*
 * Shows the account header and the saved-record count on the me page, and routes its three
 * clickable areas. Every onResume re-reads LocalUserInfo and the record table, so changes made on
 * other screens appear when the page returns. The header click picks the login or account screen
 * from the same user lookup, made at click time.
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.AsyncImageLoader;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.LocalUserInfo;

public class MeFragment extends BaseFragment {
    @BindView(R.id.img_me)
    ImageView mImgMe;
    @BindView(R.id.id_dl)
    TextView mIdDl;
    @BindView(R.id.image_gone)
    ImageView mImageGone;
    @BindView(R.id.text_record_number)
    TextView mTextRecordNumber;
    @BindView(R.id.llayout1)
    LinearLayout mLlayout1;
    private View view;
    /**
     * Created with each view in onCreateView and used by refreshUserInfo to fetch the avatar,
     * which it returns at once when cached.
     */
    private AsyncImageLoader asyncImageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_me, null);
        setHasOptionsMenu(false);
        ButterKnife.bind(this, v);
        asyncImageLoader = new AsyncImageLoader();
        return v;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume so the header and count are current each time the page
        // resumes.
        refreshUserInfo();
        super.onResume();
    }

    private void refreshUserInfo() {
        UserInfo userinfo = LocalUserInfo.getUserInfo();
        // With no user, shows the login prompt in the record color and hides image_gone; a
        // logged-in user makes it visible.
        if (userinfo == null) {
            mIdDl.setText("登录/注册");
            mIdDl.setTextColor(getResources().getColor(R.color.record_color));
            mImageGone.setVisibility(View.INVISIBLE);
        } else {
            Log.i("LOGCAT", "登录Contact is:" + userinfo.getContact());
            // The name is shown when present; an empty name falls back to the contact.
            if (TextUtils.isEmpty(userinfo.getName())) {
                mIdDl.setText(userinfo.getContact());
            } else {
                mIdDl.setText(userinfo.getName());
            }
            mIdDl.setTextColor(Color.BLACK);
            mImageGone.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userinfo.getProfile_image_url())) {
                // The avatar URL is stored as the image view's tag alongside the load.
                mImgMe.setTag(userinfo.getProfile_image_url());
                // Returns a drawable at once when one is cached; otherwise it returns null and the
                // callback sets the image later, skipped if the bound view is null by then.
                Drawable cachedImage = asyncImageLoader.loadDrawable(userinfo
                        .getProfile_image_url(), new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (mImgMe != null) {
                            mImgMe.setImageDrawable(imageDrawable);
                        }
                    }
                });

                // The default face image is shown until the asynchronous load completes.
                if (cachedImage == null) {
                    mImgMe.setImageResource(R.drawable.face);
                } else {
                    mImgMe.setImageDrawable(cachedImage);
                }
            } else {
                mImgMe.setImageResource(R.drawable.face);
            }
        }

        // The row count of the selectall cursor is shown as text, and the cursor is closed right
        // after.
        Cursor result_user = DBRecordOperator_records.getInstance().selectall();
        mTextRecordNumber.setText(result_user.getCount() + "");
        if (result_user != null) {
            result_user.close();
        }
    }

    @OnClick({R.id.layout_setting, R.id.layout_feedback, R.id.llayout1})
    public void onClick(View view) {
        switch (view.getId()) {
            // Decided at click time: with no stored user LoginActivity opens, otherwise
            // AccountActivity opens.
            case R.id.llayout1:
                UserInfo userinfo = LocalUserInfo.getUserInfo();
                if (userinfo == null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_setting:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), SettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.layout_feedback:
                // ACTION_SENDTO with a mailto URI limits handlers to email apps; the subject is
                // preset and the body left empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@notes.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "向上记意见反馈");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
                break;
        }
    }
}
