/*
 * Shows a swipeable gallery of the image sources passed in the launching intent, and lets the user
 * turn the current page in 90-degree steps and save it to a folder under DCIM. onCreate reads
 * PhotoArgs, builds the pager adapter and hides the save button. Each page's Glide load then shows
 * that button and rebinds the save and rotate click handlers. Saving takes the current page's
 * drawing cache into currentBitmap and asks for storage permission through PermissionCheck when
 * needed. onActivityResult then resumes the save with that same bitmap under request code 1.
 */
package com.welrefen.driving.daily.helper.pick.photo;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.helper.per.PermissionCheck;
import com.welrefen.driving.daily.helper.per.PermissionHelper;
import com.welrefen.driving.daily.helper.pick.photo.args.PhotoArgs;
import com.welrefen.driving.daily.helper.utils.PhotoImageView;
import com.welrefen.driving.daily.helper.utils.RotateTransformation;
import com.welrefen.driving.daily.ui.main.SuperActivity;
import com.webcash.sws.util.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PictureViewActivity extends SuperActivity {

    /**
     * Null-checked in showPageNumber, so the label may be missing from the layout.
     */
    private TextView pageLabel;
    ViewPager viewPager;
    /**
     * Rotation in degrees for each page, indexed like the source list and sized to it in onCreate;
     * every entry starts at 0.
     */
    float[] rotations;
    /**
     * Bitmap captured by the save click and kept here so onActivityResult can still save it after
     * the permission screen returns.
     */
    Bitmap currentBitmap;
    LinearLayout downloadLayout;

    private PhotoArgs photoArgs;

    /**
     * Takes a 1-based number; with 3 sources and pageNumber 2 the label reads "2/3".
     */
    private void showPageNumber(int pageNumber) {
        if (pageLabel != null)
            pageLabel.setText(String.valueOf(pageNumber) + "/" + photoArgs.pages.getUuidList().size());
    }

    final class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Current page view, set in setPrimaryItem; the save and rotate handlers act on this view
         * rather than on the view whose load created them.
         */
        PhotoImageView imageView;

        /**
         * Read once when the adapter is constructed, so photoArgs must already be set; onCreate
         * builds it only after PhotoArgs is read.
         */
        private ArrayList<String> uuids = PictureViewActivity.this.photoArgs.pages.getUuidList();

        @Override
        public int getCount() {
            return uuids.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is matched by identity with the view returned from instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale, so notifyDataSetChanged after a rotation destroys and
            // re-creates all pages, reloading each through Glide with its current rotations entry.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoImageView photoView = new PhotoImageView(PictureViewActivity.this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Caches both source and transformed data on disk and rotates by this page's rotations
            // entry; the Bitmap goes to the callback rather than straight into the view.
            Glide.with(PictureViewActivity.this)
                    .load(uuids.get(position))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new RotateTransformation(PictureViewActivity.this, rotations[position]))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            photoView.setImageBitmap(bitmap);
                            photoView.buildDrawingCache();
                            // The save button stays hidden from onCreate until some page has a
                            // bitmap to show.
                            findViewById(R.id.btn_SaveToAlbum).setVisibility(View.VISIBLE);
                            // These listeners are replaced on every page load. The page index and
                            // the page's view are read from the pager at click time.
                            downloadLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    int currentPage = viewPager.getCurrentItem();
                                    // Drawing cache of the primary page, made available by
                                    // buildDrawingCache in the load callback; if it is null,
                                    // saveBitmap reloads the source instead.
                                    currentBitmap = imageView.getDrawingCache();
                                    List<String> permissions = new ArrayList<String>();
                                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    String[] permissionArray = permissions.toArray(new String[permissions.size()]);
                                    // Without write permission the bitmap stays in currentBitmap
                                    // and PermissionCheck is started with request code 1;
                                    // onActivityResult finishes the save on RESULT_OK.
                                    if (!PermissionHelper.allGranted(getApplicationContext(), permissionArray)) {
                                        Intent intent = new Intent(getApplicationContext(), PermissionCheck.class);
                                        intent.putExtra("PERMISSION", new PermissionHelper(permissions));
                                        intent.putExtra("SMS", "사진을 찍을 수 없습니다. \"설정 > 권한\"에서 권한을 허용하여 다시 시도하세요.");
                                        startActivityForResult(intent, 1);
                                        return;
                                    }
                                    saveBitmap(currentBitmap, currentPage);
                                }
                            });
                            findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int nCurrent = viewPager.getCurrentItem();
                                    // Taps give 90, 180, 270, 360; the next gives 450, which is
                                    // above 360 and wraps back to 90.
                                    rotations[nCurrent] += 90.0f;
                                    if (rotations[nCurrent] > 360.0f)
                                        rotations[nCurrent] = 90.0f;
                                    // imageView holds the object last passed to setPrimaryItem.
                                    imageView.setRotation(rotations[nCurrent]);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    imageView.invalidate();
                                    // With POSITION_NONE this rebuilds every page, so the new
                                    // angle is also applied by RotateTransformation when the page
                                    // reloads.
                                    notifyDataSetChanged();
                                }
                            });

                        }
                    });

            // The same view object is returned as the page key that isViewFromObject compares
            // against.
            container.addView(photoView, 0);
            return photoView;
        }

        /**
         * The casts rely on the container being the ViewPager and object being the view made in
         * instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            this.imageView = (PhotoImageView) object;
        }
    }

    /**
     * Writes the page's image into the DCIM album folder, creating it first, named with the
     * current epoch milliseconds plus the source's extension.
     */
    private void saveBitmap(Bitmap photo, int currentPage) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File dir = new File(extStorageDirectory + "/DCIM/비플 운행일지");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String uri = photoArgs.pages.getUuidList().get(currentPage);
        // For "a/photo.PNG" the extension is "PNG" and the format PNG; for "a/photo.jpg" it is
        // "jpg" and JPEG. With no dot, lastIndexOf gives -1 and the whole source string becomes
        // the extension.
        String extension = uri.substring(uri.lastIndexOf(".") + 1, uri.length());
        String fileName = String.valueOf(Calendar.getInstance().getTime().getTime()) + "." + extension;
        String imagePath = extStorageDirectory + "/DCIM/비플 운행일지/" + fileName;
        final File file = new File(imagePath);

        // A "png" source is written as PNG, any other as JPEG.
        final Bitmap.CompressFormat format = extension.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        if (photo != null) {
            try {
                try (OutputStream fOut = new FileOutputStream(file)) {
                    // Quality 100 gives JPEG its highest setting; PNG is lossless and ignores it.
                    photo.compress(format, 100, fOut);
                }
                // Reported only once the file is written.
                Toast.makeText(this, "사진을 저장했습니다.", Toast.LENGTH_SHORT).show();
                // Asks the media scanner to index the new file so gallery apps list it.
                sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)
                        )
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cached bitmap: load the original image and save it once loaded
            Glide.with(PictureViewActivity.this)
                    .load(uri)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        // This path loads the source without RotateTransformation, so the saved
                        // file keeps the source's own orientation.
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            try {
                                try (OutputStream fOut = new FileOutputStream(file)) {
                                    bitmap.compress(format, 100, fOut);
                                }
                                Toast.makeText(PictureViewActivity.this, "사진을 저장했습니다.", Toast.LENGTH_SHORT).show();
                                sendBroadcast(
                                        new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(file)
                                        )
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        int currentPage = viewPager.getCurrentItem();
        // Only request code 1 with RESULT_OK resumes the save, using the bitmap kept in
        // currentBitmap.
        if (resultCode == RESULT_OK && requestCode == 1) {
            saveBitmap(currentBitmap, currentPage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Must come before the adapter is constructed, because the adapter reads the source
            // list from it.
            photoArgs = new PhotoArgs(this, getIntent());

            setContentView(R.layout.picture_view_activity);

            pageLabel = (TextView) this.findViewById(R.id.tv_Page);
            this.viewPager = (ViewPager) findViewById(R.id.view_pager);
            this.downloadLayout = (LinearLayout) findViewById(R.id.download_image);
            PictureViewActivity.ImagePagerAdapter imagePagerAdapter = new PictureViewActivity.ImagePagerAdapter();
            this.viewPager.setAdapter(imagePagerAdapter);
            this.rotations = new float[photoArgs.pages.getUuidList().size()];

            // Position 0 and out-of-range positions both take the else branch, which leaves the
            // pager on its first page and shows 1.
            if (photoArgs.pages.getCurrentItem() > 0
                    && photoArgs.pages.getCurrentItem() < photoArgs.pages.getUuidList().size()) {
                this.viewPager.setCurrentItem(photoArgs.pages.getCurrentItem());
                showPageNumber(photoArgs.pages.getCurrentItem() + 1);
            } else {
                showPageNumber(1);
            }
            //페이지 숫자 갱신
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Converts the 0-based pager position to the 1-based label.
                        showPageNumber(position + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onPageScrollStateChanged(int state) {
                }
            });

            this.findViewById(R.id.btn_Close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            this.findViewById(R.id.btn_SaveToAlbum).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            // Any setup failure goes to ExceptionHandler with the default error string; this
            // includes a missing list extra, which makes getUuidList return null.
            ExceptionHandler.handle(this, getString(R.string.err_exp_default), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
