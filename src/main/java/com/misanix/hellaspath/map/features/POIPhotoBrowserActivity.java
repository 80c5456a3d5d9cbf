/*
 * Full-screen browser for the photos attached to one user point. onCreate loads the attachment
 * list for the id in the launching intent and hands that same list object to ImagePager, so
 * removals made through the adapter also shrink the activity's images field. The currentImage
 * index follows the pager through onPageSelected and drives the caption, share, caption-edit and
 * delete actions. New captions arrive through onUpdateCaption from EditPhotoCaptionDialog. Leaving
 * with the back button, or deleting the last photo, returns RESULT_OK with the point id.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class POIPhotoBrowserActivity extends BaseActivity implements EditPhotoCaptionDialog.Listener {

    public static final String TAG = POIPhotoBrowserActivity.class.getCanonicalName();


    private UserPOIDatabase db ;

    /**
     * Same list instance the adapter holds; entries are removed in place when a photo is deleted.
     */
    private List<Attachment> images ;
    private TextView caption ;
    private ImageButton shareBtn, backBtn, deleteBtn, captionBtn ;
    /**
     * Index into images of the page on screen; stays -1 only until onCreate copies the start extra
     * into it.
     */
    private int currentImage = -1 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_photo_browser);

        Intent intent = getIntent() ;
        // Point whose photos are shown; -1 when the extra is missing. It is echoed back in the
        // result intent so the caller knows which point changed.
        final long id = intent.getLongExtra("id", -1) ;
        // Page to open first, 0 when the caller gives none.
        int startImage = intent.getIntExtra("start", 0) ;

        db = UserPOIDatabase.getInstance(getApplicationContext()) ;

        images = db.getPhotos(id) ;

        currentImage = startImage ;

        ImagePager adapter = new ImagePager(getApplicationContext(), images) ;

        final ViewPager pager = findViewById(R.id.view_pager);

        pager.setAdapter(adapter);

        final CircleIndicator indicator = findViewById(R.id.circle);
        indicator.setViewPager(pager) ;

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index used by the buttons and the caption in step with swipes.
                currentImage = position ;
                updateCaption();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        RelativeLayout toolbar = findViewById(R.id.toolbar);


        // Pads the toolbar down by the status bar height so its buttons sit below it; returning
        // CONSUMED stops the insets reaching the toolbar's children.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBarInsets.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

        // Keeps photos clear of the side and bottom system bars using margins; the top margin is
        // left as laid out.
        ViewCompat.setOnApplyWindowInsetsListener(pager, (v, windowInsets) -> {
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = systemBarInsets.left;
            mlp.bottomMargin = systemBarInsets.bottom;
            mlp.rightMargin = systemBarInsets.right;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });


        caption = findViewById(R.id.caption);
        shareBtn = findViewById(R.id.share_button) ;
        backBtn = findViewById(R.id.back_button) ;
        deleteBtn = findViewById(R.id.delete_button) ;
        captionBtn = findViewById(R.id.caption_button);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(POIPhotoBrowserActivity.this) ;
                builder.setMessage(R.string.delete_photo_msg);

                builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Order matters: the row is deleted, then the file, then the adapter
                        // entry, which also removes it from images. currentImage is read before
                        // that removal, so it still names the photo on screen.
                        Attachment a = images.get(currentImage) ;
                        db.deleteAttachments(Arrays.asList(a.id)) ;
                        deletePhoto(a.path) ;
                        adapter.delete(currentImage) ;
                        updateCaption() ;

                        // With no photos left there is nothing to show, so the activity returns
                        // the same result the back button gives and closes.
                        if ( images.isEmpty() ) {
                            Intent intent = new Intent() ;
                            intent.putExtra("id", id) ;
                            setResult(RESULT_OK, intent) ;
                            finish() ;
                        }
                    }

                });
                builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss() ;
                    }
                });

                builder.create().show() ;

            }
        });

        captionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Attachment a = images.get(currentImage) ;
                // The dialog gets the attachment id and its current caption; its answer comes back
                // through onUpdateCaption.
                EditPhotoCaptionDialog.newInstance(a.id, a.name).show(getSupportFragmentManager(), null);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before onBackPressed finishes the activity, otherwise the
                // caller would not receive it.
                Intent intent = new Intent() ;
                intent.putExtra("id", id) ;
                setResult(RESULT_OK, intent) ;
                onBackPressed() ;
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND) ;
                shareIntent.setType("image/*");
                Attachment a = images.get(currentImage) ;
                File file = new File(a.path);
                // The file is handed out as a content URI through the app's FileProvider
                // authority; the read-grant flag added below lets the chosen app open it.
                Uri uri = FileProvider.getUriForFile(POIPhotoBrowserActivity.this, "com.misanix.hellaspath.provider", file);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_photo));
                // A caption, when the photo has one, travels along as the shared text.
                if (a.name != null) shareIntent.putExtra(Intent.EXTRA_TEXT, a.name);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, null));

            }
        });

        // Shows the caption of the start photo directly, without waiting for a page change.
        updateCaption() ;


        pager.setCurrentItem(currentImage);
    }




    private void updateCaption() {
        // Guards the get below once every photo has been deleted.
        if (images.isEmpty()) return ;
        Attachment a = images.get(currentImage) ;
        // INVISIBLE rather than GONE keeps the caption's space, so the layout does not shift
        // between captioned and uncaptioned photos.
        if ( a.name == null ) caption.setVisibility(View.INVISIBLE);
        else {
            caption.setVisibility(View.VISIBLE);
            caption.setText(a.name) ;
        }

    }

    /**
     * Removes the image file from storage once its database row is gone.
     */
    private void deletePhoto(String path) {
        File photoFile = new File(path) ;
        photoFile.delete() ;
    }


    @Override
    public void onUpdateCaption(long id, String caption) {
        db.updatePhotoCaption(id, caption) ;
        Attachment a = images.get(currentImage) ;
        a.name = caption ;
        updateCaption() ;
    }


    /**
     * Builds one zoomable image page per attachment, reading the list it was given rather than a
     * copy.
     */
    public class ImagePager extends PagerAdapter {

        private Context context;

        private List<Attachment> images ;

        public ImagePager(Context context, List<Attachment> images) {
            this.context = context ;
            this.images = images ;
        }

        /**
         * Removes from the shared list in place, then asks the pager to rebuild its pages.
         */
        public void delete(int index) {
            images.remove(index) ;
            notifyDataSetChanged() ;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            Attachment a = images.get(position) ;

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.list_item_photo, null);

            SubsamplingScaleImageView photoView =  layout.findViewById(R.id.image);
            // Rotates by the photo's EXIF orientation; the image is read straight from the
            // attachment's file path.
            photoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            photoView.setImage(ImageSource.uri(a.path));

            collection.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }


        @Override
        public int getCount() {
            return images.size() ;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view returned by instantiateItem.
            return object == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // The objects passed here are the page views, not Attachments, so this yields
            // POSITION_NONE and the pager rebuilds every page after notifyDataSetChanged, which is
            // how pages refresh after a delete.
            if ( images.contains(object) ) return images.indexOf(object) ;
            return PagerAdapter.POSITION_NONE;
        }
    }

}
