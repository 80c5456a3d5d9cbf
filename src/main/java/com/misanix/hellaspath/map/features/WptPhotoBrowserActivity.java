/*
 * Shows the photos attached to one record as a swipeable full-screen gallery and lets the user
 * rename, share or delete the photo on screen. The photo list is loaded once from the database and
 * the same list object is handed to the inner pager adapter, so a removal through the adapter also
 * shrinks the activity's list. The index of the photo on screen is kept in one field, updated by
 * the page listener and after deletes, and every button action reads that photo. Closing through
 * the back button or after the last delete returns the record id as the result.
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
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class WptPhotoBrowserActivity extends BaseActivity implements EditPhotoCaptionDialog.Listener{

    public static final String TAG = WptPhotoBrowserActivity.class.getCanonicalName();

    /**
     * The list is shared with ImagePager; removing an element through either side changes both.
     */
    private List<Attachment> images;
    /**
     * Index into images of the photo on screen; each button and updateCaption reads it, so it has
     * to be a valid index whenever they run.
     */
    private int currentImage = -1;
    private TrackLogDatabase db;
    private TextView caption;

    private ImageButton backBtn;
    private ImageButton captionBtn;
    private ImageButton shareBtn;
    private ImageButton deleteBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photo_browser);

        Intent intent = getIntent();

        // The record id defaults to -1 and the start page to 0 when the caller sets no extra; the
        // start value has to be a valid index, since updateCaption reads that element before any
        // page is shown.
        long id = intent.getLongExtra("id", -1);
        int start = intent.getIntExtra("start", 0);

        db = TrackLogDatabase.getInstance(getApplicationContext());

        images = db.getPhotos(id);
        currentImage = start;

        ImagePager pages = new ImagePager(getApplicationContext(), images);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pages);
        CircleIndicator circle = findViewById(R.id.circle);
        circle.setViewPager(viewPager);

        // Keeps currentImage in step with swipes so the caption and the buttons follow the visible
        // photo.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentImage = i;
                updateCaption();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        RelativeLayout bottomBar = findViewById(R.id.toolbar);
        // Only the top system bar inset is applied to the toolbar, as padding, so its buttons sit
        // below the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, (v, insets) -> {

          Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
          v.setPadding(0, bars.top, 0, 0);
          return WindowInsetsCompat.CONSUMED;
        });

        // The pager instead takes the left, bottom and right insets as margins, leaving the top to
        // the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(viewPager, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = bars.left;
            mlp.bottomMargin = bars.bottom;
            mlp.rightMargin = bars.right;

            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        caption = findViewById(R.id.caption);

        shareBtn = (ImageButton) findViewById(R.id.share_button);
        backBtn = (ImageButton) findViewById(R.id.back_button);
        deleteBtn = (ImageButton) findViewById(R.id.delete_button);
        captionBtn = (ImageButton) findViewById(R.id.caption_button);

        deleteBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WptPhotoBrowserActivity.this);
                alertDialogBuilder.setMessage(R.string.delete_photo_msg);
                alertDialogBuilder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the database row, then the file on disk, then the page; the
                        // adapter removal also shrinks images, which the empty check below depends
                        // on.
                        Attachment imgInfo = images.get(currentImage);
                        db.deleteAttachments(Arrays.asList(new Long[] {imgInfo.id}));
                        deletePhoto(imgInfo.path);
                        pages.delete(currentImage);

                        // Deleting the last photo leaves nothing to show, so the activity returns
                        // the record id and closes.
                        if ( images.isEmpty() ) {
                            Intent data = new Intent();
                            data.putExtra("id", id);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            // After the removal the pager may sit on a different index, so the
                            // index is read back from it rather than kept.
                            currentImage = viewPager.getCurrentItem();
                            updateCaption();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });


        captionBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The dialog gets the attachment id and current caption and reports back through
               // onUpdateCaption.
               Attachment imgInfo = images.get(currentImage);

               DialogFragment dlg = EditPhotoCaptionDialog.newInstance(imgInfo.id, imgInfo.name);
               dlg.show(getSupportFragmentManager(), null);
           }
       });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the record id in the result before leaving.
                Intent data = new Intent();
                data.putExtra("id", id);
                setResult(RESULT_OK, data);
                onBackPressed();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                Attachment imgInfo = images.get(currentImage);
                File imageFile = new File(imgInfo.path);
                // The file is wrapped in a content URI through the FileProvider authority, and the
                // read-permission flag below lets the receiving app open it.
                Uri fileUri =  FileProvider.getUriForFile(
                        WptPhotoBrowserActivity.this, "com.misanix.hellaspath.provider", imageFile);

                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, R.string.sharing_photo);

                // The caption is sent as text only when the photo has one.
                if ( imgInfo.name != null)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, imgInfo.name) ;
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, null));
            }
        });

        // Shows the caption of the start photo before the pager is moved to it.
        updateCaption();

        viewPager.setCurrentItem(start);

    }

    /**
     * Reads the caption of the photo at currentImage; a null name hides the caption view and any
     * other value is shown.
     */
    private void updateCaption() {
        Attachment img = images.get(currentImage);
        if ( img.name == null) {
            // INVISIBLE rather than GONE keeps the caption's space in the layout.
            caption.setVisibility(View.INVISIBLE);

        }
       else {
            caption.setVisibility(View.VISIBLE);
            caption.setText(img.name);
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays on disk while its
     * row and page are gone.
     */
    private void deletePhoto(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * Saves the new caption, then changes the in-memory attachment at currentImage, not the one
     * matched by id, and refreshes the caption view.
     */
    @Override
    public void onUpdateCaption(long id, String caption) {
        db.updatePhotoCaption(id, caption);

        Attachment img = images.get(currentImage);
        img.name = caption;

        updateCaption();
    }

    /**
     * Builds one zoomable image view per attachment from its file path.
     */
    public class ImagePager extends PagerAdapter {

        private Context context;
        private List<Attachment> images;

        public ImagePager( Context context, List<Attachment> images) {
            this.context = context;
            this.images = images;
        }

        /**
         * Removes the entry from the list shared with the activity and asks the pager to rebuild
         * its pages.
         */
        public void delete(int position) {
            images.remove(position);
            notifyDataSetChanged();
        }

        /**
         * The inflated layout is both added to the container and returned as the page key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            Attachment imgInfo = images.get(position);

            View layout = LayoutInflater.from(context).inflate(R.layout.list_item_photo, null);

            SubsamplingScaleImageView img = layout.findViewById(R.id.image);
            // The image is rotated according to its EXIF orientation tag.
            img.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            img.setImage(ImageSource.uri(imgInfo.path));

            collection.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The page key is the view itself, so removing it from the container is all the
            // cleanup a page needs.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // This is useful in case the underlying collection of images has
            // changed (images added or removed).
            if (images.contains(object))
                return images.indexOf(object);
            else
                return POSITION_NONE;
        }
    }
}
