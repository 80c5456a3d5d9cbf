/*
 * Lets the user page through the photos stored for one id, which arrives in the launching intent
 * as "id" and is loaded once from TrackLogDatabase into a list. The activity and its ImagePager
 * adapter hold the same list instance, so a removal through the adapter also shrinks the
 * activity's list, and currentImage indexes into it. Page changes update currentImage and the
 * caption, and the delete, caption and share buttons act on the photo at currentImage. A delete
 * removes the database row, then the file, then the list entry, and the activity finishes with
 * RESULT_OK once no photos remain.
 */
package com.misanix.hellaspath.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.EditPhotoCaptionDialog;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/*
 Activity for browsing, captioning, sharing and deleting the photos attached to a waypoint
 */
public class PhotoBrowserActivity extends BaseActivity implements EditPhotoCaptionDialog.Listener {
    private TrackLogDatabase db;

    private ImageButton backBtn, deleteBtn, shareBtn, captionBtn ;
    private TextView caption ;
    /**
     * Same list object as the adapter's, so changes made by either side are seen by both.
     */
    private List<Attachment> images ;
    /**
     * Index of the photo on screen; -1 only until onCreate sets it to 0.
     */
    private int currentImage = -1 ;

    public static final String TAG = PhotoBrowserActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photo_browser);

        // -1 is used when the intent carries no "id" extra.
        long id = getIntent().getLongExtra("id", -1);

        db = TrackLogDatabase.getInstance(getApplicationContext());

        images = db.getPhotos(id);

        // Starts on the first page. updateCaption at the end of onCreate reads index 0, so at
        // least one photo is expected here.
        currentImage = 0 ;

        final ImagePager imageAdapter = new ImagePager(getApplicationContext(), images) ;

        // Get ViewPager from layout
        ViewPager vpPager = (ViewPager) findViewById(R.id.view_pager);

        // Set ViewPager adapter
        vpPager.setAdapter(imageAdapter);

        // Attach the page indicator to the pager
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circle);

        indicator.setViewPager(vpPager);

        // Only onPageSelected does work: it keeps currentImage in step with the visible page so
        // every button acts on the photo being shown.
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentImage = i ;
                updateCaption();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        caption = findViewById(R.id.caption) ;

        shareBtn = findViewById(R.id.share_button) ;
        backBtn = findViewById(R.id.back_button) ;
        deleteBtn = findViewById(R.id.delete_button) ;
        captionBtn = findViewById(R.id.caption_button) ;

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation first; choosing no only dismisses the dialog and nothing
                // is removed.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoBrowserActivity.this);
                builder.setMessage(R.string.delete_photo_msg);
                builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Database row first, then the file through deletePhoto, then the list
                        // entry through the adapter, which also tells the pager its data changed.
                        Attachment attachment = images.get(currentImage) ;
                        db.deleteAttachments(Arrays.asList(attachment.id));
                        deletePhoto(attachment.path);

                        imageAdapter.delete(currentImage);

                        // Example: with 3 photos, deleting index 2 leaves size 2, so currentImage
                        // clamps to 1; deleting index 0 keeps currentImage at 0, which now points
                        // at the former second photo.
                        if ( images.isEmpty() ) {
                            setResult(Activity.RESULT_OK) ;
                            finish();
                        } else {
                            if ( currentImage >= images.size() ) currentImage = images.size() - 1 ;
                            updateCaption();
                        }

                    }
                });
                builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        captionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited caption comes back later through onUpdateCaption.
                Attachment attachment = images.get(currentImage) ;
                EditPhotoCaptionDialog dialog = EditPhotoCaptionDialog.newInstance(attachment.id, attachment.name) ;
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back also reports RESULT_OK to the caller.
                setResult(Activity.RESULT_OK) ;
                onBackPressed();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The file is shared as a FileProvider content URI under the given authority,
                // which must match the provider declared for the app; the read-permission flag
                // lets the receiving app open it.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                Attachment attachment = images.get(currentImage) ;
                File imageFile = new File(attachment.path);
                Uri photoURI = FileProvider.getUriForFile(PhotoBrowserActivity.this, "com.misanix.hellaspath.provider", imageFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_photo)) ;
                // The caption is sent as extra text only when one is set.
                if ( attachment.name != null )
                    shareIntent.putExtra(Intent.EXTRA_TEXT, attachment.name) ;
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
                startActivity(Intent.createChooser(shareIntent, null));
            }
        });
        updateCaption() ;

    }

    /**
     * INVISIBLE rather than GONE keeps the caption's layout space. Only a null name hides it; an
     * empty string still shows an empty caption.
     */
    private void updateCaption() {
        Attachment attachment = images.get(currentImage) ;
        if ( attachment.name == null ) {
           caption.setVisibility(View.INVISIBLE);
        } else {
            caption.setVisibility(View.VISIBLE);
            caption.setText(attachment.name);
        }
    }

    /**
     * Adapter that shows one zoomable image per attachment, backed by the activity's own list.
     */
    public class ImagePager extends PagerAdapter {

        private List<Attachment> images ;

        private Context context ;

        public ImagePager(Context context, List<Attachment> images) {
            this.context = context ;
            this.images = images ;
        }

        /**
         * After notifyDataSetChanged the pager asks getItemPosition about each page it holds.
         */
        public void delete(int index) {
            images.remove(index) ;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            Attachment attachment = images.get(position) ;

            // Inflated with no parent and then added to the collection; the returned page object
            // is the view itself, which is why isViewFromObject compares by identity.
            View layout = LayoutInflater.from(context).inflate(R.layout.list_item_photo, null);
            SubsamplingScaleImageView imageView = layout.findViewById(R.id.image);
            // Uses the EXIF orientation tag so that rotated photos display upright.
            imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

            imageView.setImage(ImageSource.uri(attachment.path));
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

        /**
         * The items passed in are the page views from instantiateItem, not Attachments, so
         * contains is false for them and every page returns POSITION_NONE, which makes the pager
         * rebuild all its pages after a delete.
         */
        @Override
        public int getItemPosition(Object item) {
            if (images.contains(item)) {
                return images.indexOf(item);
            } else {
                return  POSITION_NONE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

    }

    /**
     * Deletes the MediaStore rows in the external files table whose DATA column equals the path.
     * If no row was removed, it runs the same query once more, and if that also removes none, it
     * deletes the file directly.
     */
    private void deletePhoto(String path) {
        //Delete the original file

        ContentResolver resolver = getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{path});
        if (result == 0) {
            resolver = getContentResolver();
            uri = MediaStore.Files.getContentUri("external");
            result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{path});
            if (result == 0){
                File file = new File(path);
                file.delete();
            }

        }


    }

    /**
     * Saves the caption first, then updates the list entry at currentImage, which is chosen by
     * index rather than looked up by id, and redraws the label.
     */
    @Override
    public void onUpdateCaption(long id, String name) {
        db.updatePhotoCaption(id, name);
        images.get(currentImage).name = name ;
        updateCaption();
    }
}
