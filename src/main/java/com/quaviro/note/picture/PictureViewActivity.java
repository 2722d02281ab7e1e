/*
 * A full-screen pager for viewing pictures, opened through start with a picture list and a start
 * index as intent extras. The pager has one page per picture plus a final end page, which has an
 * ad slot and buttons to go back to the first picture or to close; the position label counts only
 * pictures. A tap on a photo shows or hides the detail overlay, the rotate button turns the
 * current photo, and the popup menu shares or saves the current picture's file. The AdManager is
 * created and loaded in onCreate, used by the end page, and released in onDestroy.
 */
package com.quaviro.note.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quaviro.ads.AdManager;
import com.quaviro.ads.ShareUtils;
import com.quaviro.note.BaseActivity;
import com.quaviro.note.R;
import com.quaviro.note.db.Picture;
import com.quaviro.note.util.DensityUtil;
import com.quaviro.note.util.ImageFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

/**
 * 图片查看，可保存的那种
 */
public class PictureViewActivity extends BaseActivity {

    private PictureViewPagerAdapter adapter;
    PopupWindow popupWindow;
    TextView positionText;
    View detailView;
    private HackyViewPager viewPager;

    /**
     * The list goes in as a Serializable extra, so the list and its Picture items must be
     * serializable; pos is an index into that list.
     */
    public static void start(Context context, List<Picture> pictures, int pos) {
        Intent intent = new Intent(context, PictureViewActivity.class);
        intent.putExtra("pictures", (Serializable) pictures);
        intent.putExtra("position", pos);
        context.startActivity(intent);
    }

    @Override
    public void setTranslucentNavigation() {
        // FLAG_TRANSLUCENT_NAVIGATION exists only from KitKat on, so older versions keep their
        // default navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_view_activity);

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        detailView = findViewById(R.id.detail_view);
        positionText = (TextView) findViewById(R.id.position);

        // The unchecked cast relies on the extra having been put by start as a List of Picture.
        adapter = new PictureViewPagerAdapter((List<Picture>) getIntent().getSerializableExtra("pictures"));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        findViewById(R.id.arrow_left).setOnClickListener(menuClickListener);
        findViewById(R.id.rotate).setOnClickListener(menuClickListener);
        findViewById(R.id.menu).setOnClickListener(menuClickListener);

        // The label is 1-based and counts pictures only: start position 0 with 3 pictures reads
        // 1/3.
        positionText.setText((getIntent().getIntExtra("position", 0) + 1) + "/" + adapter.getPictureCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                positionText.setText((position + 1) + "/" + adapter.getPictureCount());
                // Moving to another page hides any detail overlay that a photo tap had shown.
                detailView.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        MobclickAgent.onEvent(this, "picture_view");

        // Ads are loaded up front so the end page can show one in its slot when reached.
        adManager = new AdManager();
        adManager.loadAds(this, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adManager is only set at the end of onCreate, so it can still be null here.
        if (adManager != null)
            adManager.destroyAds();
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.arrow_left:
                    finish();
                    break;
                case R.id.rotate:

                    // instantiateItem sets each page root's id to its position, which is how the
                    // current page's root is found here. A page that is not built yet gives null,
                    // and the end page has no photo_view, so either case returns without rotating.
                    int pos = viewPager.getCurrentItem();
                    View rootView = viewPager.findViewById(pos);
                    if (rootView == null)
                        return;

                    PhotoView photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
                    if (photoView == null)
                        return;

                    // Each tap turns the photo a further 90 degrees from its current angle.
                    photoView.setRotationBy(90);
                    break;
                case R.id.menu:
                    showMenu(v);
                    break;
                // share and save are views in the popup, which showMenu wires to this same
                // listener; so the popup is dismissed first.
                case R.id.share:

                    if (popupWindow != null)
                        popupWindow.dismiss();

                    // On the end page the current item equals the picture count and getPicture
                    // returns null.
                    Picture p = adapter.getPicture(viewPager.getCurrentItem());
                    if (p != null) {
                        ShareUtils.shareImage(PictureViewActivity.this, p.getFilePath());
                    }

                    break;
                case R.id.save:

                    if (popupWindow != null)
                        popupWindow.dismiss();

                    Picture picture = adapter.getPicture(viewPager.getCurrentItem());
                    if (picture != null) {

                        // The copy goes into a fixed folder under external storage, created when
                        // missing, as a file named after the picture key with a .jpg suffix.
                        File downDirectory = new File(Environment.getExternalStorageDirectory(),
                                "bingo_download");
                        if (!downDirectory.exists())
                            downDirectory.mkdirs();

                        File downLoadFile = new File(downDirectory,
                                picture.key + ".jpg");

                        // On success the toast shows the folder path; when copyFile returns false
                        // it shows the failure message.
                        boolean copied = ImageFileUtil.copyFile(picture.getFilePath(),
                                downLoadFile.getAbsolutePath());
                        Toast t = copied ? Toast.makeText(PictureViewActivity.this, getString(R.string.save_picture_success, downDirectory.getAbsolutePath()), Toast.LENGTH_SHORT) :
                                Toast.makeText(PictureViewActivity.this, R.string.save_picture_fail, Toast.LENGTH_SHORT);

                        t.show();
                    }

                    break;
            }
        }
    };

    /**
     * Builds a new focusable popup with share and save each time the menu button is tapped and
     * keeps it in popupWindow, so share or save can dismiss it.
     */
    private void showMenu(View anchor) {

        View view = LayoutInflater.from(this).inflate(R.layout.view_picture_pop, null);
        view.findViewById(R.id.share).setOnClickListener(menuClickListener);
        view.findViewById(R.id.save).setOnClickListener(menuClickListener);
        // Measured with UNSPECIFIED specs so the popup can take the content's natural width and
        // height before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = view.getMeasuredHeight();

        popupWindow = new PopupWindow(view, view.getMeasuredWidth(), measuredHeight, true);
        // A background drawable is set so the focusable popup closes on a touch outside it and on
        // back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // The x offset of minus the popup width plus half the anchor width puts the popup's right
        // edge at the anchor's centre: a 200px popup under a 48px anchor shifts 176px left. It
        // sits 5dp below the anchor.
        popupWindow.showAsDropDown(anchor, -view.getMeasuredWidth() + anchor.getWidth() / 2, DensityUtil.dpToPx(this, 5));
    }

    /**
     * Adds one page after the pictures as an end page, and page roots use their position as their
     * id.
     */
    class PictureViewPagerAdapter extends PagerAdapter {

        public PictureViewPagerAdapter(List<Picture> pictures) {
            this.pictures = pictures;
        }

        private List<Picture> pictures = new ArrayList<>();

        public int getPictureCount() {
            return pictures.size();
        }

        @Override
        public int getCount() {
            // One more than the picture count for the end page: 3 pictures give picture pages 0 to
            // 2 and the end page at 3.
            return pictures.size() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The last index is always the end page, which holds no picture.
            if (position == getCount() - 1) {
                return addNoMoreView(container);
            }

            // Inflated without a parent and then added to the container, since the object returned
            // must be the view placed in the container for isViewFromObject to match.
            View view = getLayoutInflater().inflate(R.layout.picture_view_item_layout, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);

            Picture picture = pictures.get(position);
            try {
                Glide.with(PictureViewActivity.this).load(picture.getFilePath()).into(photoView);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            container.addView(view);
            photoView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    detailView.setVisibility(detailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });

            // Setting the id to the position is what lets the rotate button find this page with
            // findViewById.
            view.setId(position);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Set the first time the end page becomes the primary item, so the picture_end event is
         * sent at most once per adapter.
         */
        private boolean endReached = false;

        private View addNoMoreView(ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.picture_no_more_coin, null);
            parent.addView(view);

            // Called after the end view is added, so the coin slot inside it can be found through
            // the container.
            addCoinAd(parent);

            view.findViewById(R.id.re_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to the first picture with a smooth scroll.
                    viewPager.setCurrentItem(0, true);
                }
            });

            view.findViewById(R.id.play_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            return view;
        }

        public Picture getPicture(int pos) {
            // Positions at or past the picture count, such as the end page, give null, and callers
            // check for that.
            return pos < pictures.size() ? pictures.get(pos) : null;
        }

        public void addCoinAd(ViewGroup parent) {

            if (parent == null)
                return;

            FrameLayout coinRoot = (FrameLayout) parent.findViewById(R.id.coin_root);
            if (coinRoot == null)
                return;

            // A slot that already has a child already shows an ad, so calls from both
            // instantiateItem and setPrimaryItem add it only once.
            if (coinRoot.getChildCount() > 0)
                return;

            adManager.showAd(coinRoot);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // ViewPager can call setPrimaryItem many times for the same page, so only the
            // once-only checks in addCoinAd and endReached stop repeated ads and events.
            if (position == getCount() - 1) {
                addCoinAd(container);

                if (!endReached) {
                    endReached = true;
                    MobclickAgent.onEvent(PictureViewActivity.this, "picture_end");
                }
            }
        }
    }

    AdManager adManager;
}
